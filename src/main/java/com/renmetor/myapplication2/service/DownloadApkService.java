/*
 * Downloads one file over HTTP into app storage, resumes from the bytes already on disk, and shows
 * progress in a custom foreground notification. download() writes the body on an OkHttp worker
 * thread and reports back only through the main-looper Handler with message codes 2 (progress), 1
 * (finished), 3 (paused) and 0 (error). The Handler turns these codes into notification updates,
 * toasts and an "INSTALL" broadcast. The state is held in static fields shared by the service, the
 * OkHttp callback and DownloadApkReceiver. createIntent must run first so appContext is set, and
 * onCreate must build the notification and Handler before onStartCommand uses them.
 */
package com.renmetor.myapplication2.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import app.util.ToastUtil;

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.activity.AboutActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载器
 */

public class DownloadApkService extends Service {
    /**
     * Expected total size in bytes, taken from the start intent; it is the divisor in every
     * percent calculation and the limit that decides whether a file on disk is resumed.
     */
    public static long fileLength;
    /**
     * Bytes already written, which is also the offset used for the Range header and the file seek;
     * the worker thread updates it through addDownloadedLength.
     */
    public static long downloadedLength;
    /**
     * Created in initHandler on the main looper, so the worker thread posts toasts and
     * notification changes through it instead of touching them directly.
     */
    public static Handler handler;
    public static String savePath;
    public static File downloadFile;
    public static String downloadUrl;
    /**
     * Flipped by DownloadApkReceiver and read by the copy loop between reads; true makes the loop
     * stop and report code 3.
     */
    public static boolean paused = false;
    public NotificationManager notificationManager;
    public static Notification notification;
    public static Context appContext;

    public static long getFileLength() {
        return fileLength;
    }

    /**
     * Static bridge so code without an instance can reach updateNotification on the running
     * service.
     */
    public static void notifyProgress(DownloadApkService downloadApkService, int percent, String message) {
        downloadApkService.updateNotification(percent, message);
    }

