package com.renmetor.myapplication2.activity;

/**
 * Calls checkBinding with the address that was captured when the dialog was built.
 */
public class PairRunnable implements Runnable {
    public final PairDialogListener listener;

    public PairRunnable(PairDialogListener listener) {
        this.listener = listener;
    }
    @Override
    public void run() {
        listener.activity.checkBinding(listener.address);
    }
}
