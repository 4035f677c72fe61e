/*
 * Publishes the login and the current car as static fields for every screen, restored from
 * preferences in onCreate before any activity runs. It also registers the app with the WeChat SDK.
 * Fields not read back here, such as imei, deviceId and the flags, start empty or false on each
 * process start.
 */
package com.renmetor.myapplication2.appliction;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import app.util.BleBroadcastUtils;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Holds the login and the current car for the whole app. The saved login and car are read back
 * from the preferences that the login and car screens write.
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate; getAppContext returns null and getBluetoothAdapter cannot work before then.
     */
    public static Context context;

    /** The saved login; StartActivity renews it and sends it as memberId. */
    public static String token = "";
    public static String memberId = "";
    public static String sessionId = "";
    /** The current car's Bluetooth id (MAC). */
    public static String bluetoothAddress = "";
    public static String deviceName = "";
    /** The current car's GPS tracker IMEI, "" when none is bound. */
    public static String imei = "";
    /** The user's role on the current car, "1" for the owner. */
    public static String role = "";
    public static String deviceId = "";
    public static String accountInfo = "";
    public static String deviceType = "";
    public static boolean serviceFound;
    public static boolean reportOtaResult;
    public static boolean otaReconnect;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        memberId = BleBroadcastUtils.getStringPref(this, "memberId");
        // At start token is simply a copy of the saved memberId.
        token = memberId;
        sessionId = BleBroadcastUtils.getStringPref(this, "sessionId");
        bluetoothAddress = BleBroadcastUtils.getStringPref(this, "address");
        deviceName = BleBroadcastUtils.getStringPref(this, "deviceName");
        role = BleBroadcastUtils.getStringPref(this, "role");
        // Registers this app with the WeChat SDK under the given app id.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).registerApp("YOUR_WECHAT_APP_ID");
    }

    public static Context getAppContext() {
        return context;
    }

    public static BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager.getAdapter();
    }
}
