/*
 * Keeps one instance per process that attaches a GattEventListener to BleProxy's BLE service and
 * relays its connection, notification and read events as broadcasts. Writes, reads and MTU
 * requests go straight to proxy.gatt, on characteristics looked up by UUID inside the upgrade
 * service. The service may not be bound yet, so getInstance retries listen on every call, and
 * callers should go through getInstance rather than the constructor.
 */
package ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

import app.ble.BleProxy;
import ble.gatt.GattEventListener;

/**
 * The firmware upgrade's BLE client. It works over the car's connected link (the BLE service
 * that BleProxy holds) without the app's frame encryption, and reports through broadcasts:
 * ACTION_STATE (int "SPORT_STATE", 2 = connected), ACTION_DATA (byte[] "data", notified
 * replies) and ACTION_DATA_READ (byte[] "data_read", read replies).
 * The upgrade service's UUIDs are hidden in this project, as BleProxy's are: writes stop there.
 */
public class OtaBleClient {

    public static final String OTA_SERVICE = "";
    public static final String OTA_COMMAND = "";
    public static final String OTA_PACKET = "";

    /**
     * Static and created lazily without locking. It holds only the application context.
     */
    public static OtaBleClient instance;
    /** The last upgrade has finished. */
    public static boolean otaFinished;

    public final String ACTION_STATE = "com.renmetor.myapplication2.ota.ACTION_STATE";
    public final String ACTION_DATA = "com.renmetor.myapplication2.ota.ACTION_DATA";
    public final String ACTION_DATA_READ = "com.renmetor.myapplication2.ota.ACTION_DATA_READ";

    public final Context context;
    public final BleProxy proxy;
    /**
     * Guards against adding the listener twice. Nothing here removes the listener or resets the
     * flag.
     */
    public boolean listening;

    /**
     * Each callback forwards the characteristic's raw value unchanged, and a disconnect reports
     * state 0.
     */
    public final GattEventListener listener = new GattEventListener() {
        @Override
        public void onConnected(String address) {
            context.sendBroadcast(new Intent(ACTION_STATE).putExtra("SPORT_STATE", 2));
        }

        @Override
        public void onDisconnected(String address) {
            context.sendBroadcast(new Intent(ACTION_STATE).putExtra("SPORT_STATE", 0));
        }

        @Override
        public void onCharacteristicChanged(String address, BluetoothGattCharacteristic characteristic) {
            context.sendBroadcast(new Intent(ACTION_DATA).putExtra("data", characteristic.getValue()));
        }

        @Override
        public void onCharacteristicRead(String address, BluetoothGattCharacteristic characteristic, int status) {
            context.sendBroadcast(new Intent(ACTION_DATA_READ).putExtra("data_read", characteristic.getValue()));
        }
    };

    public OtaBleClient(Context context) {
        // Uses the application context because this shared object outlives any activity that asked
        // for it.
        this.context = context.getApplicationContext();
        proxy = BleProxy.getInstance(this.context);
    }

    public static OtaBleClient getInstance(Context context) {
        if (instance == null) {
            instance = new OtaBleClient(context);
        }
        // Runs on every lookup, so a service bound after the first call still gets the listener.
        instance.listen();
        return instance;
    }

    /** Joins the BLE service's listeners once the service is bound. */
    public void listen() {
        if (!listening && proxy.bleService != null) {
            proxy.bleService.listeners.add(listener);
            listening = true;
        }
    }

    /**
     * Returns null when there is no GATT link, no upgrade service or no such characteristic. A
     * UUID string that fails to parse is logged and treated the same way.
     */
    public BluetoothGattCharacteristic characteristic(String uuid) {
        BluetoothGatt gatt = proxy.gatt;
        if (gatt == null) {
            return null;
        }
        try {
            BluetoothGattService service = gatt.getService(UUID.fromString(OTA_SERVICE));
            return service == null ? null : service.getCharacteristic(UUID.fromString(uuid));
        } catch (IllegalArgumentException e) {
            Log.e("OtaBleClient", "upgrade UUID hidden");
            return null;
        }
    }

    /**
     * Returns false when the characteristic can't be found. Otherwise it returns
     * writeCharacteristic's result, which only tells whether the write started; no write callback
     * is relayed here.
     */
    public boolean write(String uuid, byte[] data, boolean withResponse) {
        BluetoothGattCharacteristic characteristic = characteristic(uuid);
        if (characteristic == null) {
            return false;
        }
        characteristic.setValue(data);
        // Without response suits bulk packets, while the default type waits for the device to
        // acknowledge each write.
        characteristic.setWriteType(withResponse ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        return proxy.gatt.writeCharacteristic(characteristic);
    }

    /** A command frame. */
    public boolean send(byte[] data, boolean withResponse) {
        return write(OTA_COMMAND, data, withResponse);
    }

    /** A firmware data packet. */
    public boolean writePacket(byte[] data, boolean withResponse) {
        return write(OTA_PACKET, data, withResponse);
    }

    /** Reads the command characteristic; the reply comes as ACTION_DATA_READ. */
    public boolean readData() {
        BluetoothGattCharacteristic characteristic = characteristic(OTA_COMMAND);
        // True only means the read started. The value arrives later through onCharacteristicRead
        // as ACTION_DATA_READ.
        return characteristic != null && proxy.gatt.readCharacteristic(characteristic);
    }

    public boolean setMtu(int mtu) {
        // The negotiated size comes back in a GATT callback that this client's listener does not
        // relay.
        return proxy.gatt != null && proxy.gatt.requestMtu(mtu);
    }

    public void disconnect() {
        // Goes through BleProxy, so it ends the same link the rest of the app uses.
        proxy.disconnect();
    }
}
