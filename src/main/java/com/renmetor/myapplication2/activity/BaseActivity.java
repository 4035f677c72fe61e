/*
 * Each screen registers a receiver in onCreate for the BLE data action and unregisters it in
 * onDestroy. The receiver passes the intent's byte array to onDataReceived, which subclasses
 * override; setStatusBarColor is an empty hook called during onCreate.
 */
package com.renmetor.myapplication2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the app's screens: keeps the current screen as appContext, lets a screen colour its
 * status bar, and hands it the frames that the BLE link receives.
 */
public class BaseActivity extends FragmentActivity {

    /** The screen created last. */
    public static Context appContext;

    public final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // onDataReceived gets null when the broadcast has no "data" extra.
            onDataReceived(intent.getByteArrayExtra("data"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        setStatusBarColor();
        // Registered for the screen's whole life, not just while visible, so screens further back
        // in the stack still get frames.
        registerReceiver(dataReceiver, new IntentFilter("com.tuner168.bodyguards.connect.DATA"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(dataReceiver);
    }

    public void setStatusBarColor() {
    }

    /** A frame from the BLE device ("com.tuner168.bodyguards.connect.DATA"). */
    public void onDataReceived(byte[] data) {
    }

    public String currentTimeString() {
        // Makes a new formatter on each call and uses the default locale and the device's local
        // time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