    public static String getSavePath() {
        return savePath;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static File getDownloadFile() {
        return downloadFile;
    }

    public static long getDownloadedLength() {
        return downloadedLength;
    }

    /**
     * Returns the new running total, e.g. 4096 plus a 2048-byte chunk gives 6144.
     */
    public static long addDownloadedLength(long length) {
        downloadedLength += length;
        return downloadedLength;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static boolean setPaused(boolean paused) {
        DownloadApkService.paused = paused;
        return paused;
    }

    public static String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * Used by DownloadApkReceiver to resume; download() takes the real offset from the file on
     * disk.
     */
    public static void startDownload(String downloadUrl, String savePath, long downloadedLength) {
        download(downloadUrl, savePath, downloadedLength);
    }

    /**
     * Stores the caller's context statically because the Handler and OkHttp callback use it later
     * for toasts and broadcasts; the length goes in as an int and is read back with getIntExtra.
     */
    public static Intent createIntent(Context context, String url, int fileLength) {
        appContext = context;
        Intent intent = new Intent(context, DownloadApkService.class);
        intent.putExtra("download_url", url);
        intent.putExtra("download_file_length", fileLength);
        return intent;
    }

    public static void download(String downloadUrl, String savePath, long downloadedLength) {
        // Picks the starting offset: a file shorter than fileLength is kept and resumed (3000
        // bytes on disk of 10000 gives offset 3000), while a file of full or greater size, or any
        // file when fileLength is 0, is emptied so the download restarts at 0.
        File file = downloadFile = new File(savePath);
        try {
            if (file.exists()) {
                if (downloadFile.length() < fileLength) {
                    DownloadApkService.downloadedLength = downloadFile.length();
                } else {
                    downloadFile.delete();
                    downloadFile.createNewFile();
                    DownloadApkService.downloadedLength = 0;
                }
            } else {
                downloadFile.createNewFile();
                DownloadApkService.downloadedLength = 0;
            }
        } catch (IOException e) {
            // On a create failure the error is only printed and the request still goes out.
            e.printStackTrace();
        }
        // Long connect and read timeouts of 120 seconds, so slow links do not fail the call early.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        // Resume from the bytes already on disk
        Request request = new Request.Builder()
                .url(downloadUrl)
                .addHeader("Range", "bytes=" + DownloadApkService.downloadedLength + "-")
                .build();
        // enqueue runs the callbacks on an OkHttp thread, so both callbacks reach the UI only
        // through getHandler().
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only shows a toast and sends no code-0 message, so the file on
                // disk is kept and the notification stays as it was.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(appContext, R.string.request_fail);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status other than 200 or 206 ends the callback silently, with no message
                // sent to the Handler.
                if (response == null || (response.code() != 200 && response.code() != 206)) return;
                // 200 is the whole file (the server ignored Range), so it is written from the start.
                if (response.code() == 200) {
                    DownloadApkService.downloadedLength = 0;
                }
                InputStream is = null;
                try {
                    is = response.body().byteStream();
                    // "rw" opens the existing file without truncating it, and the seek places new
                    // bytes right after the resumed ones; with offset 4096 writing starts at byte
                    // 4096.
                    RandomAccessFile randomAccessFile = new RandomAccessFile(getDownloadFile(), "rw");
                    randomAccessFile.seek(getDownloadedLength());
                    byte[] b = new byte[2048];
                    int len;
                    long oldTime = System.currentTimeMillis();
                    while ((len = is.read(b)) != -1) {
                        // The pause flag is checked after a read but before the write, so the
                        // chunk just read is dropped and not counted; the next Range request asks
                        // for those bytes again.
                        if (isPaused()) break;
                        randomAccessFile.write(b, 0, len);
                        addDownloadedLength(len);
                        long newTime = System.currentTimeMillis();
                        // Progress messages are limited to about one per second, so a fast stream
                        // does not flood the main thread with notification updates.
                        if (newTime - oldTime > 1000) {
                            Message process = getHandler().obtainMessage();
                            process.what = 2;
                            Bundle data = process.getData();
                            data.putLong("current", getDownloadedLength());
                            getHandler().sendMessage(process);
                            oldTime = newTime;
                        }
                    }
                    // Code 3 marks a pause and code 1 a stream that ended normally; both carry the
                    // final byte count under "current".
                    Message finish = getHandler().obtainMessage();
                    if (isPaused()) {
                        finish.what = 3;
                        is.close();
                    } else {
                        finish.what = 1;
                    }
                    Bundle data = finish.getData();
                    data.putLong("current", getDownloadedLength());
                    // The final message is delivered one second later.
                    getHandler().sendMessageDelayed(finish, 1000);
                    randomAccessFile.close();
                } catch (Exception e) {
                    // When every expected byte is already written, an exception is ignored and no
                    // error is reported.
                    if (getDownloadedLength() != 0 && getDownloadedLength() == getFileLength()) return;
                    Message error = getHandler().obtainMessage();
                    Bundle data = error.getData();
                    // Code 0 carries the exception text, which the Handler shows as a toast.
                    data.putString("error_message", "message: " + e.getMessage());
                    error.what = 0;
                    getHandler().sendMessage(error);
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            }
        });
    }

    public final void createNotification() {
        // Builds the first notification around the custom layout; updateNotification later reuses
        // this RemoteViews from notification.contentView.
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layout_download_notification);
        Intent intent = new Intent(this, DownloadApkReceiver.class).setAction("pause");
        // The pause button sends a "pause" broadcast to DownloadApkReceiver with request code 100,
        // and FLAG_UPDATE_CURRENT refreshes any earlier intent under that code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.iv_pause, pendingIntent);
        Intent downloadIntent = new Intent(this, AboutActivity.class);
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        // Tapping the notification body opens AboutActivity.
        PendingIntent downloadPendingIntent = PendingIntent.getActivity(this, 0, downloadIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(downloadPendingIntent);
        builder.setWhen(System.currentTimeMillis());
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        notification = builder.build();
        notification.contentView = remoteViews;
    }

