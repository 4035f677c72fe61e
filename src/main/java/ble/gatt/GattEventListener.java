/*
 * Base class for connection and GATT events, each keyed by device address except onNotifyState.
 * Every method has an empty body, so a subclass overrides only the events it handles.
 * ConnectTimeoutTask calls onDisconnected on each entry of the service's listeners list when a
 * non-auto-connect attempt times out.
 */
package ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

public abstract class GattEventListener {
    public void onConnecting(String address) {

    }

    public void onConnected(String address) {

    }

    public void onDisconnected(String address) {

    }

    public void onCharacteristicChanged(String address, BluetoothGattCharacteristic characteristic) {

    }

    public void onCharacteristicRead(String address, BluetoothGattCharacteristic characteristic, int status) {

    }

    public void onCharacteristicWrite(String address, BluetoothGattCharacteristic characteristic, int status) {

    }

    public void onDescriptorRead(String address, BluetoothGattDescriptor descriptor, int status) {

    }

    public void onDescriptorWrite(String address, BluetoothGattDescriptor descriptor, int status) {

    }

    public void onReadRemoteRssi(String address, int rssi, int status) {

    }

    public void onMtuChanged(String address, int mtu, int status) {

    }

    public void onConnectionError(String address, int status, int newState) {

    }

    public void onServicesDiscovered(String address) {

    }

    public void onConnectionStateChange(String address, int newState) {

    }

    /**
     * Carries no address: it reports a service and characteristic UUID pair with a success flag.
     */
    public void onNotifyState(UUID serviceUUID, UUID notifyUUID, boolean isSuccess) {

    }

    public void onReliableWrite(String address, int value, int status) {

    }

    public void onServiceChanged(String address, String name, int value, int status) {

    }

    /**
     * Delivers raw bytes with the address instead of a characteristic object.
     */
    public void onNotifyData(String address, byte[] data){

    }
}
