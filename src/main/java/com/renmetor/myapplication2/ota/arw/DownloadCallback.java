/*
 * Writes the HTTP response body into the activity's downloadFile, resuming at its downloadedBytes,
 * and reports through its downloadHandler. OkHttp calls it on a background thread; progress is
 * sent as what 2 at most once a second, completion as what 1, cancellation as what 3 and failure
 * as what 0. A reply that is neither 200 nor 206 restarts the whole download through
 * startDownload, and a failed request posts RequestFailNotifier to the main looper.
 */
package com.renmetor.myapplication2.ota.arw;

import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DownloadCallback implements Callback {
    // 所属的下载任务
    public final DownloadTask downloadTask;

    public DownloadCallback(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    /**
     * 处理HTTP请求失败的回调
     *
     * @param httpResponse 发起的请求
     * @param e 抛出的异常
     */
    @Override
    public void onFailure(Call httpResponse, IOException e) {
        // 在主线程中提示请求失败
        downloadTask.owner.downloadHandler.post(new RequestFailNotifier(this));
    }

    /**
     * 处理HTTP请求成功的回调
     *
     * @param httpResponse 发起的请求
     * @param httpResult   请求的结果对象，包含响应码、数据体等
     * @throws IOException 如果关闭响应数据流时发生错误
     */
    @Override
    public void onResponse(Call httpResponse, Response httpResult) throws IOException {
        // 检查响应码是否为200或206（部分内容）
        if (httpResult != null && (httpResult.code() == 200 || httpResult.code() == 206)) {
            InputStream inputStream = null;
            RandomAccessFile tempFile = null;
            // 200 is the whole file (the server ignored Range), so it is written from the start.
            if (httpResult.code() == 200) {
                ArwOtaActivity.setDownloadedBytes(downloadTask.owner, 0);
            }
            try {
                // 从响应体中获取输入流
                inputStream = httpResult.body().byteStream();
                // 创建一个随机访问文件对象，用于写入下载的数据
                tempFile = new RandomAccessFile(ArwOtaActivity.getDownloadFile(downloadTask.owner), "rw");
                // Seeking to the stored offset appends a 206 body after the bytes already on disk;
                // after a 200 the offset was reset to 0 above, so the file is overwritten from the
                // start.
                tempFile.seek(ArwOtaActivity.getDownloadedBytes(downloadTask.owner));
                // 设置每次读取的数据缓冲区大小
                byte[] bytes = new byte[2048];
                int length;
                // Progress is throttled by wall-clock time: a message goes out only when more than
                // 1000 ms have passed since the last one.
                long lastUpdateTime = System.currentTimeMillis();
                // 循环读取数据，直到读取不到数据或下载被取消
                while ((length = inputStream.read(bytes)) != -1 && !ArwOtaActivity.isCancelled()) {
                    // 将读取的数据写入到文件
                    tempFile.write(bytes, 0, length);
                    // 累加已下载的字节数
                    ArwOtaActivity.addDownloadedBytes(downloadTask.owner, length);
                    long currentTime = System.currentTimeMillis();
                    // 每隔1秒发送一次进度更新消息
                    if (currentTime - lastUpdateTime > 1000) {
                        Message msg = downloadTask.owner.downloadHandler.obtainMessage();
                        msg.what = 2; // 进度
                        msg.getData().putLong("current", ArwOtaActivity.getDownloadedBytes(downloadTask.owner));
                        downloadTask.owner.downloadHandler.sendMessage(msg);
                        lastUpdateTime = currentTime;
                    }
                }

                // 根据下载是否被取消发送最终的结果消息
                Message msg = downloadTask.owner.downloadHandler.obtainMessage();
                // The loop ends on end of stream or on the cancel flag, so the flag is read again
                // to choose the message.
                if (ArwOtaActivity.isCancelled()) {
                    msg.what = 3; // 已取消
                    inputStream.close();
                } else {
                    msg.what = 1; // 已完成
                }

                msg.getData().putLong("current", ArwOtaActivity.getDownloadedBytes(downloadTask.owner));
                // Completion is delayed by 1000 ms, so progress messages already queued are
                // handled before it.
                downloadTask.owner.downloadHandler.sendMessageDelayed(msg, 1000);
                tempFile.close();
            } catch (Exception e) {
                // 发送下载失败的消息
                if (ArwOtaActivity.getDownloadedBytes(downloadTask.owner) == 0
                        || ArwOtaActivity.getDownloadedBytes(downloadTask.owner) != ArwOtaActivity.getFileLength(downloadTask.owner)) {
                    // Failure is reported unless a nonzero offset already equals fileLength, that
                    // is, unless the file is complete.
                    Message msg = downloadTask.owner.downloadHandler.obtainMessage();
                    msg.getData().putString("error_message", "message: " + e.getMessage());
                    msg.what = 0; // 失败
                    downloadTask.owner.downloadHandler.sendMessage(msg);
                }
            } finally {
                // 关闭输入流
                if (inputStream != null) {
                    // Also runs on the normal path, where tempFile was already closed; closing a
                    // closed stream has no effect.
                    inputStream.close();
                }
                if (tempFile != null) {
                    tempFile.close();
                }
            }
        } else {
            // Other codes, such as 416 when the range starts at or past the end, rerun
            // startDownload, which recreates the file when it is already full length.
            try {
                // 如果响应码不是200或206，重新启动下载任务
                downloadTask.owner.startDownload(downloadTask.url, downloadTask.hostActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
