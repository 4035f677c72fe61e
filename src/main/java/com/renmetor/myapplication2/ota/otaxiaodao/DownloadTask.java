/*
 * Sends a ranged GET for the firmware URL on a new OkHttp client with 120-second connect and read
 * timeouts, and hands the reply to DownloadCallback. enqueue returns at once and the reply arrives
 * on a client thread.
 */
package com.renmetor.myapplication2.ota.otaxiaodao;

import android.app.Activity;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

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
        final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        // The range starts at the file's current length: 8192 bytes on disk gives bytes=8192-, an
        // empty file bytes=0-.
        String downloadedBytesStr = String.valueOf(activity.getDownloadFile(activity).length());
        Request request = new Request.Builder()
                .url(url)
                .header("Range", "bytes=" + downloadedBytesStr + "-")
                .build();

        client.newCall(request).enqueue(new DownloadCallback(this));

    }
}
