/*
 * Handles one BLE scan result away from the scanning callback. It drops the result when
 * BLUETOOTH_CONNECT is missing on Android 12+, when the device has no name, or when the name lacks
 * "Bao" (any name with "BaoBiao" has it too). It then reads two 16-bit values from the scan record
 * and keeps only devices whose second value equals 0xaa. A new device is appended to the
 * activity's devices list under a lock on the shared ScanCallback. A msg_update_list message is
 * then posted so the handler re-pushes the list to the adapter.
 */
package com.renmetor.myapplication2.activity;

import androidx.core.content.ContextCompat;
import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.util.Log;


import app.bytes.ByteParseCallback;
import app.bytes.BytesUtil;

import app.model.ScanDevice;

public class ScanResultThread extends Thread {
    public final ScanCallback callback;
    public final BluetoothDevice device;
    public final byte[] data;

    public ScanResultThread(ScanCallback callback, BluetoothDevice device, byte[] scanRecord) {
        this.callback = callback;
        this.device = device;
        this.data = scanRecord;
    }

    @Override
    public void run() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(callback.againActivity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        String name = device.getName();
        if (name == null) return;
        if (!name.contains("Bao") &&
                !name.contains("BaoBiao")) {
            Log.e("QuitActivity", name + ">不是保镖的产品");
            return;
        }
        //获取设备的rssi信号强度
        final short rssi = BytesUtil.readShort(data, 17, new ByteParseCallback(0));
        final int companyId = BytesUtil.readShort(data, 19, new ByteParseCallback(0));

        if (companyId != 0xaa) {
            return;
        }
        String address = device.getAddress();

        Log.e("QuitActivity", "device" + device.getName());
        // Matches by address, so a device that is already listed is not added again. The results'
        // threads take their turn here, one at a time.
        synchronized (callback) {
            for (int i = 0; i < callback.againActivity.devices.size(); i++) {
                ScanDevice scanDevice = callback.againActivity.devices.get(i);
                BluetoothDevice listedDevice = scanDevice.getDevice();
                if (listedDevice.getAddress().equals(address)) {
                    callback.found = true;
                    break;
                }
            }
            if (!callback.found) {
                //将周围存在的保镖的广播设备信息展示出来
                ScanDevice scanDevice = new ScanDevice();
                scanDevice.setDevice(device);
                scanDevice.setRssi(rssi);
                callback.againActivity.devices.add(scanDevice);
            }

            // Reset inside the lock, so the shared flag is always false when the next result
            // thread enters.
            callback.found = false;
        }
        // Posted outside the lock, and posted even when the device was already listed.
        callback.againActivity.messageHandler.obtainMessage(callback.againActivity.msg_update_list).sendToTarget();
    }

}
