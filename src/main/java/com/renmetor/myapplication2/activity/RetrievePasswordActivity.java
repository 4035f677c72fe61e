/*
 * Shows the retrieve-password layout with two buttons: next opens SetNewPasswordActivity on top of
 * this screen, and back finishes this screen.
 */
package com.renmetor.myapplication2.activity;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renmetor.myapplication2.R;

public class RetrievePasswordActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        ButterKnife.bind(this);
    }


    @OnClick(R.id.next_button)
    public void next_button() {
        // This activity is not finished here, so pressing back on the next screen returns to it.
        startActivity(new Intent(RetrievePasswordActivity.this, SetNewPasswordActivity.class));
    }

    @OnClick(R.id.title_left)
    public void title_left() {
        finish();
    }
}
