/*
 * Handles the dialog's pair button by handing the activity and the captured address to a
 * PairRunnable on a new thread, so requestBindCheck runs off the main thread.
 */
package com.renmetor.myapplication2.activity;

import android.content.DialogInterface;

public class PairClickListener implements DialogInterface.OnClickListener {
    public final QuitActivity activity;
    public final String bluetoothId;

    public PairClickListener(QuitActivity activity, String bluetoothId) {
        this.activity = activity;
        this.bluetoothId = bluetoothId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new Thread(new PairRunnable(this)).start();
    }
}
