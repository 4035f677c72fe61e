/*
 * Shows one user linked to a vehicle and can send either an owner-change request or a delete
 * request for that user. onCreate reads the ids, role and phone number from the Intent and labels
 * the screen by role. Checking the setting_master toggle, or tapping the right title text, opens a
 * confirmation dialog. Its positive button reaches changeOwner() or deleteDriver() through the
 * static helpers. Each request sets an authorization header from AuthHelper and posts a form with
 * HttpUtil. When the reply's "result" is "1", the server message is shown and the screen closes;
 * any other result only shows the message, and a connection failure shows a network-error toast.
 */
package com.renmetor.myapplication2.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import api.ApiUrls;
import api.AuthHelper;
import app.http.HttpUtil;
import app.http.ResponseCallback;
import okhttp3.Call;
import app.util.ToastUtil;

import com.renmetor.myapplication2.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JurisdictionActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.title_right)
    TextView title_right;
    @Bind(R.id.phone)
    TextView mPhone;
    @Bind(R.id.name)
    TextView mName;
    @Bind(R.id.name_head)
    TextView name_head;
    @Bind(R.id.BOOT)
    ToggleButton BOOT;
    @Bind(R.id.SEAT)
    ToggleButton SEAT;
    @Bind(R.id.POWR)
    ToggleButton POWER;
    @Bind(R.id.LOCATION)
    ToggleButton LOCATION;
    @Bind(R.id.TRAIL)
    ToggleButton TRAIL;
    @Bind(R.id.PROTECT)
    ToggleButton PROTECT;
    @Bind(R.id.setting_master)
    ToggleButton setting_master;
    /**
     * connectId is sent by both requests. carownerId is sent only by the owner-change request,
     * where it goes under the key "connectId".
     */
    public String connectId;
    public String carownerId;
    public String phone;
    public String role;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jurisdiction);
        ButterKnife.bind(this);
        mTitle.setText("用车人");
        connectId = getIntent().getStringExtra("CONNECT_ID");
        carownerId= getIntent().getStringExtra("CarownersID");
        role=getIntent().getStringExtra("role");
        // Role "1" gets the 车主 label and keeps the right title text from the layout. Any other
        // role gets 用车人 and sets the right text to 删除.
        if (role.equals("1")){
            name_head.setText("车主");
        }else {
            name_head.setText("用车人");
            title_right.setText("删除");
        }
        phone=getIntent().getStringExtra("phone");
        mPhone.setText(phone);
        // Only a change to checked opens the dialog; unchecking does nothing. Choosing 取消 runs an
        // empty handler, so the toggle stays checked.
        setting_master.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(JurisdictionActivity.this);
                    builder.setTitle("温馨提示");
                    builder.setMessage("确实是否执行此操作");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Passes the outer activity instance to the static helper, which calls
                            // changeOwner() on it.
                            JurisdictionActivity.confirmChangeOwner(JurisdictionActivity.this);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }

            }
        });

    }

    @OnClick(R.id.title_left)
    public void left() {
        finish();
    }

    @OnClick(R.id.title_right)
    public void title_right() {
        // This handler is bound for every role. onCreate only changes the text of the right title
        // view, not whether it responds to taps.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("是否要删除用车人");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JurisdictionActivity.confirmDeleteDriver(JurisdictionActivity.this);

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();

    }


    /**
     * Both static helpers take the activity explicitly and just forward to the matching instance
     * method.
     */
    public static void confirmChangeOwner(JurisdictionActivity activity) {
        activity.changeOwner();
    }

    public static void confirmDeleteDriver(JurisdictionActivity activity) {
        activity.deleteDriver();
    }

    /**
     * 变更车主
     */
    public final void changeOwner() {
        // The token is read and set as a common header right before posting, so each request goes
        // out with the token current at that moment.
        HttpUtil.setCommonHeader("authorization",
                AuthHelper.getToken());
        HttpUtil.post(ApiUrls.CHANGE_OWNER_URL, buildChangeOwnerParams(),
                new ResponseCallback.StringResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        System.out.println("变更车主:" + response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // For example, {"result":"1","message":"…"} shows the message and
                            // finishes the screen, while "0" shows the message and stays. If
                            // "result" or "message" is missing, a JSONException is thrown; it is
                            // only printed, so no toast appears.
                            if (jsonObject.getString("result").equals("1")){
                                ToastUtil.show(JurisdictionActivity.this,jsonObject.getString("message"));
                                finish();
                            }else {
                                ToastUtil.show(JurisdictionActivity.this,jsonObject.getString("message"));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call errorResponse, Exception error) {
                        // Any transport failure lands here and shows the same fixed toast. The
                        // error details are not shown.
                        Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Builds the owner-change form. For example, extras CONNECT_ID="12" and CarownersID="7" give
     * {connectIdUser=12, connectId=7}. A missing extra is put as a null value.
     */
    public Map<String, String> buildChangeOwnerParams() {
        Map<String, String> params = new HashMap<>();
        params.put("connectIdUser", connectId);
        params.put("connectId", carownerId);
        return params;
    }

    /**
     * 删除用车人
     */
    public final void deleteDriver() {
        HttpUtil.setCommonHeader("authorization",
                AuthHelper.getToken());
        HttpUtil.post(ApiUrls.DELETE_DRIVER_URL, buildDeleteDriverParams(),
                new ResponseCallback.StringResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        System.out.println("删除用车人:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply is handled the same way as in changeOwner: a result of "1"
                            // shows the message and closes the screen, and anything else only
                            // shows the message.
                            if (jsonObject.getString("result").equals("1")) {
                                ToastUtil.show(JurisdictionActivity.this, jsonObject.getString("message"));
                                finish();
                            } else {
                                ToastUtil.show(JurisdictionActivity.this, jsonObject.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call errorResponse, Exception error) {
                        Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The delete form carries a single entry, connectId, taken from the CONNECT_ID extra.
     */
    public Map<String, String> buildDeleteDriverParams() {
        Map<String, String> params = new HashMap<>();
        params.put("connectId", connectId);
        return params;
    }
}
