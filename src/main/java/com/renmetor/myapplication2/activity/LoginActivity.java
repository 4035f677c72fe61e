/*
 * Entry screen for signing in, either by phone code or by WeChat authorization. Both routes are
 * gated on the agreement checkbox. onCreate binds the views and creates the WeChat API object that
 * WeChat_login() later uses to send its request. The two link views open the agreement and privacy
 * screens without any check.
 */
package com.renmetor.myapplication2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.ToastUtil;

import com.renmetor.myapplication2.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class LoginActivity extends BaseActivity {
    public IWXAPI wxApi;
    @Bind(R.id.checkbox_read)
    CheckBox mCheckboxRead;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // The false argument turns off the SDK's app-signature check. wxApi must exist before any
        // WeChat_login() click.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

    }


    @OnClick(R.id.phone_login)
    public void phone_login() {
        // If the box is unticked, both login routes stop here with a toast and start nothing.
        if (!mCheckboxRead.isChecked()) {
            ToastUtil.show(appContext, "请同意用户协议和隐私政策");
            return;
        }
        startActivity(new Intent(this, VerificationCodeActivity.class));
    }

    @OnClick(R.id.WeChat_login)
    public void WeChat_login() {
        if (!mCheckboxRead.isChecked()) {
            ToastUtil.show(appContext, "请同意用户协议和隐私政策");
            return;
        }
        // sendReq only hands the authorization request to WeChat. The scope snsapi_userinfo asks
        // for user-info access, and the result does not come back to this method.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        wxApi.sendReq(req);
    }

    @OnClick(R.id.read_agreement)
    public void TermsofUse() {
        startActivity(new Intent(this, FunctionintroductionActivity.class));
    }

    @OnClick(R.id.read_privacy)
    public void read_privacy() {
        startActivity(new Intent(this, PrivacyPolicyActivity.class));
    }
}