    /**
     * Chooses the app-specific external files folder when external storage is mounted and the
     * internal files folder otherwise, always ending in "/download/" so a file name can be
     * appended directly.
     */
    public final void initSavePath() {
        if (isExternalStorageMounted()) {
            try {
                savePath = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/download/";
            } catch (NullPointerException e) {
                e.getStackTrace();
            }
        } else {
            savePath = getApplicationContext().getFilesDir().getAbsolutePath() + "/download/";
        }
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public final void initHandler() {
        // Bound to the main looper, so every notification, toast and broadcast in handleMessage
        // runs on the UI thread.
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
                if (what == 2 || what == 1) {
                    Bundle b = msg.getData();
                    long current = b.getLong("current");
                    long length = getFileLength();
                    // Multiplying before dividing keeps integer precision: 5,242,880 of 10,485,760
                    // bytes gives 524,288,000 / 10,485,760 = 50. fileLength must be non-zero here,
                    // as long division by zero throws.
                    long currentLen = current * 100;
                    int percent = (int) (currentLen / length);
                    if (msg.what == 1) {
                        notifyProgress(DownloadApkService.this, percent, getString(R.string.download_completed));
                        // getSavePath() is the full file path set in onStartCommand, so this
                        // checks that the downloaded file exists before asking for installation.
                        File file = new File(getSavePath());
                        if (file.exists()) {
                            // The "INSTALL" broadcast passes the file path and expected length to
                            // whichever receiver handles installation, and then the service stops
                            // itself.
                            Intent intent = new Intent();
                            intent.setAction("INSTALL");
                            intent.putExtra("file", savePath);
                            intent.putExtra("mFileLength", getFileLength());
                            appContext.sendBroadcast(intent);
                            ToastUtil.show(appContext, R.string.download_completed);
                            stopSelf();
                        }
                    } else {
                        notifyProgress(DownloadApkService.this, percent, getString(R.string.downloading));
                    }
                } else {
                    Bundle data = msg.getData();
                    if (msg.what == 0) {
                        String errorMsg = data.getString("error_message");
                        ToastUtil.show(appContext, errorMsg);
                        // The partial file is deleted on error, so the next start finds no file
                        // and downloads from byte 0.
                        File file = new File(getSavePath());
                        if (file.exists()) {
                            file.delete();
                        }
                        notifyProgress(DownloadApkService.this, 0, getString(R.string.download_fail));
                        ToastUtil.show(appContext, R.string.download_fail);
                    } else {
                        // The remaining code is 3 (paused), which shows the percent reached
                        // together with the pause text.
                        long l = data.getLong("current");
                        long currentLen = l * 100;
                        int m = (int) (currentLen / getFileLength());
                        notifyProgress(DownloadApkService.this, m, getString(R.string.pause));
                    }
                }
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The order matters: onStartCommand calls updateNotification, which needs notification,
        // and download, which needs handler and savePath.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        createNotification();
        initSavePath();
        initHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            downloadUrl = intent.getStringExtra("download_url");
            // The length is read as an int with default 0, matching the int that createIntent puts
            // in.
            fileLength = intent.getIntExtra("download_file_length", 0);
            // The file name is the last path segment of the URL, e.g. ".../files/app.apk" gives
            // "app.apk".
            String[] s = downloadUrl.split("/");
            // The folder is set again, so a second start does not append to the last file's path.
            initSavePath();
            savePath = savePath + s[s.length - 1];
            // This call reaches startForeground on Android O and later before the download is
            // enqueued.
            updateNotification(0, getString(R.string.downloading));
            download(downloadUrl, savePath, fileLength);
            startForeground(120, notification);
        }
        // The return value is whatever the base Service returns and is not chosen here.
        return super.onStartCommand(intent, flags, startId);
    }

