/*
 * Shows a fixed layout whose only control, the title bar's left button, closes the screen and
 * returns to the screen that opened it.
 */
package com.renmetor.myapplication2.activity;

import android.os.Bundle;
import android.view.View;

import com.renmetor.myapplication2.R;

/**
 * Adding a driver: a driver joins a car by pairing with it from the BLE binding screen, so this
 * screen only says so. CarContactActivity reloads its list when it comes back.
 */
public class AddContactActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
