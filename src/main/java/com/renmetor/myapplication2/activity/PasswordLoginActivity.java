/*
 * Password login screen. It toggles whether the password is shown, prompts when the field is
 * blank, and offers a switch to code login through the title button.
 */
package com.renmetor.myapplication2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.ToastUtil;

import com.renmetor.myapplication2.R;

/**
 * 密码登陆类
 */

public class PasswordLoginActivity extends BaseActivity {
    @Bind(R.id.title_right)
    TextView mTitleRight;
    @Bind(R.id.edit_password)
    EditText mPassword;
    @Bind(R.id.password_gone_image)
    CheckBox mPasswordGoneImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_login);
        ButterKnife.bind(this);
        mTitleRight.setText("验证码登录");
        //密码可见状态切换
        mPasswordGoneImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    @OnClick(R.id.title_left)
    public void left() {
        finish();
    }

    @OnClick(R.id.login)
    public void login() {
        // Whitespace-only input counts as blank because of trim.
        if (TextUtils.isEmpty(mPassword.getText().toString().trim())) {
            ToastUtil.show(BaseActivity.appContext, "请输入密码");
        }


    }

    @OnClick(R.id.title_right)
    public void title_right() {
        // GetCodeActivity opens on top of this screen, which stays on the back stack because it is
        // not finished.
        Intent intent = new Intent(BaseActivity.appContext, GetCodeActivity.class);
        startActivity(intent);
    }

}
