package com.ble.ble;

/** A GATT operation queued on the service's task thread. */
public abstract class GattTask {

    /** Runs the operation; true when the thread must wait for its GATT callback. */
    public abstract boolean execute();
}
