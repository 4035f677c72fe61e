package com.renmetor.myapplication2.ota.arw;

import android.app.Activity;

import java.util.concurrent.TimeUnit;

import x6.a0_2;
import x6.x_2;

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

        x_2 client = new x_2.b_2()
                .c(120, TimeUnit.SECONDS) // 连接超时时间设置为2分钟
                .d(120, TimeUnit.SECONDS) // 读取超时时间设置为2分钟
                .a();


        String range = String.valueOf(ArwOtaActivity.getDownloadFile(this.owner).length());
        a0_2 request = new a0_2.a_2()
                .k(this.url)
                .e("Range", "bytes=" + range + "-")

                .b(); // 构建请求对象

        // 发起异步请求
        client.a(request).j(new DownloadCallback(this));


    }
}
