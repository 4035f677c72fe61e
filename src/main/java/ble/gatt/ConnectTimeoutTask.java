/*
 * Runs once, service.connectTimeout after DeviceConnection.connect scheduled it. If the device has
 * not reached STATE_CONNECTED, it closes the GATT and clears the service's connecting flag. It
 * then either schedules an auto-connect retry after 100 ms or reports onDisconnected to each
 * listener. It always cancels its own timer, which lets connect() create a new one on the next
 * attempt.
 */
package ble.gatt;

import android.util.Log;

import java.util.TimerTask;

//连接超时任务，连不上就断开连接
public final class ConnectTimeoutTask extends TimerTask {
    public final DeviceConnection device;

    public ConnectTimeoutTask(DeviceConnection connection) {
        this.device = connection;
    }

    @Override
    public final void run() {
        if (!this.device.isConnected()) {
            Log.w("DeviceRepresent", "Connect timeout: " + this.device.address);
            this.device.closeGatt();
            // This check guards use of the service: a null or uninitialized service skips both the
            // retry and the listener calls.
            if (DeviceConnection.checkServiceReady(this.device)) {
                DeviceConnection.getService(this.device).connecting = false;
                // autoConnect devices are retried through scheduleAutoConnect(100). Otherwise listeners are told
                // the device is disconnected.
                if (this.device.autoConnect) {
                    DeviceConnection.getService(this.device).scheduleAutoConnect(100);
                } else {
                    for (GattEventListener listener : DeviceConnection.getService(this.device).listeners) {
                        listener.onDisconnected(this.device.address);
                    }
                }
            }
        }
        this.device.cancelConnectTimer();
    }
}
