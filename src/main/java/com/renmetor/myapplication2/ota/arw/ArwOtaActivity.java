/*
 * Downloads a firmware file over HTTP into external storage and then sends it to a device over
 * Bluetooth through OtaBleClient, with progress shown in a dialog. onCreate registers the
 * broadcast receiver and starts the download. DownloadTask and DownloadCallback write the file on
 * background threads and report through downloadHandler, whose completion leads to uiHandler case
 * 2. That case reads the file into firmwareBytes and sends startUpgradeCmd. From then on device
 * replies arriving in the receiver drive every step: the start reply triggers fileInfoCmd, its
 * reply triggers the first 128-byte packet, each acknowledged packet triggers the next, and the
 * last is followed by an end packet carrying a CRC32 of the whole file.
 */
package com.renmetor.myapplication2.ota.arw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.util.LoadingManager;
import app.util.StatusBarUtils;

import ble.OtaBleClient;

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.appliction.MyApplication;

import config.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.CRC32;

import upgrade.FileUtils;
import upgrade.ProgressDialog;

public class ArwOtaActivity extends AppCompatActivity {

    public final int stateIdle = 0, stateInit = 1, stateSending = 2, stateWaiting = 3, stateRetry = 4, stateVerify = 5, stateDone = 6, stateError = 7;

    /**
     * Null until uiHandler case 2 calls showProgressDialog, which is why the receiver checks it
     * before dismissing.
     */
    public ProgressDialog progressDialog;

    /**
     * Set by startDownload to baobiao.bin under external storage; DownloadCallback writes into it,
     * and uiHandler later reads it back through binPath.
     */
    public File downloadFile; // 下载文件
    /**
     * Content length from the plain HTTP request in startDownload; getContentLength yields -1 when
     * the server sends none, and downloadHandler divides by this value.
     */
    public long fileLength; // 文件下载长度
    /**
     * Offset where DownloadCallback resumes writing: startDownload sets it to the existing file
     * length for a resume or to 0 for a fresh file, and each chunk read adds to it.
     */
    public long downloadedBytes = 0; // 已下载长度
    /**
     * Static, so all instances share it; DownloadCallback polls it through isCancelled between
     * chunks and stops reading once it is true.
     */
    public static boolean cancelled = false; // 取消下载标志
    /**
     * Taken from arg1 of a uiHandler message with what 1 and only logged.
     */
    public static int loadedCount; // 已加载数量
    /**
     * Replaced by the array readFirmwareFile returns before any packet is built, so its length
     * becomes firmwareSize.
     */
    public  byte[] firmwareBytes = new byte[500000];

    /**
     * Read in uiHandler case 2; startDownload overwrites it with the download target and
     * onActivityResult with a picked file, so whichever ran last decides what is sent.
     */
    public  String binPath = "/storage/emulated/0/baobiao.bin";
    /**
     * Sent first by uiHandler case 2; the receiver expects a reply whose second byte is (byte)
     * 0xfa, read as -6.
     */
    public static byte[] startUpgradeCmd = {(byte) 0xec, (byte) 0xfa, 0x03, 0x02, 0x11, 0x22, 0x32, 0x68};
    /**
     * Static template reused for every upgrade: the receiver writes firmwareSize into bytes 4 to 7
     * big-endian and a one-byte sum of bytes 1 to 7 into byte 8 before sending it.
     */
    public static byte[] fileInfoCmd = {(byte) 0xec, (byte) 0xfb, 0x05, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x68};
    public static byte[] endUpgradeCmd = {(byte) 0xec, (byte) 0xfd, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x68};

    public Button setBinButton,startOtaButton;
    public TextView statusText,titleView;
    public ImageView backButton;
    /**
     * 固件大小
     */
    public int firmwareSize = 0;

    /**
     * 包大小
     */
    public int packetSize;

    /**
     * 总包数
     */
    public int packetCount = 0;

    /**
     * 总包数
     */
    public int totalPackets;
    /**
     * MTU 大小
     */
    public int mtu = 512;

    /**
     * 当前包序号
     */
    public int packetIndex = 0;

    /**
     * Static accessors like this one let DownloadCallback and DownloadTask reach the activity's
     * download state through the instance passed in.
     */
    public static ProgressDialog getProgressDialog(ArwOtaActivity activity) {
        return activity.progressDialog;
    }

