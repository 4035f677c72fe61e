package com.renmetor.myapplication2.activity;

/**
 * Runs the server bind check, off the main thread, for the address captured by the listener:
 * QuitActivity's requestBindCheck, or checkBinding for the dialog of QuitAgainActivity.
 */
public class PairRunnable implements Runnable {
    private final PairClickListener listener;
    public final PairDialogListener dialogListener;

    public PairRunnable(PairClickListener listener) {
        this.listener = listener;
        this.dialogListener = null;
    }

    public PairRunnable(PairDialogListener listener) {
        this.listener = null;
        this.dialogListener = listener;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.activity.requestBindCheck(listener.bluetoothId);
        } else {
            dialogListener.activity.checkBinding(dialogListener.address);
        }
    }
}
