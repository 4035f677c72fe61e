/*
 * Defines the intent action strings used to broadcast app-wide events. Each is the app package
 * name plus an event suffix, which keeps them apart from other apps' actions.
 */
package config;

/** Broadcast actions; the state travels as the int extra "state". */
public class AppConstants {

    /**
     * Senders and receivers match these by exact string, so changing a value breaks any sender or
     * filter still holding the old literal.
     */
    public static final String TOKEN_EXPIRED = "com.renmetor.myapplication2.TOKEN_EXPIRED";
    public static final String NO_PERMISSION = "com.renmetor.myapplication2.NO_PERMISSION";
    public static final String BLE_NOT_CONNECTED = "com.renmetor.myapplication2.BLE_NOT_CONNECTED";
    public static final String DEVICE_SWITCHED = "com.renmetor.myapplication2.DEVICE_SWITCHED";
    public static final String DEVICE_STATE_ACTION = "com.renmetor.myapplication2.DEVICE_STATE";
    public static final String LOGO_URL_BITMAP = "com.renmetor.myapplication2.LOGO_URL_BITMAP";
    public static final String LOCATION_UPDATE = "com.renmetor.myapplication2.LOCATION_UPDATE";
    public static final String LEAVE_CAR_LIST = "com.renmetor.myapplication2.LEAVE_CAR_LIST";
    public static final String RETURN_CAR_LIST = "com.renmetor.myapplication2.RETURN_CAR_LIST";
    public static final String DEVICE_BOUND = "com.renmetor.myapplication2.DEVICE_BOUND";
    public static final String ACTION_BLE_STATE = "com.renmetor.myapplication2.ACTION_BLE_STATE";
    public static final String ACTION_OTA_RESULT = "com.renmetor.myapplication2.ACTION_OTA_RESULT";
    public static final String BROADCAST_ACTION = "com.renmetor.myapplication2.BROADCAST_ACTION";
    public static final String ACTION_DECODED_DATA = "com.renmetor.myapplication2.ACTION_DECODED_DATA";
}
