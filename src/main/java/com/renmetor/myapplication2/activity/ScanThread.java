package com.renmetor.myapplication2.activity;

import androidx.core.content.ContextCompat;
import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;


import app.bytes.ByteParseCallback;
import app.bytes.BytesUtil;

import app.model.ScanDevice;

public class ScanThread extends Thread {
    private final ScanCallback callback;
    private final BluetoothDevice device;
    private final byte[] scanRecord;

    public ScanThread(ScanCallback callback, BluetoothDevice device, byte[] data) {
        this.callback = callback;
        this.device = device;
        this.scanRecord = data;
    }

    public void run() {
        // On API 31+ getName needs BLUETOOTH_CONNECT, so without it the result is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(callback.activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Devices with no name, or whose name lacks the checked substring, are dropped.
        String name = device.getName();
        if (null == name) {
            return;
        } else if (name.contains("Bao")) {
            //
        } else if (name.contains("BaoBiao")) {
            //
        } else {
            Log.e(callback.activity.TAG, name + ">不是保镖的产品");
            return;
        }

        // Reads the raw advertisement bytes at offsets 17 and 19. The value at 17 is stored as the
        // rssi, not the callback's rssi argument.
        short rssi = BytesUtil.readShort(scanRecord, 17, new ByteParseCallback(0));
        int companyId = BytesUtil.readShort(scanRecord, 19, new ByteParseCallback(0));


        // Only records whose value at offset 19 is 170 are kept.
        if (companyId != 170) { // 不是本产品的主机，淘汰
            return;
        }
        String address = device.getAddress();


        Log.e(callback.activity.TAG, "device" + device.getName());

        // Matching by address keeps the first entry, and a repeat sighting does not update its
        // stored value. The list is modified on these worker threads, one result at a time.
        synchronized (callback) {
            for (ScanDevice d : callback.activity.devices) {
                if (d.getDevice().getAddress().equals(address)) {
                    // 如果地址相同，不执行添加操作
                    callback.setFound(true);
                    break;
                }
            }
            if (!callback.isFound()) {
                // 如果地址不同，执行添加操作
                ScanDevice deviceScan = new ScanDevice();
                deviceScan.setDevice(device);
                deviceScan.setRssi(rssi);

                callback.activity.devices.add(deviceScan);
            }
            // found is cleared for the next result. The refresh that follows is posted for repeats
            // too.
            callback.setFound(false);
        }
        // 更新列表中显示的信息
        callback.activity.mHandler.obtainMessage(callback.activity.MSG_REFESH_DEVICE).sendToTarget();
    }
}
