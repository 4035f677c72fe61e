/*
 * Shows the code-login screen, whose right title button switches to password login and whose back
 * button closes the screen.
 */
package com.renmetor.myapplication2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renmetor.myapplication2.R;

public class GetCodeActivity extends BaseActivity {

    @Bind(R.id.title_right)
    TextView mTitleRight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_login);
        ButterKnife.bind(this);
        // The right title is set at runtime to "密码登录", the label for the switch to
        // PasswordLoginActivity.
        mTitleRight.setText("密码登录");
    }

    @OnClick(R.id.title_right)
    public void title_right(){
        // This screen is not finished when it opens PasswordLoginActivity, so it stays on the back
        // stack and backing out of password login returns here.
        Intent intent = new Intent(appContext, PasswordLoginActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.title_left)
    public void left(){
        finish();
    }
}