    public static long getFileLength(ArwOtaActivity activity) {
        return activity.fileLength;
    }

    /**
     * Returns the stored value, so callers can use it inline like an assignment.
     */
    public static long setFileLength(ArwOtaActivity activity, long length) {
        activity.fileLength = length;
        return length;
    }

    public static File getDownloadFile(ArwOtaActivity activity) {
        return activity.downloadFile;
    }

    public static long getDownloadedBytes(ArwOtaActivity activity) {
        return activity.downloadedBytes;
    }

    public static long setDownloadedBytes(ArwOtaActivity activity, long bytes) {
        activity.downloadedBytes = bytes;
        return bytes;
    }

    /**
     * Adds one chunk's length and returns the new total; it is called from the OkHttp callback
     * thread while the main thread reads the same field.
     */
    public static long addDownloadedBytes(ArwOtaActivity activity, long bytes) {
        return activity.downloadedBytes += bytes;
    }

    public static boolean isCancelled() {
        return cancelled;
    }

    /**
     * Forwards to sendUiMessage, so the message is handled by uiHandler rather than on the
     * caller's thread.
     */
    public static void notifyUi(ArwOtaActivity activity, int what, int arg1, String id) {
        activity.sendUiMessage(what, arg1, id);
    }

    public static byte[] readFirmware(ArwOtaActivity activity, String path) {
        return activity.readFirmwareFile(path);
    }

