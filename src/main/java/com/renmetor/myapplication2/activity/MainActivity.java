/*
 * Holds two fragments in one container and switches tabs by showing one and hiding the other, so
 * both keep their state. In onCreate it registers hostReceiver, puts the BleProxy singleton into
 * the static bleService and binds BleService. Once bound, the proxy takes the binder and the car
 * in MyApplication.bluetoothAddress is connected with reconnection on. ControlHelper lets other
 * code send commands or drop the link through that static proxy without a reference to this
 * screen.
 */
package com.renmetor.myapplication2.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ble.ble.BleService;
import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.appliction.MyApplication;
import com.renmetor.myapplication2.fragment.CarHomeFragment;
import com.renmetor.myapplication2.fragment.SerViceFragment;

import app.ble.BleProxy;
import app.util.ToastUtil;
import config.AppConstants;

/**
 * The main screen: the car home and service tabs, entries to the screens that have no other way
 * in, and the BLE link to the current car.
 */
public class MainActivity extends BaseActivity {

    /** The BLE link to the current car. */
    public static BleProxy bleService;

    /**
     * Both fragments are made with the activity and added once; the tabs only show or hide them.
     */
    public final Fragment homeFragment = new CarHomeFragment();
    public final Fragment serviceFragment = new SerViceFragment();

    public static class ControlHelper {

        /**
         * Does nothing until an onCreate has set bleService; add is passed unchanged to
         * BleProxy.sendMessage.
         */
        public static void sendCommand(byte[] command, boolean add) {
            if (bleService != null) {
                bleService.sendMessage(command, add);
            }
        }

        /** Drops the link to the current car, e.g. before pairing another one. */
        public static void stopBroadcast() {
            if (bleService != null) {
                bleService.disconnect();
            }
        }
    }

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // bleService is set in onCreate before bindService is called, so it is not null here.
            bleService.onServiceBound(service);
            connectCurrentCar();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the proxy's service makes connectCurrentCar skip until the next bind.
            bleService.bleService = null;
        }
    };

    /** Broadcasts that the screens send for the host. */
    public final BroadcastReceiver hostReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConstants.TOKEN_EXPIRED.equals(intent.getAction())) {
                Intent login = new Intent(MainActivity.this, LoginTypeActivity.class);
                // Clearing the task removes every open screen, so the login flow starts over.
                login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(login);
                return;
            }
            if (AppConstants.NO_PERMISSION.equals(intent.getAction())) {
                ToastUtil.show(MainActivity.this, "未获取权限");
                return;
            }
            if (AppConstants.DEVICE_SWITCHED.equals(intent.getAction())) {
                connectCurrentCar();
            }
            // DEVICE_SWITCHED first reconnects, then ends here like every other action that gets
            // this far, such as DEVICE_BOUND or ACTION_BLE_STATE, and resends LOGO_URL_BITMAP.
            // TOKEN_EXPIRED and NO_PERMISSION return before this.
            sendBroadcast(new Intent(AppConstants.LOGO_URL_BITMAP));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // commitNow applies the transaction at once, so both fragments exist before any tab
        // handler can run.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_content, homeFragment)
                .add(R.id.main_content, serviceFragment)
                .hide(serviceFragment)
                .commitNow();
        findViewById(R.id.tab_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction().show(homeFragment).hide(serviceFragment).commitNow();
            }
        });
        findViewById(R.id.tab_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction().show(serviceFragment).hide(homeFragment).commitNow();
            }
        });
        openOnClick(R.id.entry_setting, SettingActivity.class);
        openOnClick(R.id.entry_about, AboutActivity.class);
        openOnClick(R.id.entry_buy, BuyServicesActivity.class);
        openOnClick(R.id.entry_contact, CarContactActivity.class);
        openOnClick(R.id.entry_gps, UnbindGPSActivity.class);

        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.TOKEN_EXPIRED);
        filter.addAction(AppConstants.NO_PERMISSION);
        filter.addAction(AppConstants.DEVICE_SWITCHED);
        filter.addAction(AppConstants.DEVICE_BOUND);
        filter.addAction(AppConstants.ACTION_BLE_STATE);
        filter.addAction(AppConstants.BROADCAST_ACTION);
        // Android 13 added the export flag to runtime registration; RECEIVER_NOT_EXPORTED lets
        // only this app's broadcasts reach hostReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(hostReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(hostReceiver, filter);
        }
        // Uses the application context, so the singleton proxy does not hold on to this activity.
        bleService = BleProxy.getInstance(getApplicationContext());
        // BIND_AUTO_CREATE starts BleService if it is not running, and the service lives while any
        // client stays bound.
        bindService(new Intent(this, BleService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void openOnClick(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    /** Connects to the current car, if there is one. */
    public void connectCurrentCar() {
        // Skipped while bluetoothAddress is empty or the service is unbound. onServiceConnected
        // and DEVICE_SWITCHED call this again later.
        if (!"".equals(MyApplication.bluetoothAddress) && bleService.bleService != null) {
            bleService.connect(MyApplication.bluetoothAddress, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The home tab shows the current car when it gets this.
        sendBroadcast(new Intent(AppConstants.LOGO_URL_BITMAP));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration and binding from onCreate; the static proxy outlives the
        // activity.
        unregisterReceiver(hostReceiver);
        unbindService(connection);
    }
}
