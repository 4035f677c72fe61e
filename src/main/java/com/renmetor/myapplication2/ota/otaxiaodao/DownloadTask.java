package com.renmetor.myapplication2.ota.otaxiaodao;

import android.app.Activity;

import java.util.concurrent.TimeUnit;

import x6.a0_2;
import x6.x_2;

public class DownloadTask implements Runnable  {
    public final xiaodaolswActivity activity;
    public final String url;
    public final Activity hostActivity;
    public DownloadTask(xiaodaolswActivity activity, String url, Activity hostActivity) {
        this.activity = activity;
        this.url = url;
        this.hostActivity = hostActivity;
    }

    @Override
    public void run() {
        //开始下载
        final x_2 client = new x_2.b_2().c(120, TimeUnit.SECONDS)
                .d(120, TimeUnit.SECONDS)
                .a();
        String downloadedBytesStr = String.valueOf(activity.getDownloadFile(activity).length());
        a0_2 request = new a0_2.a_2()
                .k(url)
                .e("Range", "bytes=" + downloadedBytesStr + "-")
                .b();

        client.a(request).j(new DownloadCallback(this));

    }
}
