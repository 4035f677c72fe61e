/*
 * Minimal screen for setting a new password: it inflates its layout, binds views, and closes
 * itself when the title-bar back button is tapped.
 */
package com.renmetor.myapplication2.activity;

import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renmetor.myapplication2.R;

public class SetNewPasswordActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setnew_password);
        // Must run after setContentView, because the generated binder searches the inflated layout
        // for title_left.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.title_left)
    public void title_left() {
        finish();
    }
}
