/*
 * Choice screen with two buttons. One opens LoginActivity; the other opens MainActivity without
 * going through LoginActivity. The status bar is recolored by overriding BaseActivity's hook.
 */
package com.renmetor.myapplication2.activity;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.StatusBarUtils;

import com.renmetor.myapplication2.R;

public class LoginTypeActivity extends BaseActivity {
    @Override
    public void setStatusBarColor() {
        StatusBarUtils.setStatusBarColor(this,getResources().getColor(R.color.bg_status_bar),0);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_type);
        ButterKnife.bind(this);

    }

    @OnClick(R.id.go_login)
    public void go_login() {
        // This screen is not finished, so Back from LoginActivity returns here.
        startActivity(new Intent(this, LoginActivity.class));
    }
    @OnClick(R.id.virtual_experience_btn)
    public void virtual_experience_btn() {
        // Starts MainActivity with no extras and keeps this screen on the back stack.
        startActivity(new Intent(this, MainActivity.class));
    }

}