    public final boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Handles the notification's pause button: each broadcast toggles the shared flag. Pausing
     * lets the running loop stop by itself, and resuming calls download() again, which reads the
     * offset from the file's current length.
     */
    public static class DownloadApkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("pause")) {
                boolean isPaused = isPaused();
                isPaused = !isPaused;
                setPaused(isPaused);
                if (!isPaused()) {
                    startDownload(getDownloadUrl(), getSavePath(), getFileLength());
                }
            }
        }
    }

    /**
     * Writes time, status, percent and size into the shared RemoteViews. On Android O and later it
     * rebuilds the notification on channel "nyd001" and calls startForeground with id 1. On older
     * versions it mutates the existing notification and posts it with id 120.
     */
    public final void updateNotification(int percent, String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            RemoteViews contentView = notification.contentView;
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            Date date = new Date(System.currentTimeMillis());
            contentView.setTextViewText(R.id.tv_time, dateFormat.format(date));
            contentView.setTextViewText(R.id.tv_download_status, message);
            contentView.setProgressBar(R.id.pb_current_progress, 100, percent, false);
            // When paused the button shows the continue icon, and otherwise the pause icon, so the
            // same button both pauses and resumes.
            if (paused) {
                notification.contentView.setImageViewResource(R.id.iv_pause, R.mipmap.ic_continue);
            } else {
                notification.contentView.setImageViewResource(R.id.iv_pause, R.mipmap.ic_pause);
            }
            contentView.setTextViewText(R.id.tv_current_progress, String.valueOf(percent) + "%");
            double length = (double) getFileLength();
            double m = length / 1024 / 1024;
            // Size is shown in mebibytes with one decimal: 10,485,760 bytes / 1024 / 1024 = 10.0
            // and shows "10.0M"; the ".0" pattern has no leading zero, so 0.5 shows ".5M".
            DecimalFormat decimalFormat = new DecimalFormat(".0");
            contentView.setTextViewText(R.id.tv_file_length, decimalFormat.format(m) + "M");
            NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel with an id that already exists does not make a second one, so
            // calling this on every update is allowed.
            NotificationChannel channel = new NotificationChannel("nyd001", "示例应用", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
            Intent intent = new Intent(this, AboutActivity.class);
            Notification.Builder builder = new Notification.Builder(getApplicationContext(), "nyd001");
            PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pi);
            builder.setWhen(System.currentTimeMillis());
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
            builder.setSmallIcon(R.mipmap.ic_launcher);
            // Alerts only on the first post, so the frequent progress updates do not sound again
            // each time.
            builder.setOnlyAlertOnce(true);
            notification = builder.build();
            // The same RemoteViews serves both the collapsed and the expanded view.
            notification.bigContentView = contentView;
            notification.contentView = contentView;
            startForeground(1, notification);
        } else {
            RemoteViews contentView = notification.contentView;
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            Date date = new Date(System.currentTimeMillis());
            contentView.setTextViewText(R.id.tv_time, dateFormat.format(date));
            contentView.setTextViewText(R.id.tv_download_status, message);
            contentView.setProgressBar(R.id.pb_current_progress, 100, percent, false);
            if (paused) {
                notification.contentView.setImageViewResource(R.id.iv_pause, R.mipmap.ic_continue);
            } else {
                notification.contentView.setImageViewResource(R.id.iv_pause, R.mipmap.ic_pause);
            }
            contentView.setTextViewText(R.id.tv_current_progress, String.valueOf(percent) + "%");
            double length = (double) getFileLength();
            double m = length / 1024 / 1024;
            DecimalFormat decimalFormat = new DecimalFormat(".0");
            contentView.setTextViewText(R.id.tv_file_length, decimalFormat.format(m) + "M");
            // Id 120 matches the startForeground call in onStartCommand, so on older versions this
            // replaces that notification.
            notificationManager.notify(120, notification);
        }
    }
}
