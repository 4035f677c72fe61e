package ble.gatt;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ble.ble.BleService;

public final class BluetoothStateReceiver extends BroadcastReceiver {
    public final BleService service;

    public BluetoothStateReceiver(BleService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // A missing extra defaults to STATE_OFF, which matches neither branch and is ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            if (state == BluetoothAdapter.STATE_ON) {
                // e(4000) is called only when BleService.y(service) is positive.
                if (BleService.y(service) > 0) {
                    service.e(4000);
                }
            } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                BleService.A(service);
                Log.w("BleService", "Bluetooth turning off.");
            }
        } else if ("com.ble.ble.GattTaskHandler.ACTION_CANCELED".equals(intent.getAction())) {
            BleService.B(service);
        }

    }
}
