/*
 * Tracks one remote device by address: its GATT handle, connection state, auto-connect flag and
 * two timers. connect() opens a GATT link, marks it STATE_CONNECTING and arms a
 * ConnectTimeoutTask. setState(STATE_CONNECTED) posts service discovery to the main looper after
 * 600 ms, and moving to disconnected removes any pending post. disconnect(), closeGatt() and
 * release() tear the link down to increasing depth. connect() needs the owning service to be
 * non-null and initialized.
 */
package ble.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ble.ble.BleService;

import java.lang.reflect.Method;
import java.util.Timer;

public final class DeviceConnection {
    public BleService service;
    public final String address;

    /**
     * Holds BluetoothGatt STATE_* values and starts disconnected, the only state from which
     * connect() proceeds.
     */
    public int state = BluetoothGatt.STATE_DISCONNECTED;
    public boolean autoConnect = false;

    public Timer connectTimer;
    public Timer serviceTimer;
    /**
     * A single shared Runnable, so removeCallbacks in setState removes exactly the discovery posts
     * made earlier.
     */
    public final Runnable discoverRunnable = new DiscoverServicesTask(this);
    public Handler handler;

    public BluetoothGatt gatt;


    public DeviceConnection(BleService service, String address) {
        this.service = service;
        this.address = address;
        // Because the handler uses the main looper, discovery runs on the main thread whichever
        // thread calls setState.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static boolean checkServiceReady(DeviceConnection connection) {
        return connection.isServiceReady();
    }

    public static BleService getService(DeviceConnection connection) {
        return connection.service;
    }

    /**
     * Each call with STATE_CONNECTED posts another delayed discovery; STATE_DISCONNECTED removes
     * every pending one.
     */
    public final void setState(int state) {
        this.state = state;
        if(state == BluetoothGatt.STATE_CONNECTED){
            handler.postDelayed(discoverRunnable, 600l);
        }
        if(state == BluetoothGatt.STATE_DISCONNECTED){
            handler.removeCallbacks(discoverRunnable);
        }
    }

    public final boolean isConnected() {
        return state == BluetoothGatt.STATE_CONNECTED;
    }

    /**
     * Synchronized on this instance, so two callers cannot both pass the disconnected check at
     * once. Returns true only when a GATT object was obtained. autoConnect is stored before the
     * adapter check, so it keeps the new value even when the call fails because Bluetooth is off.
     */
    public final synchronized boolean connect(BluetoothGattCallback bluetoothGattCallback, boolean doAutoConnect) {
        if (!isServiceReady()) {
            return false;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        autoConnect = doAutoConnect;
        if (!adapter.isEnabled()) {
            Log.w("DeviceRepresent", "connect() - Bluetooth not turn on.");
            return false;
        } else if (state == BluetoothGatt.STATE_CONNECTED) {
            Log.w("DeviceRepresent", "connect() - " + address + " has connected");
            return false;
        } else if(state == BluetoothGatt.STATE_CONNECTING) {
            Log.w("DeviceRepresent", "connect() - " + address + " is connecting");
            return false;
        } else if (state != BluetoothGatt.STATE_DISCONNECTED) {
            return false;
        } else {
            if (!BluetoothAdapter.checkBluetoothAddress(this.address)) {
                Log.w("DeviceRepresent", "connect() - Invalid device address: " + this.address);
                return false;
            } else {
                BluetoothDevice remoteDevice = adapter.getRemoteDevice(this.address);
                // Below API 23, the four-argument connectGatt that takes a transport is not
                // public, so it is found and invoked by reflection. An exception is printed and
                // leaves gatt unset by this call. Both paths pass autoConnect false to the stack;
                // reconnection goes through the service's AutoConnectTask instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    try {
                        Method connect = remoteDevice.getClass().getDeclaredMethod("connectGatt",
                                Context.class, boolean.class, BluetoothGattCallback.class, int.class);
                        this.gatt = (BluetoothGatt) connect.invoke(remoteDevice,
                                this.service, false, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
                        Log.d("DeviceRepresent", "Connect with reflect method");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    this.gatt = remoteDevice.connectGatt(this.service, false, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
                    Log.d("DeviceRepresent", "Connect with level 23 API");
                }
                if (this.gatt == null) {
                    return false;
                }
                // The field is set directly. This matches what setState would do here, because
                // setState only adds work for connected and disconnected.
                this.state = BluetoothGatt.STATE_CONNECTING;
                // A timer is created only if none exists, so a timer left from an earlier attempt
                // keeps its original deadline.
                if (this.connectTimer == null) {
                    this.connectTimer = new Timer();
                    this.connectTimer.schedule(new ConnectTimeoutTask(this), this.service.connectTimeout);
                }
                return true;
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // Two connections are equal when their addresses match as exact, case-sensitive strings.
        return obj instanceof DeviceConnection ? ((DeviceConnection) obj).address.equals(this.address) : super.equals(obj);
    }

    /**
     * autoConnect is cleared first, so AutoConnectTask will not reconnect this device afterwards.
     * When connected, this only asks the stack to disconnect and leaves gatt open. Otherwise it
     * releases everything at once.
     */
    public final void disconnect() {
        autoConnect = false;
        if (isConnected()) {
            if (gatt != null) {
                gatt.disconnect();
            }
        } else {
            this.release();
        }
    }

    /**
     * The state is checked after close but before setState, so the connecting flag is cleared only
     * for a link that was mid-connect. Going through setState also removes any pending discovery
     * post.
     */
    public final void closeGatt() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        if (state == BluetoothGatt.STATE_CONNECTING && isServiceReady()) {
            service.connecting = false;
        }
        setState(BluetoothGatt.STATE_DISCONNECTED);
    }

    public final void cancelConnectTimer() {
        if (this.connectTimer != null) {
            this.connectTimer.cancel();
            this.connectTimer = null;
        }
    }

    public final void cancelServiceTimer() {
        if (this.serviceTimer != null) {
            this.serviceTimer.cancel();
            this.serviceTimer = null;
        }
    }

    /**
     * Both timers are cancelled before the GATT is closed, so neither fires for a connection that
     * has been released.
     */
    public final void release() {
        cancelConnectTimer();
        cancelServiceTimer();
        closeGatt();
    }

    public final boolean isServiceReady() {
        return service != null && service.initialized;
    }
}
