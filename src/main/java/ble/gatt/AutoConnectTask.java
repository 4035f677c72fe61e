package ble.gatt;

import android.util.Log;

import com.ble.ble.BleService;

import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

public final class AutoConnectTask extends TimerTask {
    public final BleService service;

    public AutoConnectTask(BleService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        Log.d("BleService", "AutoConnectTimer running...");
        if (!BleService.r(service).isEnabled() || BleService.s(service)) {
            BleService.t(service);
        } else {
            // Iterates while holding the map's own lock, so changes made under the same lock
            // cannot interleave with the loop.
            synchronized (BleService.x(service)) {
                for (Map.Entry entry : (Set<Map.Entry>) BleService.x(service).entrySet()) {
                    DeviceConnection deviceConnection = (DeviceConnection) entry.getValue();
                    // Only entries flagged autoConnect and not yet connected are retried. Each
                    // retry passes true.
                    if (deviceConnection.autoConnect && !deviceConnection.isConnected()) {
                        service.n(deviceConnection.address, true);
                    }
                }
            }

        }
    }
}
