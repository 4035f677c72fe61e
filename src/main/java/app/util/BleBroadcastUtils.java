/*
 * Gathers the BLE link's process-wide flags and settings as mutable statics. It also has helpers
 * for the private "config" SharedPreferences file and helpers that send broadcast Intents carrying
 * a state, raw bytes, or a characteristic's UUID and value. The statics are plain fields with no
 * locking, read and written by whichever thread reaches them.
 */
package app.util;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import app.hex.HexUtil;

/**
 * Shared preferences and the BLE link's flags and broadcasts.
 */
public class BleBroadcastUtils {

    /** The BLE link is up and commands can be sent. */
    public static boolean isSending;
    /** Bluetooth is ready and the pairing screens may scan. */
    public static boolean isReceiving;
    /** True while pairing: frames use the fixed key instead of the learned one. */
    public static boolean isNotifyEnabled;
    public static boolean isDiscovering;
    public static boolean isLog;
    public static boolean isAutoConnect;
    public static boolean isAutoReconnect;
    public static boolean isConnect;
    /** The learned key MAC. */
    public static String lastAddress = "";
    /** Pause (ms) before a command that waits for the link. */
    public static long scanInterval = 500;
    /** Time (ms) after which the wait flag is cleared. */
    public static long connectTimeout = 1000;

    public static SharedPreferences prefs(Context context) {
        // Every preference helper opens this one private file, so keys from all callers share a
        // single namespace.
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** The stored text, "" when there is none. */
    public static String getStringPref(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putStringPref(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getIntPref(Context context, String key) {
        // A missing key reads as 0, which can't be told apart from a stored 0.
        return prefs(context).getInt(key, 0);
    }

    public static void putIntPref(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void broadcastState(String action, int state, Context context) {
        // Receivers read the int under "state". The byte helpers below put their payload under
        // "data".
        context.sendBroadcast(new Intent(action).putExtra("state", state));
    }

    public static void broadcastData(String action, byte[] data, Context context) {
        context.sendBroadcast(new Intent(action).putExtra("data", data));
    }

    public static void broadcastDecodedData(String action, BluetoothGattCharacteristic characteristic, Context context) {
        // Copies the characteristic's UUID string and current value into the Intent.
        // broadcastCharacteristic adds the device address as well.
        context.sendBroadcast(new Intent(action).putExtra("uuid", characteristic.getUuid().toString())
                .putExtra("data", characteristic.getValue()));
    }

    public static void broadcastCharacteristic(String address, String action, BluetoothGattCharacteristic characteristic, Context context) {
        context.sendBroadcast(new Intent(action).putExtra("address", address)
                .putExtra("uuid", characteristic.getUuid().toString())
                .putExtra("data", characteristic.getValue()));
    }

    public static void logHex(String tag, String label, byte[] data) {
        // Logged at info level. A null array appears as an empty string after the label.
        Log.i(tag, label + " " + HexUtil.toHexString(data));
    }
}
