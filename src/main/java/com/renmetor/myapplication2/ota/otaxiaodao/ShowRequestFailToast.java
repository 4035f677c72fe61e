/*
 * Posted to the main-thread handler after a network failure, it shows the request-failed string as
 * a toast on the download activity.
 */
package com.renmetor.myapplication2.ota.otaxiaodao;

import app.util.ToastUtil;

import com.renmetor.myapplication2.R;

public class ShowRequestFailToast implements Runnable {
    public final DownloadCallback callback;
    public ShowRequestFailToast(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ToastUtil.show(callback.task.activity, R.string.request_fail);

    }
}
