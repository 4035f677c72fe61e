/*
 * Nickname entry screen with two modes, chosen by the NAME extra. With "nick_name" it posts the
 * text as the member's nickname and returns it to the caller only on result "1". With any other
 * value it returns the text at once, without a network call. In both modes the caller receives
 * result code 1 and the text under the "nick_name" key.
 */
package com.renmetor.myapplication2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.ToastUtil;

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.appliction.MyApplication;

import app.http.HttpUtil;
import app.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import api.ApiUrls;
import api.AuthHelper;
import okhttp3.Call;

/**
 * 昵称设置类
 */

public class NickNameSettingActivity extends BaseActivity {
    @Bind(R.id.title_right)
    TextView mTitleRight;
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.nick_name_edit)
    EditText nick_name_edit;
    /**
     * Mode selector read from the NAME intent extra and compared with "nick_name" in save_btn.
     */
    public String fieldName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname_setting);
        ButterKnife.bind(this);
        mTitle.setText("昵称设置");
        fieldName=getIntent().getStringExtra("NAME");
        mTitleRight.setText("保存");
    }

    @OnClick(R.id.title_left)
    public void left() {
        finish();
    }

    @OnClick(R.id.title_right)
    public void save_btn() {
        // Length is counted in UTF-16 chars, so 20 Chinese characters pass and 21 are refused. The
        // text is not trimmed, so input made only of spaces passes both checks.
        if (TextUtils.isEmpty(nick_name_edit.getText().toString())) {
            ToastUtil.show(BaseActivity.appContext, "请输入昵称");
        } else if (nick_name_edit.getText().toString().length() > 20) {
            ToastUtil.show(BaseActivity.appContext, "您的昵称太长了");
        } else {
            if (fieldName.equals("nick_name")) {
                saveNickName();
            }else {
                Intent intent = new Intent();
                intent.putExtra("nick_name", nick_name_edit.getText().toString());
                setResult(1, intent);
                finish();
            }
        }
    }

    public final void saveNickName() {
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post(ApiUrls.UPDATE_NICK_NAME_URL, buildNickNameParams(), new ResponseCallback.StringResponseCallback() {

            @Override
            public void onSuccess(String s) {
                System.out.println("更换昵称" + s);
                try {
                    JSONObject json = new JSONObject(s);
                    String result = json.getString("result");
                    // On result "1" the saved text goes back with result code 1 and the screen
                    // closes. Any other result leaves the screen open.
                    if (result.equals("1")) {
                        Intent intent = new Intent();
                        intent.putExtra("nick_name", nick_name_edit.getText().toString());
                        setResult(1, intent);
                        finish();
                    } else if (result.equals("-1")) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call httpResponse, Exception e) {
                // A network failure keeps the screen open with the typed text, so the user can tap
                // save again.
                Toast.makeText(BaseActivity.appContext, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * type "nickName" selects the profile field, and value carries the untrimmed text from the
     * edit field.
     */
    public Map<String, String> buildNickNameParams() {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("memberId", MyApplication.memberId);
        maps.put("type", "nickName");
        maps.put("value", nick_name_edit.getText().toString());
        return maps;
    }
}
