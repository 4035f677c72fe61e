/*
 * Handles Bluetooth adapter state broadcasts and the task thread's cancel broadcast. STATE_ON
 * schedules a reconnect after 4000 ms, but only when at least one device counts for auto-connect.
 * STATE_TURNING_OFF releases all connections. "ACTION_CANCELED" is sent by GattTaskThread.run
 * after its looper ends, and it restarts the task thread.
 */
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
            // If the extra is missing, the state defaults to STATE_OFF, which matches neither
            // branch, so the broadcast is ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            if (state == BluetoothAdapter.STATE_ON) {
                // scheduleAutoConnect(4000) is called only when a device is marked for reconnection.
                if (BleService.countAutoConnect(service) > 0) {
                    service.scheduleAutoConnect(4000);
                }
            } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                // Connections are released at TURNING_OFF; the later STATE_OFF broadcast causes no
                // action here.
                BleService.releaseAll(service);
                Log.w("BleService", "Bluetooth turning off.");
            }
        } else if ("com.ble.ble.GattTaskHandler.ACTION_CANCELED".equals(intent.getAction())) {
            BleService.restartTaskThread(service);
        }

    }
}
