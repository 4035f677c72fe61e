/*
 * Runs a phone-number login screen: the user types a phone number and a code, can switch between
 * code and password layouts, and can ask for an SMS code. Asking for a code posts the phone to the
 * auth-code endpoint, decrypts the returned token with AuthHelper, stores it as HttpUtil's common
 * authorization header and posts again to the send-code endpoint. Logging in goes through
 * checkVerifyCode, then getAuthCodeForLogin, then loginWithToken, and each step starts only from
 * the previous step's success callback. One fixed phone number instead takes the single testLogin
 * request. A successful login saves memberId and sessionId to preferences and to MyApplication,
 * then opens MainActivity in a cleared task.
 */
package com.renmetor.myapplication2.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import api.ApiUrls;
import api.AuthHelper;
import okhttp3.Call;
import app.http.HttpUtil;
import app.http.ResponseCallback;
import app.util.BleBroadcastUtils;
import app.util.ToastUtil;
import app.util.VerifyCodeTimer;

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.appliction.MyApplication;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * appContext, used for every ToastUtil call, is not declared here and is inherited from the
 * superclass.
 */
public class VerificationCodeActivity extends BaseActivity {

    /**
     * The bound fields are package-private so the binder in the same package can assign them; they
     * stay null until ButterKnife.bind runs in onCreate.
     */
    @Bind(R.id.edit_phone)
    EditText mEditPhone;
    @Bind(R.id.edit_login_password)
    EditText mEditLoginPassword;
    @Bind(R.id.get_code_linear)
    LinearLayout mGetCodeLinear;
    @Bind(R.id.linear_code)
    LinearLayout linear_code;
    @Bind(R.id.linear_password)
    LinearLayout linear_password;
    @Bind(R.id.relative_password)
    RelativeLayout relative_password;
    @Bind(R.id.get_code)
    Button get_code;
    @Bind(R.id.verification_code_login)
    RadioButton verification_code_login;
    @Bind(R.id.password_login)
    RadioButton password_login;

