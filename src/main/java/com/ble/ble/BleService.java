/*
 * Keeps one DeviceConnection per device address and passes every BluetoothGatt callback for those
 * connections to the registered GattEventListeners. Each loop walks a copy of the listener list,
 * so a listener can add or remove listeners during the call. Callers must run initialize() after
 * binding. It fetches the adapter, starts the GattTaskThread that runs queued GattTasks such as
 * setNotification's, and registers the state receiver; onDestroy undoes this only if it ran. The
 * connecting and waitingForResponse flags are cleared whenever a link drops or everything is
 * released. A device marked autoConnect is closed when it drops and retried later by an
 * AutoConnectTask on a Timer.
 */
package com.ble.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;

import ble.gatt.AutoConnectTask;
import ble.gatt.BluetoothStateReceiver;
import ble.gatt.DeviceConnection;
import ble.gatt.GattEventListener;
import ble.gatt.GattTaskThread;

/**
 * The bound BLE service: one DeviceConnection per address, the GATT callback that drives them and
 * reports to the listeners, a task thread for queued GATT operations, and a timer that reconnects
 * devices marked autoConnect.
 */
public class BleService extends Service {

    /**
     * Descriptor UUID that setNotification looks up on the characteristic and writes the
     * notification on or off value to. A characteristic without it makes the queued task return
     * false.
     */
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** The listeners that get the GATT events. */
    public final List<GattEventListener> listeners = new ArrayList<>();
    /** Connect timeout (ms). */
    public long connectTimeout = 10000;
    /** A connect is in progress. */
    public boolean connecting;
    /** Set by initialize(). */
    public boolean initialized;
    /** A queued GATT task waits for its callback. */
    public boolean waitingForResponse;
    /** Connections kept at most. */
    public int maxConnections = 1;
    /** Set by G; nothing reads it yet. */
    public boolean g;

    /**
     * Null until initialize() runs; getAdapter hands it to helpers that only hold the service.
     */
    public BluetoothAdapter adapter;
    /**
     * Keyed by the address from BluetoothDevice.getAddress(). Entries leave the map only when
     * connect evicts all of them; releaseConnection and releaseAll close links but keep the
     * entries and their autoConnect flags.
     */
    public final Map<String, DeviceConnection> connections = new HashMap<>();
    /**
     * Last signal strength per address, filled by onReadRemoteRssi; getRssi only reads this cache.
     */
    public final Map<String, Integer> rssi = new HashMap<>();
    /**
     * Null when no reconnect is pending; scheduleAutoConnect cancels the old timer before setting
     * a new one, so at most one AutoConnectTask waits at a time.
     */
    public Timer autoConnectTimer;
    /**
     * Created in initialize() and replaced by restartTaskThread; setNotification posts its tasks
     * to this thread's handler.
     */
    public GattTaskThread taskThread;
    /**
     * Registered twice in initialize(): with the system for adapter state changes and with
     * LocalBroadcastManager for the cancel action. onDestroy therefore unregisters it from both.
     */
    public final BluetoothStateReceiver stateReceiver = new BluetoothStateReceiver(this);

    /**
     * Handed out by onBind. getService adds the caller's listener once, ignoring a listener
     * already present, and returns the service object itself, which only works for clients in the
     * same process.
     */
    public class LocalBinder extends Binder {
        public BleService getService(GattEventListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            return BleService.this;
        }
    }

