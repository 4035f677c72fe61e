/*
 * Sends the download request asynchronously with OkHttp, asking for the bytes from the current
 * length of downloadFile onward, and hands the reply to DownloadCallback. run returns as soon as
 * the call is queued; startDownload calls it on its own thread after settling the file.
 */
package com.renmetor.myapplication2.ota.arw;

import android.app.Activity;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class DownloadTask implements Runnable{


    public final ArwOtaActivity owner;
    public final String url;
    public final Activity hostActivity;

    public DownloadTask(ArwOtaActivity owner, String url, Activity hostActivity) {
        this.owner = owner;
        this.url = url;
        this.hostActivity = hostActivity;
    }

    @Override
    public void run() {

        // A new client per run, with 120-second connect and read timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS) // 连接超时时间设置为2分钟
                .readTimeout(120, TimeUnit.SECONDS) // 读取超时时间设置为2分钟
                .build();


        // The range start is the file length on disk, which startDownload has just made 0 or the
        // resume offset, matching downloadedBytes; a 400-byte partial file gives bytes=400-.
        String range = String.valueOf(ArwOtaActivity.getDownloadFile(this.owner).length());
        Request request = new Request.Builder()
                .url(this.url)
                .header("Range", "bytes=" + range + "-")

                .build(); // 构建请求对象

        // 发起异步请求
        client.newCall(request).enqueue(new DownloadCallback(this));


    }
}
