package com.renmetor.myapplication2.activity;

/**
 * Runs the server bind check, off the main thread, for the address captured by the listener.
 */
public class PairRunnable implements Runnable {
    private final PairClickListener listener;

    public PairRunnable(PairClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.requestBindCheck(listener.bluetoothId);
    }
}