    /**
     * Builds a new non-cancelable dialog on every call and keeps it in progressDialog, replacing
     * any earlier reference.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this,R.style.ProgressView);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /*
     * 下载文件
     * url:下载链接
     */
    public void startDownload(final String url, final Activity activity) {
        // The target file name is fixed, so a partial file left by an earlier run is found again
        // and can be resumed.
        downloadFile = new File(Environment.getExternalStorageDirectory(), "baobiao.bin");
        // binPath now points at the download, overriding any file chosen earlier through
        // onActivityResult.
        binPath = downloadFile.getPath();

        // Network calls cannot run on the main thread, so the size check and the start of the
        // download run on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The connection is used only for its content length. A local file at least that
                // long (always so when the length is -1) is recreated empty; a shorter one keeps
                // its bytes and its length becomes the resume offset. Example: server 1000 bytes,
                // local 400, so downloadedBytes becomes 400 and DownloadTask asks for bytes=400-.
                try {
                    // 设置请求链接
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // 获取文件总长度
                    fileLength = connection.getContentLength();
                    // 判断文件是否存在
                    if (downloadFile.exists()) {
                        // 判断文件大小是否和服务器相同
                        if (downloadFile.length() >= fileLength) {
                            // 重新下载
                            downloadFile.delete();
                            downloadFile.createNewFile();
                            downloadedBytes = 0;
                        } else {
                            // 继续接着文件长度下载
                            downloadedBytes = downloadFile.length();
                        }
                    } else {
                        downloadFile.createNewFile();
                        downloadedBytes = 0;
                    }

                } catch (Exception e) {
                    // A failed check is only logged; the download below still starts with whatever
                    // offset was set.
                    e.printStackTrace();
                }
                // The download starts once the size check has settled the file and its offset.
                new DownloadTask(ArwOtaActivity.this, url, activity).run();
            }
        }).start();

    }


    /**
     * 读取自定义协议固件
     *
     * @param filePath 文件路径
     * @return 文件内容，读取失败时返回 null
     */
    public final byte[] readFirmwareFile(String filePath) {
        // Returns the whole file as one array sized from File.length, so the file must fit in an
        // int; any exception, such as a missing file, is logged and yields null, which uiHandler
        // case 2 checks.
        byte[] buffer = null;
        try {
            Log.d("zxy",filePath);
            File file = new File(filePath);
            buffer = new byte[(int) file.length()];
            FileInputStream fis = new FileInputStream(file);
            fis.read(buffer);
            fis.close();

            new String(buffer, "UTF-8");


        } catch (Exception e) {

            e.printStackTrace();
            Log.d("zxy","没有找到指定文件");
            return null;
        }

        return buffer;
    }





    //使用广播
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        // Runs on the main thread for each broadcast matching createIntentFilter; after
        // startUpgradeCmd it alone drives the upgrade, each device reply deciding what is sent
        // next.
        @Override
        public void onReceive(Context context, Intent intent) {
            // OtaBleClient exposes its action strings on the instance, so each comparison fetches
            // the singleton.
            if (OtaBleClient.getInstance(ArwOtaActivity.this).ACTION_STATE.equals(intent.getAction())) {
                int state = intent.getIntExtra("SPORT_STATE", 0);//当前的链接状态：
                // Only state 2 gets a toast; other states are ignored here.
                if (state == 2) {
                    Toast.makeText(ArwOtaActivity.this, "连接成功", Toast.LENGTH_SHORT).show();
                }


            } else if (OtaBleClient.getInstance(ArwOtaActivity.this).ACTION_DATA.equals(intent.getAction())) {
                // Replies are told apart by bytes 1 and 2 compared as signed bytes: -6, -5, -11
                // and -3 equal (byte) 0xfa, 0xfb, 0xf5 and 0xfd, the second bytes of the start
                // command, the file info command, the data packets and the end packet. In every
                // branch byte 4 is read as the status, 0 being taken as success.
                byte[] data = intent.getByteArrayExtra("data");
                if (data[1] == -6 && data[2] == 2) {//开始升级回复
                    if (data[4] == 0) {
                        Log.i("升级开始","升级开始成功");
                        // firmwareSize goes out big-endian: for 300 bytes, bytes 4 to 7 become
                        // 0x00, 0x00, 0x01, 0x2C.
                        fileInfoCmd[4] = (byte) (firmwareSize >> 24);
                        fileInfoCmd[5] = (byte) (firmwareSize >> 16);
                        fileInfoCmd[6] = (byte) (firmwareSize >> 8);
                        fileInfoCmd[7] = (byte) (firmwareSize);
                        // Java adds the signed bytes as ints and the cast keeps the low byte,
                        // which equals the unsigned sum of bytes 1 to 7 modulo 256.
                        fileInfoCmd[8] = (byte) (fileInfoCmd[1] + fileInfoCmd[2] + fileInfoCmd[3] + fileInfoCmd[4] + fileInfoCmd[5] + fileInfoCmd[6] + fileInfoCmd[7]);
                        OtaBleClient.getInstance(ArwOtaActivity.this).send(fileInfoCmd, false);
                    } else {
                        Log.i("升级开始","升级开始失败");
                        // The device refused: the progress dialog closes and the user is told.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(ArwOtaActivity.this, "升级失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
                // The file info reply starts the data phase; packetIndex resets to 0 here, so a
                // repeated reply restarts sending from the beginning.
                if (data[1] == -5 && data[2] == 6) {//发送固件第一个包
                    Log.i("升级开始","收到固件回复发送升级第一个包");
                    packetIndex = 0;

                    packetSize = 128;
                    // Ceiling division: 300 bytes gives 2 full packets plus 1 for the 44-byte
                    // remainder, so packetCount is 3.
                    packetCount = (firmwareSize / packetSize);


                    packetCount += firmwareSize % packetSize == 0 ? 0 : 1;

                    // Each data packet is 8 header bytes, the payload, a checksum byte and a
                    // trailing 0x68, so a full packet is 138 bytes.
                    byte[] packet = new byte[packetSize + 10];
                    System.arraycopy(firmwareBytes, 0, packet, 8, packetSize);
                    packet[0] = (byte) 0xec;
                    packet[1] = (byte) 0xf5;
                    packet[2] = (byte) 0x85;
                    packet[3] = 0x02;

                    // Bytes 4 to 7 carry the payload's byte offset in the file, big-endian, which
                    // is 0 for this first packet.
                    packet[4] = (byte) (((packetIndex * packetSize) >> 24));
                    packet[5] = (byte) (((packetIndex * packetSize) >> 16));
                    packet[6] = (byte) (((packetIndex * packetSize) >> 8));
                    packet[7] = (byte) (((packetIndex * packetSize)));

                    // Payload bytes are summed unsigned and the checksum adds header bytes 1 to 3;
                    // the offset bytes are zero here, so leaving them out matches the full-header
                    // sum used for later packets.
                    int sum = 0;
                    for (int i = 8; i < packetSize + 8; i++) {
                        sum += (int) packet[i] & 0xff;
                    }
                    packet[packetSize + 8] = (byte) (packet[1] + packet[2] + packet[3] + sum);
                    packet[packetSize + 9] = (byte) 0x68;
                    OtaBleClient.getInstance(ArwOtaActivity.this).send(packet, false);
                }
                if (data[1] == -11 && data[2] == 2) {//发送升级其它包
                    // packetIndex is advanced before anything is sent, so it counts the packets
                    // acknowledged so far and is also the index of the packet about to go out.
                    if (data[4] == 0) {//回复成功
                        //进度条更新
                        packetIndex++;
                        Log.i("总共","总共"+totalPackets+"个包,"+"第"+packetIndex+"个包");
                        // Progress uses totalPackets from uiHandler case 2, computed with the same
                        // ceiling as packetCount.
                        ArwOtaActivity.this.progressDialog.setProgress(totalPackets,packetIndex);
                        Log.i("收到回复","收到回复成功 "+packetIndex);

                        // Indexes before the last get a full 128-byte payload from offset
                        // packetIndex * 128; with packetCount 3, index 1 sends bytes 128 to 255 at
                        // offset 128.
                        if (packetIndex < packetCount - 1) {//还没发完一个开始到结束包前
                            int dataPacketSize = (packetSize + 10);

                            byte[] packet = new byte[dataPacketSize];
                            System.arraycopy(firmwareBytes, packetIndex * packetSize, packet, 8, packetSize);
                            packet[0] = (byte) 0xEC;
                            packet[1] = (byte) 0xf5;
                            packet[2] = (byte) 0x85;
                            packet[3] = 0x02;

                            packet[4] = (byte) (((packetIndex * packetSize) >> 24));
                            packet[5] = (byte) (((packetIndex * packetSize) >> 16));
                            packet[6] = (byte) (((packetIndex * packetSize) >> 8));
                            packet[7] = (byte) (((packetIndex * packetSize)));

                            int sum = 0;
                            for (int i = 8; i < packetSize + 8; i++) {
                                sum += (int) packet[i] & 0xff;
                            }
                            // This checksum covers header bytes 1 to 7 and the payload, all
                            // unsigned, keeping the low byte.
                            packet[dataPacketSize - 2] = (byte) ((packet[1] & 0xff) + (packet[2] & 0xff) + (packet[3] & 0xff) + (packet[4] & 0xff) + (packet[5] & 0xff) + (packet[6] & 0xff) + (packet[7] & 0xff) + sum);
                            packet[dataPacketSize - 1] = (byte) 0x68;
                            OtaBleClient.getInstance(ArwOtaActivity.this).send(packet, false);
                        }

                        // The last index carries the remainder: for 300 bytes and index 2 the
                        // payload is 300 - 256 = 44 bytes, dataPacketSize is 54 and byte 2 is 49.
                        // A size that is an exact multiple of 128 gives a full 128-byte payload
                        // here.
                        if (packetIndex == packetCount - 1) {//发到最后一个不足128的包
                            int dataPacketSize = firmwareSize - packetIndex * packetSize + 10;
                            byte[] packet = new byte[dataPacketSize];
                            System.arraycopy(firmwareBytes, packetIndex * packetSize, packet, 8, firmwareSize - packetIndex * packetSize);
                            int sum = 0;
                            for (int i = 8; i < firmwareSize - packetIndex * packetSize + 8; i++) {
                                sum += (int) packet[i];
                            }
                            packet[0] = (byte) 0xEC;
                            packet[1] = (byte) 0xf5;
                            // Byte 2 is the packet length minus 5; a full 138-byte packet gives
                            // 133, the 0x85 written into the other data packets.
                            packet[2] = (byte) (dataPacketSize - 5);
                            packet[3] = 0x02;
                            packet[4] = (byte) (((packetIndex * packetSize) >> 24));
                            packet[5] = (byte) (((packetIndex * packetSize) >> 16));
                            packet[6] = (byte) (((packetIndex * packetSize) >> 8));
                            packet[7] = (byte) (((packetIndex * packetSize)));

                            packet[dataPacketSize - 2] = (byte) (packet[1] + packet[2] + packet[3] + packet[4] + packet[5] + packet[6] + packet[7] + sum);
                            packet[dataPacketSize - 1] = (byte) 0x68;
                            OtaBleClient.getInstance(ArwOtaActivity.this).send(packet, false);
                        } else if (packetIndex > packetCount - 1) {//全部发送完成
                            byte[] packet = new byte[10];
                            // The CRC32 covers the whole firmwareBytes array, which
                            // readFirmwareFile sized to exactly the file.
                            CRC32 crc32 = new CRC32();
                            crc32.update(firmwareBytes);

                            packet[0] = (byte) 0xec;
                            packet[1] = (byte) 0xfd;
                            packet[2] = 5;
                            packet[3] = 0x02;
                            // getValue holds the 32-bit CRC in the low bits of a long, so these
                            // shifts send it big-endian in bytes 4 to 7.
                            packet[4] = (byte) (crc32.getValue() >> 24);
                            packet[5] = (byte) (crc32.getValue() >> 16);
                            packet[6] = (byte) (crc32.getValue() >> 8);
                            packet[7] = (byte) (crc32.getValue());

                            // Same low-byte sum of bytes 1 to 7 as fileInfoCmd.
                            packet[8] = (byte) (packet[1] + packet[2] + packet[3] + packet[4] + packet[5] + packet[6] + packet[7]);
                            packet[9] = (byte) 0x68;

                            OtaBleClient.getInstance(ArwOtaActivity.this).send(packet, false);
                        }
                    } else {
                        // Any non-zero status for a data packet stops the upgrade: nothing more is
                        // sent and the dialog's button closes the activity.
                        Log.i("收到回复","收到回复失败");
                        if (progressDialog != null){
                            // 关闭ProgressDialog
                            progressDialog.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(ArwOtaActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("升级失败，请重试");
                            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The result broadcast and disconnect happen only when
                                    // MyApplication.reportOtaResult is set; finish runs either
                                    // way.
                                    if (MyApplication.reportOtaResult){
                                        Intent intent = new Intent();
                                        intent.putExtra("state", 1);
                                        intent.setAction(AppConstants.ACTION_OTA_RESULT);
                                        context.sendBroadcast(intent);
                                        OtaBleClient.getInstance(ArwOtaActivity.this).disconnect();
                                    }
                                    finish();
                                }
                            });
                            builder.show();
                        }
                    }
                }

                // Reply to the end packet: status 0 reports state 2, any other state 1, with the
                // same dialog pattern as a failed data packet.
                if (data[1] == -3 && data[2] == 2) {//发送结束包回复
                    if (data[4] == 0) {//升级成功
                        if (progressDialog != null){
                            // 关闭ProgressDialog
                            progressDialog.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(ArwOtaActivity.this);
                            builder.setTitle("温馨提示");
                            builder.setMessage("升级成功");
                            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (MyApplication.reportOtaResult){
                                        Intent intent = new Intent();
                                        intent.putExtra("state", 2);
                                        intent.setAction(AppConstants.ACTION_OTA_RESULT);
                                        context.sendBroadcast(intent);
                                        OtaBleClient.getInstance(ArwOtaActivity.this).disconnect();
                                    }
                                    finish();
                                }
                            });
                            builder.show();
                        }
                    } else {//升级失败

                        if (progressDialog != null){
                            // 关闭ProgressDialog
                            progressDialog.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(ArwOtaActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("升级失败，请重试");
                            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (MyApplication.reportOtaResult){
                                        Intent intent = new Intent();
                                        intent.putExtra("state", 1);
                                        intent.setAction(AppConstants.ACTION_OTA_RESULT);
                                        context.sendBroadcast(intent);
                                        OtaBleClient.getInstance(ArwOtaActivity.this).disconnect();
                                    }
                                    finish();
                                }
                            });
                            builder.show();
                        }

                    }
                    // Set after either outcome; uiHandler case 2 clears it when an upgrade begins.
                    OtaBleClient.otaFinished = true;
                }
            }
        }
    };

    // 下载进度与结果
    public Handler downloadHandler = new Handler(Looper.getMainLooper()) {
        // Bound to the main looper, so DownloadCallback can send to it from its network thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1, the completion DownloadCallback sends after its loop, moves on by
            // sending what 2 to uiHandler, which starts the upgrade; every other value reaches the
            // log line below.
            if (msg.what == 2 || msg.what == 1) {
                long percent = msg.getData().getLong("current") * 100 / fileLength;
                if (msg.what == 1) {
                    Log.i("OTA", " 下载完成");
                    // The device id goes into the bundle under ID; uiHandler case 2 does not read
                    // it.
                    sendUiMessage(2, 0, MyApplication.deviceId);
                    return;
                }
            }
            Log.i("OTA", " 下载失败");
        }
    };

    // 界面消息：提示、加载进度、下载完成后开始升级
    public Handler uiHandler = new Handler() {
        // Made with the no-argument constructor, so it uses the looper of the thread that creates
        // the activity.
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                BaseBundle data = msg.getData();
                switch (msg.what) {
                    case -1:
                        Toast.makeText(ArwOtaActivity.this, "下载错误", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        Toast.makeText(ArwOtaActivity.this, data.getString("content"), Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        loadedCount = msg.arg1;
                        Log.i("已为您加载了：", "" + loadedCount);
                        break;
                    // Starts the upgrade once the download is complete; everything after the start
                    // command happens in the receiver.
                    case 2:
                        LoadingManager.dismissLoading();
                        showProgressDialog();
                        Toast.makeText(ArwOtaActivity.this, "正在更新文件", Toast.LENGTH_SHORT).show();
                        // The MTU request goes out before the first command, with mtu fixed at
                        // 512.
                        OtaBleClient.getInstance(ArwOtaActivity.this).setMtu(mtu);
                        OtaBleClient.otaFinished = false;
                        // Reads from binPath, which startDownload set to the downloaded file
                        // unless onActivityResult changed it later.
                        firmwareBytes = readFirmwareFile(binPath);
                        // A file that can't be read ends the update here.
                        if (firmwareBytes == null) {
                            progressDialog.dismiss();
                            Toast.makeText(ArwOtaActivity.this, "下载错误", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        firmwareSize = firmwareBytes.length;
                        Log.d("zxy", String.valueOf(firmwareSize));
                        // Same ceiling as packetCount in the receiver: 300 bytes gives 3.
                        totalPackets = firmwareSize / 128 + (firmwareSize % 128 == 0 ? 0 : 1);
                        Log.i("总共","总共"+totalPackets+"个包");
                        try {
                            // Sleeps 300 ms on this handler's thread before the start command.
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The receiver continues once a reply with byte 1 equal to -6 arrives.
                        OtaBleClient.getInstance(ArwOtaActivity.this).send(startUpgradeCmd, false);
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };


    //要注册的IntentFilfter
    public final IntentFilter createIntentFilter() {
        // Only OtaBleClient's state and data actions are listened for.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(OtaBleClient.getInstance(this).ACTION_STATE);//添加连接状态
        intentFilter.addAction(OtaBleClient.getInstance(this).ACTION_DATA);//添加数据出现的广播
        return intentFilter;
    }

    /**
     * Builds a message for uiHandler with the id bundled under ID; uiHandler acts on what values
     * -1, 1, 2 and 4 and ignores others.
     */
    public final void sendUiMessage(int what, int arg1, String id) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        Bundle bundle = new Bundle();
        bundle.putString("ID", id);
        msg.setData(bundle);
        uiHandler.sendMessage(msg);
    }


    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_xiaodao);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.xiaodao_backgroud), 0);
        /* 注册广播 */
        registerReceiver(receiver, createIntentFilter());
        // The URL comes from the starting intent's downloadUrl extra, and the download begins
        // before the views are bound.
        String downloadUrl = getIntent().getStringExtra("downloadUrl");

        // The loading overlay stays until uiHandler case 2 dismisses it, which only a completed
        // download reaches.
        LoadingManager.showLoading("正在下载", this);

        // Work runs on a new thread, so onCreate returns straight away.
        startDownload(downloadUrl, this);

        setBinButton = findViewById(R.id.set_bin);
        statusText = findViewById(R.id.text);
        startOtaButton = (Button) this.findViewById(R.id.start_ota);
        titleView = findViewById(R.id.title);
        titleView.setText("蓝牙升级");
        backButton = findViewById(R.id.title_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArwOtaActivity.this.finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick changes binPath, and it is read only when uiHandler case 2 runs.
        if (resultCode == RESULT_OK) {

            binPath = FileUtils.getPath(this, data.getData());
            Log.d("ota", "选择文件返回：" + binPath);
            Toast.makeText(ArwOtaActivity.this, "文件路径：" + binPath, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnecting and unregistering stop further replies from reaching the receiver after
        // the activity is gone.
        OtaBleClient.getInstance(this).disconnect();
        unregisterReceiver(receiver);
    }
}
