/*
 * Positive-button handler for the pairing dialog: it keeps the screen and the chosen device
 * address, and on each click starts a new thread running a PairRunnable built from itself.
 */
package com.renmetor.myapplication2.activity;

import android.content.DialogInterface;

public class PairDialogListener implements DialogInterface.OnClickListener {
    public final QuitAgainActivity activity;
    public final String address;

    public PairDialogListener(QuitAgainActivity activity, String address) {
        this.activity = activity;
        this.address = address;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new Thread( new PairRunnable(this)).start();
    }
}
