/*
 * Streams the HTTP body into the activity's download file at its current byte offset. It then
 * reports progress, completion, cancellation or errors to the activity's downloadHandler. The
 * file, byte count, total length and cancel flag all live in the activity and are read and updated
 * through its static accessors, so startDownload must settle the offset before the request goes
 * out.
 */
package com.renmetor.myapplication2.ota.otaxiaodao;

import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DownloadCallback implements Callback {
    public final DownloadTask task;
    public DownloadCallback(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Runs on a network thread, so the toast is posted to the main-thread handler; no retry is
        // made here.
        task.activity.downloadHandler.post(new ShowRequestFailToast(this));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Any status but 200 or 206 restarts from startDownload, which rechecks the file size and
        // sends a fresh request.
        if (response == null
                || (response.code() != 200
                && response.code() != 206)) {
            try {
                task.activity.startDownload(task.url,task.hostActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        InputStream inputStream = null;
        RandomAccessFile randomAccessFile = null;
        // 200 is the whole file (the server ignored Range), so it is written from the start.
        if (response.code() == 200) {
            task.activity.setDownloadedBytes(task.activity, 0);
        }
        try {
            inputStream = response.body().byteStream();
            randomAccessFile = new RandomAccessFile(task.activity.getDownloadFile(task.activity), "rw");
            // A 206 reply resumes at the stored count, e.g. 40960 bytes on disk means writing from
            // position 40960; after a 200 the reset above makes it 0.
            randomAccessFile.seek(task.activity.getDownloadedBytes(task.activity));
            byte[] buff = new byte[1024 * 2];
            int rlen;
            long lastTime = System.currentTimeMillis();
            while ((rlen = inputStream.read(buff)) != -1 && !task.activity.isCancelled()) {
                randomAccessFile.write(buff, 0, rlen);
                task.activity.addDownloadedBytes(task.activity,rlen);
                // 更新进度条
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTime > 1000) { // 控制更新频率，每秒更新一次
                    Message message = task.activity.downloadHandler.obtainMessage();
                    message.what = 2; // 2 表示下载中
                    message.getData().putLong("current", task.activity.getDownloadedBytes(task.activity));
                    task.activity.downloadHandler.sendMessage(message);
                    lastTime = currentTime;
                }
            }
            Message message = task.activity.downloadHandler.obtainMessage();

            if (task.activity.isCancelled()) {
                message.what = 3; // 3 表示取消
                inputStream.close(); // 立即关闭输入流
            } else {
                message.what = 1; // 1 表示完成
            }
            message.getData().putLong("current", task.activity.getDownloadedBytes(task.activity));
            // Delayed a second so it lands after any progress message from the last loop pass;
            // what=1 leads the activity to start the BLE update.
            task.activity.downloadHandler.sendMessageDelayed(message, 1000);
            randomAccessFile.close();
        } catch (Exception e) {

            // Reported as what=0 when nothing was written or the count differs from the server
            // length; an exception after the full length is counted stays silent.
            if ( task.activity.getDownloadedBytes(task.activity) == 0 || task.activity.getDownloadedBytes(task.activity) != task.activity.getTotalLength(task.activity)) {
                Message message = task.activity.downloadHandler.obtainMessage();
                message.getData().putString("error_message", "message: " + e.getMessage());
                message.what = 0;
                task.activity.downloadHandler.sendMessage(message);
            }

        } finally {
            // Runs on every path, so both are released when reading or writing throws.
            if (inputStream != null) inputStream.close();
            if (randomAccessFile != null) randomAccessFile.close();
        }
    }
}