    /**
     * Passed to every DeviceConnection.connect. Android delivers these callbacks on a Binder
     * thread, not the main thread.
     */
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            DeviceConnection connection = connections.get(address);
            // Callbacks for an address no longer in the map, for example after connect evicted it,
            // are ignored.
            if (connection == null) {
                return;
            }
            connection.setState(newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The link is up, so the connect timeout must not fire.
                connection.cancelConnectTimer();
                connecting = false;
                for (GattEventListener listener : new ArrayList<>(listeners)) {
                    listener.onConnected(address);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A drop ends any connect attempt and any queued task still waiting, since that
                // task's callback will not come over this link.
                connecting = false;
                waitingForResponse = false;
                for (GattEventListener listener : new ArrayList<>(listeners)) {
                    // Any status other than GATT_SUCCESS is reported as onConnectionError with the
                    // status and new state; a drop with GATT_SUCCESS is reported as
                    // onDisconnected.
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        listener.onConnectionError(address, status, newState);
                    } else {
                        listener.onDisconnected(address);
                    }
                }
                // An auto-connect device has its connection released and a reconnect scheduled
                // 4000 ms later. Its entry stays in the map with autoConnect still set, which is
                // what countAutoConnect counts.
                if (connection.autoConnect) {
                    connection.release();
                    scheduleAutoConnect(4000);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The status is not checked, so listeners hear of discovery whatever its result. The
            // catch sits inside the loop, so an exception from one listener does not stop the
            // others.
            for (GattEventListener listener : new ArrayList<>(listeners)) {
                try {
                    listener.onServicesDiscovered(gatt.getDevice().getAddress());
                } catch (IllegalArgumentException e) {
                    // The app's service UUIDs are hidden (blank) in this project: setup stops here.
                    Log.e("BleService", "onServicesDiscovered: " + e);
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Read, write and descriptor-write callbacks each clear the flag, ending the wait that
            // began when a task's execute() returned true.
            waitingForResponse = false;
            for (GattEventListener listener : new ArrayList<>(listeners)) {
                listener.onCharacteristicRead(gatt.getDevice().getAddress(), characteristic, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            waitingForResponse = false;
            for (GattEventListener listener : new ArrayList<>(listeners)) {
                listener.onCharacteristicWrite(gatt.getDevice().getAddress(), characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications do not touch waitingForResponse, because they are not answers to a
            // queued task.
            for (GattEventListener listener : new ArrayList<>(listeners)) {
                listener.onCharacteristicChanged(gatt.getDevice().getAddress(), characteristic);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            waitingForResponse = false;
            // Each listener first gets the raw descriptor result, then onNotifyState with the
            // service and characteristic UUIDs. Its flag is true only for GATT_SUCCESS, whether
            // notifications were being turned on or off.
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            for (GattEventListener listener : new ArrayList<>(listeners)) {
                listener.onDescriptorWrite(gatt.getDevice().getAddress(), descriptor, status);
                listener.onNotifyState(characteristic.getService().getUuid(), characteristic.getUuid(), status == BluetoothGatt.GATT_SUCCESS);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int value, int status) {
            // Cached before the listeners run, so a listener that calls getRssi already sees the
            // new value.
            rssi.put(gatt.getDevice().getAddress(), value);
            for (GattEventListener listener : new ArrayList<>(listeners)) {
                listener.onReadRemoteRssi(gatt.getDevice().getAddress(), value, status);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder, but every one of them returns this same service.
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only undoes what initialize() did; unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        if (initialized) {
            releaseAll(this);
            taskThread.quit();
            unregisterReceiver(stateReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
            initialized = false;
        }
    }

    /** Initialises the service once: adapter, task thread and the Bluetooth state receivers. */
    public boolean initialize() {
        // Later calls change nothing and return true.
        if (!initialized) {
            adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
            taskThread = new GattTaskThread(this);
            taskThread.start();
            registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            // The cancel action arrives only through LocalBroadcastManager, so it needs its own
            // registration beside the system one.
            LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, new IntentFilter("com.ble.ble.GattTaskHandler.ACTION_CANCELED"));
            initialized = true;
        }
        return initialized;
    }

    public void G(boolean enable) {
        g = enable;
    }

    public void setMaxConnections(int max) {
        maxConnections = max;
    }

    public void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    /** Connects to the address; a new address beyond maxConnections releases the others. */
    public boolean connect(String address, boolean autoConnect) {
        DeviceConnection connection;
        // Lookup, eviction and insert happen under one lock, so two connects at once cannot both
        // add past maxConnections.
        synchronized (connections) {
            connection = connections.get(address);
            if (connection == null) {
                // Eviction is all or nothing. With maxConnections 1 and device A held, connecting
                // B disconnects and releases A, clears the map, then adds B. An address already in
                // the map never evicts anything.
                if (connections.size() >= maxConnections) {
                    for (DeviceConnection other : connections.values()) {
                        other.disconnect();
                        other.release();
                    }
                    connections.clear();
                }
                connection = new DeviceConnection(this, address);
                connections.put(address, connection);
            }
        }
        // Set for every attempt, including a reconnect of an existing entry.
        connecting = true;
        boolean started = connection.connect(gattCallback, autoConnect);
        // When the attempt did not start and the device is not already linked, no state callback
        // will clear the flag, so it is cleared here.
        if (!started && !connection.isConnected()) {
            connecting = false;
        }
        return started;
    }

    public BluetoothGatt getGatt(String address) {
        DeviceConnection connection = connections.get(address);
        return connection == null ? null : connection.gatt;
    }

    /** Turns notification of the characteristic on or off, locally and in its client config. */
    public boolean setNotification(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final boolean enable) {
        // Returns false without queuing when an argument is null or the task thread has no handler
        // yet. True only means the task was queued; the outcome comes later through
        // onDescriptorWrite and onNotifyState.
        if (gatt == null || characteristic == null || taskThread.handler == null) {
            return false;
        }
        taskThread.handler.obtainMessage(0, new GattTask() {
            @Override
            public boolean execute() {
                // This only routes notifications locally; the device starts sending them once the
                // descriptor write below succeeds.
                gatt.setCharacteristicNotification(characteristic, enable);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
                if (descriptor == null) {
                    // False tells the task thread there is no callback to wait for.
                    return false;
                }
                descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                // The write's own result is returned, so a write that fails to start is not waited
                // on.
                return gatt.writeDescriptor(descriptor);
            }
        }).sendToTarget();
        return true;
    }

    /** Sets whether the device is reconnected after a drop. */
    public boolean setAutoConnect(String address, boolean autoConnect) {
        DeviceConnection connection = connections.get(address);
        if (connection == null) {
            return false;
        }
        // Only affects devices already in the map; the flag is read at the next drop and by
        // countAutoConnect.
        connection.autoConnect = autoConnect;
        return true;
    }

    public void disconnect(String address) {
        DeviceConnection connection = connections.get(address);
        if (connection != null) {
            // The entry stays in the map; if autoConnect is set, the drop callback will schedule a
            // reconnect.
            connection.disconnect();
        }
    }

    /** Closes the connection to a device that has dropped. */
    public boolean releaseConnection(String address) {
        DeviceConnection connection = connections.get(address);
        // Refuses while the device is connected, so only a dropped link is closed here; the entry
        // itself stays in the map.
        if (connection == null || connection.isConnected()) {
            return false;
        }
        connection.release();
        return true;
    }

    /** The device's last read signal strength (0 until read). */
    public int getRssi(String address) {
        BluetoothGatt gatt = getGatt(address);
        if (gatt != null) {
            // Only starts a read. Its value arrives later in onReadRemoteRssi, so this call
            // returns the value cached by an earlier read.
            gatt.readRemoteRssi();
        }
        Integer value = rssi.get(address);
        return value == null ? 0 : value;
    }

    /** Runs AutoConnectTask after the delay. */
    public void scheduleAutoConnect(long delay) {
        // Cancelling first means a second drop within the delay restarts the wait instead of
        // adding a second task. A cancelled Timer cannot schedule again, so a new one is made.
        cancelAutoConnect(this);
        autoConnectTimer = new Timer();
        autoConnectTimer.schedule(new AutoConnectTask(this), delay);
    }

    public static BluetoothAdapter getAdapter(BleService service) {
        return service.adapter;
    }

    /** Nothing is left to reconnect. */
    public static boolean hasNothingToReconnect(BleService service) {
        return countAutoConnect(service) == 0;
    }

    public static void cancelAutoConnect(BleService service) {
        // Does nothing when no reconnect is pending; nulling the field makes later calls skip too.
        if (service.autoConnectTimer != null) {
            service.autoConnectTimer.cancel();
            service.autoConnectTimer = null;
        }
    }

    public static Map<String, DeviceConnection> getConnections(BleService service) {
        // Returns the map itself, not a copy; code that walks it can lock on it as connect does.
        return service.connections;
    }

    /** The devices marked for reconnection. */
    public static int countAutoConnect(BleService service) {
        int count = 0;
        // Counts every entry with autoConnect set, whether it is connected or not.
        synchronized (service.connections) {
            for (DeviceConnection connection : service.connections.values()) {
                if (connection.autoConnect) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Bluetooth is turning off: every connection and the reconnect timer stop. */
    public static void releaseAll(BleService service) {
        // The timer is cancelled first so an AutoConnectTask cannot start while the links are
        // being closed.
        cancelAutoConnect(service);
        synchronized (service.connections) {
            for (DeviceConnection connection : service.connections.values()) {
                // Connections are closed but kept in the map with their autoConnect flags.
                connection.release();
            }
        }
        service.connecting = false;
        service.waitingForResponse = false;
    }

    /** The task thread stopped: a new one takes over. */
    public static void restartTaskThread(BleService service) {
        Log.w("BleService", "restart task thread");
        // Cleared so the new thread does not start out waiting for an answer to the old thread's
        // task.
        service.waitingForResponse = false;
        service.taskThread = new GattTaskThread(service);
        service.taskThread.start();
    }
}
