/*
 * Starts or removes pairing with a Bluetooth device: it looks up a public method with no arguments
 * by name on the given class through reflection and calls it on the device.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BluetoothBondHelper {
    /**
     * 发起配对的api
     */
    public static boolean createBond(Class btClass,BluetoothDevice device) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method createBondMethod =  btClass.getMethod("createBond");
        // The result is unboxed to boolean. Lookup and call failures reach the caller as the
        // declared exceptions.
        return (boolean) createBondMethod.invoke(device);
    }

    /**
     * 解除配対的api
     */
    public static boolean removeBond(Class btClass,BluetoothDevice device) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method removeBondMethod =  btClass.getMethod("removeBond");
        return (boolean) removeBondMethod.invoke(device);
    }
}
