/*
 * Timer job that reconnects devices flagged for auto-connect. If the adapter is off or the service
 * reports nothing to reconnect, it cancels the auto-connect schedule. Otherwise, for each
 * connection with autoConnect set that is not connected, it calls service.connect(address, true).
 */
package ble.gatt;

import android.util.Log;

import com.ble.ble.BleService;

import java.util.Map;
import java.util.TimerTask;

public final class AutoConnectTask extends TimerTask {
    public final BleService service;

    public AutoConnectTask(BleService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        Log.d("BleService", "AutoConnectTimer running...");
        if (!BleService.getAdapter(service).isEnabled() || BleService.hasNothingToReconnect(service)) {
            BleService.cancelAutoConnect(service);
        } else {
            // Iterates while holding the map's monitor, so other code that synchronizes on the
            // same map cannot change it during the loop.
            synchronized (BleService.getConnections(service)) {
                for (Map.Entry<String, DeviceConnection> entry : BleService.getConnections(service).entrySet()) {
                    DeviceConnection deviceConnection = entry.getValue();
                    if (deviceConnection.autoConnect && !deviceConnection.isConnected()) {
                        service.connect(deviceConnection.address, true);
                    }
                }
            }

        }
    }
}