    /**
     * Created once in onCreate around the get_code button and started only from get_code, after
     * the phone number passes validation.
     */
    public VerifyCodeTimer countDownTimer;
    //微信授权登录
    private IWXAPI wxApi;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //解析授权返回的数据
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String authoCode = bundle.getString("openId");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);
        // bind has to come after setContentView, because the views are looked up in the inflated
        // layout, and before the timer, which is handed get_code and would otherwise receive null.
        ButterKnife.bind(this);
        // 获取验证码按钮倒计时：总时长60秒，每秒更新一次
        countDownTimer = new VerifyCodeTimer(60000, 1000, get_code);
        //微信的注册
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
    }
    /*
* 删除手机框文本
* */
    @OnClick(R.id.delete_text)
    public void delete_text() {
        // Clears only the phone field; the code field keeps whatever text it has.
        mEditPhone.setText("");
    }

    @OnClick(R.id.verification_code_login)
    public void verification_code_login() {
        // A RadioButton is already checked by the time its click listener runs, so this guard
        // holds on every click; it shows the code row and hides both password containers.
        if (verification_code_login.isChecked()) {
            linear_code.setVisibility(View.VISIBLE);
            linear_password.setVisibility(View.GONE);
            relative_password.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.password_login)
    public void password_login() {
        // Mirrors verification_code_login: it shows both password containers and hides the code
        // row, so only one mode is visible after either button is clicked.
        if (password_login.isChecked()) {
            linear_code.setVisibility(View.GONE);
            linear_password.setVisibility(View.VISIBLE);
            relative_password.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取验证码
     */
    @OnClick(R.id.get_code)
    public void get_code() {
        // Validation uses the trimmed text and checks only its length. Empty input shows one
        // prompt and anything other than 11 characters shows the error, so "1234567" (7) is
        // rejected while " 12345678901 " trims to 11 and passes.
        if (TextUtils.isEmpty(mEditPhone.getText().toString().trim())) {
            ToastUtil.show(appContext, "请输入手机号");
        } else if (mEditPhone.getText().toString().trim().length() != 11) {
            ToastUtil.show(appContext, "手机号有误");
        } else {
            // The countdown starts before getAuthCode's request is sent, so it runs whether or not
            // either request later succeeds.
            countDownTimer.start();
            getAuthCode();
        }
    }

    @OnClick(R.id.forgot_password)
    public void forgot_password() {
        startActivity(new Intent(VerificationCodeActivity.this, RetrievePasswordActivity.class));
    }

    @OnClick(R.id.register)
    public void register() {
        startActivity(new Intent(VerificationCodeActivity.this, RegisterActivity.class));
    }

    //登录按钮
    @OnClick(R.id.login_button)
    public void login_button() {
        // Applies the same phone checks as get_code, plus a non-empty mEditLoginPassword, whose
        // text is sent as the check value in every login path. The test-number comparison below
        // uses the untrimmed text, so the fixed number with surrounding spaces passes validation
        // but goes to checkVerifyCode.
        if (TextUtils.isEmpty(mEditPhone.getText().toString().trim())) {
            ToastUtil.show(appContext, "请输入手机号");
        } else if (mEditPhone.getText().toString().trim().length() != 11) {
            ToastUtil.show(appContext, "手机号有误");
        } else if (TextUtils.isEmpty(mEditLoginPassword.getText().toString().trim())) {
            ToastUtil.show(appContext, "请输入验证码");
        } else {
            /**
             * 验证码登录
             */
             if (mEditPhone.getText().toString().equals("15500000000")) {
                 //测试接口登录
                 testLogin();
             } else {
                 //正常登录
                 checkVerifyCode();
             }

        }

    }
    /**
     * 获取鉴权码的参数
     */
    public Map<String, String> buildAuthParams() {
        // Holds only the trimmed phone; buildPhoneParams builds the same map for the send-code
        // request.
        Map<String, String> authMap = new HashMap<String, String>();
        authMap.put("phone", mEditPhone.getText().toString().trim());
        return authMap;
    }

    //获取鉴权码，成功后发送验证码
    private void getAuthCode() {
        String authCodeUrl = ApiUrls.AUTH_CODE_URL;
        // The chain continues only from onSuccess: result "1" leads to sendVerifyCode with the
        // decrypted apiCheckMessage, and any other result shows the server's message.
        HttpUtil.post(authCodeUrl, buildAuthParams(), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(VerificationCodeActivity.this.getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(String content) {
                System.out.println("获取鉴权码");
                try {
                    JSONObject object = new JSONObject(content);
                    // getString throws JSONException for a missing key, and the catch below only
                    // prints it, so a malformed response gives the user no feedback.
                    String res = object.getString("result");
                    if (res.equals("1")) {
                        String token = object.getString("apiCheckMessage");
                        sendVerifyCode(AuthHelper.decrypt(token));
                    } else {
                        String message = object.getString("message");
                        ToastUtil.show(appContext, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取验证码
     * @param token 鉴权码
     */
    private void sendVerifyCode(String token) {
        //设置header
        HttpUtil.setCommonHeader("authorization", token);
        // The authorization header is set on HttpUtil rather than on this request, so the
        // send-code post carries it. loginWithToken sets the same header again with the token from
        // its own auth request.
        String sendCodeUrl = ApiUrls.SEND_CODE_URL;
        HttpUtil.post(sendCodeUrl, buildPhoneParams(), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(VerificationCodeActivity.this.getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(String content) {
                System.out.println("获取验证码 " + content);
                try {
                    JSONObject object = new JSONObject(content);
                    String res = object.getString("result");
                    String message = object.getString("message");
                    // Both branches show the server's message, so result does not change what the
                    // user sees here.
                    if (res.equals("1")) {
                        ToastUtil.show(appContext,message);
                    } else {
                        ToastUtil.show(appContext,message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public Map<String, String> buildPhoneParams() {
        Map<String, String> authMap = new HashMap<String, String>();
        authMap.put("phone", mEditPhone.getText().toString().trim());
        return authMap;
    }
    /**
     * 登录前获取鉴权码
     */
    private void getAuthCodeForLogin() {
        String authCodeUrl = ApiUrls.AUTH_CODE_URL;
        // Makes the same request and does the same parsing as getAuthCode, but success leads to
        // loginWithToken. It runs only after checkVerifyCode has accepted the code, so each login
        // attempt fetches a fresh token.
        HttpUtil.post(authCodeUrl, buildAuthParams(), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(VerificationCodeActivity.this.getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(String content) {
                System.out.println("获取鉴权码");
                try {
                    JSONObject object = new JSONObject(content);
                    String res = object.getString("result");
                    if (res.equals("1")) {
                        String token = object.getString("apiCheckMessage");
                        loginWithToken(AuthHelper.decrypt(token));
                    } else {
                        String message = object.getString("message");
                        ToastUtil.show(appContext,message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 正常用户登录：先校验验证码
     */
    private void checkVerifyCode() {
        String verifyCodeUrl = ApiUrls.VERIFY_CODE_URL;
        // First step of a normal login: posts phone and code, and only result "1" moves on to
        // getAuthCodeForLogin; other results show the server message and stop the chain.
        HttpUtil.post(verifyCodeUrl, buildCodeCheckParams(), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(VerificationCodeActivity.this.getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(String content) {
                System.out.println( "验证码" + content);
                try {
                    JSONObject object = new JSONObject(content);
                    String res = object.getString("result");
                    if (res.equals("1")) {
                        getAuthCodeForLogin();
                    } else {
                        String message = object.getString("message");
                        ToastUtil.show(appContext,message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public Map<String, String> buildCodeCheckParams() {
        Map<String, String> phoneCheck = new HashMap<String, String>();
        // Phone and code are sent untrimmed here, unlike in buildAuthParams, so spaces that
        // login_button's trimmed checks accept reach the server.
        phoneCheck.put("phone", mEditPhone.getText().toString());
        phoneCheck.put("check", mEditLoginPassword.getText().toString());
        return phoneCheck;
    }
    private void loginWithToken(String token) {
        HttpUtil.setCommonHeader("authorization", token);
        String loginUrl = ApiUrls.LOGIN_URL;
        // Posts phone, code and device description under the authorization header set just above;
        // the header has to be set before this post for the request to carry it.
        HttpUtil.post(loginUrl, buildLoginParams(), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(VerificationCodeActivity.this.getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(String content) {
                System.out.println( "用户登录");
                try {
                    JSONObject object = new JSONObject(content);
                    String res = object.getString("result");
                    if (res.equals("1")) {
                        // memberId is saved before sessionId is read, so a response missing
                        // sessionId leaves memberId stored in preferences and MyApplication while
                        // the catch shows the failure toast.
                        String memberId = object.getString("memberId");
                        //保存memberId
                        BleBroadcastUtils.putStringPref(VerificationCodeActivity.this, "memberId", memberId);
                        MyApplication.memberId = memberId;
                        String sessionId = object.getString("sessionId");
                        //保存sessionId
                        BleBroadcastUtils.putStringPref(VerificationCodeActivity.this, "sessionId", sessionId);
                        MyApplication.sessionId = sessionId;
                        //登录成功，跳转到页面
                        Intent intent = new Intent(VerificationCodeActivity.this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK removes the task's existing activities,
                        // including this screen, so Back from MainActivity does not return to
                        // login.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else {
                        String message = object.getString("message");
                        ToastUtil.show(appContext,message);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the other callbacks' catch blocks, this one also tells the user the
                    // operation failed.
                    ToastUtil.show(appContext, "操作失败，请检查网络后重试");
                }
            }
        });

    }
    public Map<String, String> buildLoginParams() {
        Map<String, String> phoneLogin = new HashMap<String, String>();
        phoneLogin.put("phone", mEditPhone.getText().toString());
        phoneLogin.put("check", mEditLoginPassword.getText().toString());
        // phoneType is the device brand and model joined by a single space.
        phoneLogin.put("phoneType", Build.BRAND + " " + Build.MODEL);
        return phoneLogin;
    }

    /**
     * 测试用户登录
     */
    private void testLogin() {
        String testLoginUrl = ApiUrls.TEST_LOGIN_URL;
        // The test path skips the code check and the auth-token request. It makes one post to the
        // test endpoint, then does the same storage and navigation as loginWithToken.
        HttpUtil.post(testLoginUrl, buildTestLoginParams(), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(VerificationCodeActivity.this.getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(String content) {
                System.out.println( "测试用户登录");
                try {
                    JSONObject object = new JSONObject(content);
                    String res = object.getString("result");
                    if (res.equals("1")) {
                        String memberId = object.getString("memberId");
                        //保存memberId
                        BleBroadcastUtils.putStringPref(VerificationCodeActivity.this, "memberId", memberId);
                        MyApplication.memberId = memberId;
                        String sessionId = object.getString("sessionId");
                        //保存sessionId
                        BleBroadcastUtils.putStringPref(VerificationCodeActivity.this, "sessionId", sessionId);
                        MyApplication.sessionId = sessionId;
                        //登录成功，跳转到页面
                        Intent intent = new Intent(VerificationCodeActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else {
                        String message = object.getString("message");
                        ToastUtil.show(appContext,message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
    public Map<String, String> buildTestLoginParams() {
        Map<String, String> phoneLogin = new HashMap<String, String>();
        // The phone is fixed here; login_button only calls testLogin when the field already equals
        // this number exactly.
        String loginPhone = "15500000000";
        // The test account's code is the one typed, so the server still checks it.
        String loginCode = mEditLoginPassword.getText().toString();
        phoneLogin.put("phone", loginPhone);
        phoneLogin.put("check", loginCode);
        phoneLogin.put("phoneType", Build.BRAND + " " + Build.MODEL);
        //保存登录用户的手机号码
        BleBroadcastUtils.putStringPref(appContext, "phone", loginPhone);
        return phoneLogin;
    }
}
