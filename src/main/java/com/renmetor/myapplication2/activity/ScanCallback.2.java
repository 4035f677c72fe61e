package com.renmetor.myapplication2.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Each scan result gets its own ScanResultThread. found is shared by all of those threads and is
 * reset after each result.
 */
public class ScanCallback implements BluetoothAdapter.LeScanCallback {
    public final QuitAgainActivity activity;
    public boolean found;

    public ScanCallback(QuitAgainActivity activity) {
        this.activity = activity;
        found = false;
    }



    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

        new ScanResultThread(this,device,scanRecord).start();

    }
}
