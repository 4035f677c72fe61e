/*
 * A static information screen; the title bar's left button closes it.
 */
package com.renmetor.myapplication2.activity;

import android.os.Bundle;
import android.view.View;

import com.renmetor.myapplication2.R;

/**
 * Registration. An account is made at the first code login, so this screen only says so.
 */
public class RegisterActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
