/*
 * A mutable record of one scan hit: the Bluetooth device, its signal strength as a short, and a
 * connecting flag that DeviceListAdapter turns into a suffix on the row.
 */
package app.model;

import android.bluetooth.BluetoothDevice;

/** A device found by the pairing scan. */
public class ScanDevice {

    public BluetoothDevice device;
    public short rssi;
    public boolean connecting;

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public short getRssi() {
        return rssi;
    }

    public void setRssi(short rssi) {
        this.rssi = rssi;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }
}
