/*
 * Posted by DeviceConnection.setState 600 ms after connecting; it starts GATT service discovery
 * only if the device is still connected then, and logs the boolean result of discoverServices().
 */
package ble.gatt;

import android.util.Log;

public final class DiscoverServicesTask implements Runnable {
    public final DeviceConnection device;

    public DiscoverServicesTask(DeviceConnection device) {
        this.device = device;
    }

    @Override
    public final void run() {
        if (device.isConnected()) {
            Log.d("DeviceRepresent", device.address + " discoverServices: " + device.gatt.discoverServices());
        }
    }
}
