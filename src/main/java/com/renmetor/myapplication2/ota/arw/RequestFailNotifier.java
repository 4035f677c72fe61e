/*
 * Shows the request_fail string as a toast on the owning activity; DownloadCallback posts it to
 * the main looper when an OkHttp request fails.
 */
package com.renmetor.myapplication2.ota.arw;

import app.util.ToastUtil;

import com.renmetor.myapplication2.R;

public class RequestFailNotifier implements Runnable{

    public final DownloadCallback downloadCallback;

    public RequestFailNotifier(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    @Override
    public void run() {
        ToastUtil.show(downloadCallback.downloadTask.owner, R.string.request_fail);
    }
}
