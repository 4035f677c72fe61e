/*
 * Reads a phone number and posts it to the WeChat login endpoint, together with the WeChat id
 * passed in by the opener and the handset brand and model. On success it stores memberId and
 * sessionId both in MyApplication and in preferences, then starts MainActivity as a new task. Only
 * the number's length is checked here; the server's result field decides the rest.
 */
package com.renmetor.myapplication2.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import api.ApiUrls;
import app.http.HttpUtil;
import app.http.ResponseCallback;
import app.util.BleBroadcastUtils;
import app.util.ToastUtil;
import okhttp3.Call;

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.appliction.MyApplication;

/**
 * Binds a phone to a WeChat account (extra "openId") and logs in with it.
 */
public class AddPhoneActivity extends BaseActivity {

    public EditText editPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_phone);
        editPhone = findViewById(R.id.edit_phone);
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = editPhone.getText().toString().trim();
                // Only the trimmed length is checked, so the characters themselves are not
                // validated here.
                if (phone.length() != 11) {
                    ToastUtil.show(AddPhoneActivity.this, "手机号有误");
                } else {
                    login(phone);
                }
            }
        });
    }

    public void login(String phone) {
        Map<String, String> params = new HashMap<>();
        // getStringExtra gives null when the opener passed no openId.
        params.put("WeChatId", getIntent().getStringExtra("openId"));
        params.put("phoneType", Build.BRAND + " " + Build.MODEL);
        params.put("phone", phone);
        HttpUtil.post(ApiUrls.WECHAT_LOGIN, params, new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                ToastUtil.show(AddPhoneActivity.this, "操作失败，请检查网络后重试");
            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    // Any result other than "1" shows the server's message and stays on this
                    // screen.
                    if (json.getString("result").equals("1")) {
                        // Each value is kept in memory for this process and in preferences, so
                        // MyApplication.onCreate reads it back on the next start.
                        MyApplication.memberId = json.getString("memberId");
                        BleBroadcastUtils.putStringPref(AddPhoneActivity.this, "memberId", MyApplication.memberId);
                        MyApplication.sessionId = json.getString("sessionId");
                        BleBroadcastUtils.putStringPref(AddPhoneActivity.this, "sessionId", MyApplication.sessionId);
                        Intent intent = new Intent(AddPhoneActivity.this, MainActivity.class);
                        // CLEAR_TASK removes the login screens from the back stack, so Back from
                        // MainActivity leaves the app instead of returning here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        ToastUtil.show(AddPhoneActivity.this, json.getString("message"));
                    }
                } catch (Exception e) {
                    // A reply that is not JSON or lacks a field is only logged; the user sees no
                    // message.
                    e.printStackTrace();
                }
            }
        });
    }
}
