/*
 * Receives callbacks from the WeChat SDK and turns a granted login into an app session through a
 * chain of HTTP requests. onCreate and onNewIntent pass the incoming intent to the SDK, which
 * calls onReq or onResp, and both of these finish the screen. A successful login response sets
 * authCode, and each request's success callback starts the next one: the access token, then a
 * refresh call that returns the openid, then a phone check, then either login or the add-phone
 * screen. The steps pass results to each other through the fields authCode, refreshToken, phone
 * and the static openId.
 */
package com.renmetor.myapplication2.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import app.util.LoadingManager;
import app.util.BleBroadcastUtils;
import app.util.ToastUtil;

import app.http.HttpUtil;
import app.http.ResponseCallback;

import api.ApiUrls;
import okhttp3.Call;

import com.renmetor.myapplication2.activity.AddPhoneActivity;
import com.renmetor.myapplication2.activity.MainActivity;
import com.renmetor.myapplication2.appliction.MyApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 处理微信返回值
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate; onNewIntent relies on it already being set.
     */
    public IWXAPI api;

    /**
     * Set from the login response and read by buildAccessTokenParams.
     */
    public String authCode;

    public String refreshToken;

    public ResultHandler handler;

    /**
     * Static, so ResultHandler and later instances can read it. It stays empty until fetchOpenId
     * parses a reply.
     */
    public static String openId = "";

    /**
     * Only assigned when checkPhoneExists finds a bound phone, just before login reads it;
     * otherwise it stays null.
     */
    public String phone ;

    /**
     * Uses the looper of the thread that constructs it, which is onCreate's thread. Messages 1 and
     * 2 run there in the order they were sent, from whatever thread sent them.
     */
    public class ResultHandler extends Handler {

        public final WeakReference<WXEntryActivity> activityRef;

        public ResultHandler(WXEntryActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by checkPhoneExists when no phone is bound. It opens AddPhoneActivity and
                // carries the static openId.
                case 1:
                    // 添加手机
                    Intent intent = new Intent(activityRef.get(), AddPhoneActivity.class);
                    intent.putExtra("openId", openId);
                    activityRef.get().startActivity(intent);
                    break;
                // Sent by onResp for any ERR_OK response. onDestroy dismisses the dialog through
                // LoadingManager.
                case 2:
                    // 显示加载提示
                    LoadingManager.showLoading("正在登录", WXEntryActivity.this);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false argument is the SDK's signature-check flag.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // Constructed here so that its messages are handled on this activity's main thread.
        handler = new ResultHandler(this);


        // handleIntent parses the intent and calls back onReq or onResp. If it throws, the trace
        // is only printed, and finish is not reached.
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest intent before the SDK handles it.
        setIntent(intent);
        api.handleIntent(intent, this);

    }


    @Override
    public void onReq(BaseReq baseReq) {
        // No request type is acted on; every request only closes the screen.
        switch (baseReq.getType()) {
            default:
                break;
        }
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {

        // This holds for every ERR_OK response, whatever its type. Message 2 is handled only after
        // onResp has returned and finish has been requested.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            handler.obtainMessage(2).sendToTarget();
        }

        // 微信服务通知返回消息
        if (baseResp.getType() == 18) {
            // Each of these branches casts the response according to its type code and shows its
            // fields in a long toast. A type that matches none of the codes shows nothing.
            SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) baseResp;
            String text = String.format("openid=%s\ntemplate_id=%s\nscene=%d\naction=%s\nreserved=%s",
                    subscribeMsgResp.openId, subscribeMsgResp.templateID, subscribeMsgResp.scene,
                    subscribeMsgResp.action, subscribeMsgResp.reserved);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }

        // 微信小程序返回的信息
        if (baseResp.getType() == 19) {
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
            String text = String.format("openid=%s\nextMsg=%s\nerrStr=%s",
                    launchMiniProgramResp.openId, launchMiniProgramResp.extMsg, launchMiniProgramResp.errStr);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }

        // 打开第三方 appId 的指定页面
        if (baseResp.getType() == 26) {
            WXOpenBusinessView.Resp launchMiniProgramResp = (WXOpenBusinessView.Resp) baseResp;
            String text = String.format("openid=%s\nextMsg=%s\nerrStr=%s\nbusinessType=%s",
                    launchMiniProgramResp.openId, launchMiniProgramResp.extMsg, launchMiniProgramResp.errStr,
                    launchMiniProgramResp.businessType);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }

        if (baseResp.getType() == 25) {
            WXOpenBusinessWebview.Resp response = (WXOpenBusinessWebview.Resp) baseResp;
            String text = String.format("businessType=%d\nresultInfo=%s\nret=%d",
                    response.businessType, response.resultInfo, response.errCode);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }

        // Only a granted login gives a code; a cancel or denial sends nothing.
        if (baseResp.getType() == 1 && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The cast holds because type 1 is handled as a SendAuth response.
            SendAuth.Resp response = (SendAuth.Resp) baseResp;
            authCode = response.code;
            // 授权码属于敏感信息，不写入日志
            Log.i("code","得到的code");
            // Starts the request chain. finish runs right after this, while the requests carry on
            // in callbacks that still use this instance's fields.
            requestAccessToken();
        }
        // Every response, successful or not, closes this screen.
        finish();
    }

    /** The loading dialog belongs to this screen, which finishes at once: it goes with it. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LoadingManager.dismissLoading();
    }

    /**
     * Step one trades authCode for tokens. On failure it dismisses the loading dialog and shows a
     * network toast. On success it stores refresh_token and starts step two. A reply that is not
     * valid JSON, or that lacks the key, only prints a trace, and the chain stops there.
     */
    public final void requestAccessToken() {
        HttpUtil.post(ApiUrls.BASE_URL + "/sns/oauth2/access_token", buildAccessTokenParams(), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                LoadingManager.dismissLoading();
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String data) {
                // 返回内容含令牌，不打印
                System.out.println("获取access_token");
                try {
                    JSONObject json = new JSONObject(data);
                    refreshToken = json.getString("refresh_token");
                    fetchOpenId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Step two sends refreshToken and reads openid from the reply into the static field, then
     * starts the phone check. The dialog is dismissed on success before parsing, but not on
     * failure.
     */
    public final void fetchOpenId() {
        HttpUtil.post(ApiUrls.BASE_URL + "/sns/oauth2/refresh_token", buildRefreshParams(), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String data) {
                // 返回内容含令牌，不打印
                System.out.println("获取refresh_token ");
                LoadingManager.dismissLoading();
                try {
                    JSONObject json = new JSONObject(data);
                    openId = json.getString("openid");
                    // 检查手机号是否存在
                    checkPhoneExists();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Form fields for step one. code is whatever authCode holds, which is null if no login
     * response has set it.
     */
    public Map<String, String> buildAccessTokenParams() {
        Map<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_WECHAT_APP_ID");
        params.put("secret", "YOUR_WECHAT_APP_SECRET");
        params.put("code", authCode);
        params.put("grant_type", "authorization_code");
        return params;
    }

    /**
     * refresh_token comes from the reply to step one.
     */
    public Map<String, String> buildRefreshParams() {
        Map<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_WECHAT_APP_ID");
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refreshToken);
        return params;
    }

    /**
     * 用微信 openid 登录
     */
    public final void login(String wechatID) {
        // Final step. On result "1" it saves memberId and sessionId both to preferences and to the
        // MyApplication statics, then starts MainActivity. NEW_TASK with CLEAR_TASK makes
        // MainActivity the only activity in a fresh task. Any other result shows the server's
        // message.
        HttpUtil.post(ApiUrls.WECHAT_LOGIN, buildLoginParams(wechatID), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onSuccess(String data) {
                LoadingManager.dismissLoading();
                // 返回内容含 sessionId，不打印
                System.out.println("测试用户登录");
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.getString("result").equals("1")) {     // 登录成功

                        String memberId = json.getString("memberId");   // 获取会员ID
                        BleBroadcastUtils.putStringPref(WXEntryActivity.this,"memberId",memberId);
                        MyApplication.memberId = memberId;

                        String sessionId = json.getString("sessionId"); // 获取session ID
                        BleBroadcastUtils.putStringPref(WXEntryActivity.this,"sessionId",sessionId);
                        MyApplication.sessionId = sessionId;

                        Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        // 显示登录失败信息
                        ToastUtil.show(WXEntryActivity.this, json.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public final void checkPhoneExists() {
        // Step three asks the server whether this openid has a bound phone. On result "1" it
        // stores the phone and logs in with openId. Any other result posts message 1, so
        // ResultHandler opens AddPhoneActivity.
        HttpUtil.post(ApiUrls.CHECK_PHONE, buildCheckPhoneParams(), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String data) {
                System.out.println("判断是否存在手机号 "+data);
                try {
                    JSONObject json = new JSONObject(data);
                    // 已经绑定了手机号
                    if (json.getString("result").equals("1")) {

                        // 登录
                        phone = json.getString("phone");
                        // phone must be assigned first, because buildLoginParams reads the field.
                        login(openId);

                    } else {
                        // 尚未绑定手机号
                        handler.obtainMessage(1).sendToTarget();    // handler 将会进行界面跳转
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * phoneType joins Build.BRAND and Build.MODEL with a space. phone is sent from the field that
     * checkPhoneExists filled.
     */
    public Map<String, String> buildLoginParams(String loginStr) {
        Map<String, String> params = new HashMap<>();
        params.put("WeChatId", loginStr);
        // 拼接制造商信息，例如 HONOR LLD-AL30
        String phoneType = Build.BRAND + " " + Build.MODEL;
        params.put("phoneType",phoneType);
        params.put("phone",this.phone);
        return params;
    }


    public Map<String, String> buildCheckPhoneParams() {
        Map<String, String> params = new HashMap<>();
        // Keyed by the static openId, so fetchOpenId must have set it first.
        params.put("WeChatId", openId);
        return params;
    }

}
