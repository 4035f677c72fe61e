package com.renmetor.myapplication2.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Each scan result gets its own ScanThread (QuitActivity) or ScanResultThread
 * (QuitAgainActivity). found is one flag shared by all those threads, used under this object's
 * lock; it serves as scratch for the duplicate check and is reset after each result.
 */
public class ScanCallback implements BluetoothAdapter.LeScanCallback {
    public final QuitActivity activity;
    public final QuitAgainActivity againActivity;
    public boolean found;

    public ScanCallback(QuitActivity activity) {
        this.activity = activity;
        this.againActivity = null;
        this.found = false;
    }

    public ScanCallback(QuitAgainActivity activity) {
        this.activity = null;
        this.againActivity = activity;
        found = false;
    }

    public void setFound(boolean found) {
        this.found = found;
    }

    public boolean isFound() {
        return found;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (activity != null) {
            new ScanThread(this, device, scanRecord).start();
        } else {
            new ScanResultThread(this,device,scanRecord).start();
        }
    }
}
