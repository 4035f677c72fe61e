package com.renmetor.myapplication2.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Each scan result gets its own ScanThread. found is one flag shared by all those threads; it
 * serves as scratch for the duplicate check and is reset after each result.
 */
public class ScanCallback implements BluetoothAdapter.LeScanCallback {
    public final QuitActivity activity;
    public boolean found;

    public ScanCallback(QuitActivity activity) {
        this.activity = activity;
        this.found = false;
    }

    public void setFound(boolean found) {
        this.found = found;
    }

    public boolean isFound() {
        return found;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        new ScanThread(this, device, scanRecord).start();
    }
}
