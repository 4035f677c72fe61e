/*
 * Downloads a firmware file to external storage, then sends it to a BLE device through
 * OtaBleClient, one 4 KB sector at a time, using a command and reply exchange. The download runs
 * on a worker thread and OkHttp callbacks that report to downloadHandler; on completion that
 * handler posts what=2 to uiHandler, which reads the file, sends two hash frames and the start
 * command. From then on otaReceiver is driven by device broadcasts: a successful 0x03 frame sends
 * sector 0, each read reply starting with 0xFF sends the next sector or, after the last, the end
 * command, and a 0x06 frame sends the verify command and shows the result dialog. Sector index,
 * packet counts and the static command arrays are mutable fields shared between the main thread
 * and the sector-sending threads.
 */
package com.renmetor.myapplication2.ota.otaxiaodao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.appliction.MyApplication;

import config.AppConstants;

import upgrade.FileUtils;
import tools.HashUtil;
import upgrade.ProgressDialog;
import ble.OtaBleClient;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class xiaodaolswActivity extends AppCompatActivity {
    public TextView titleView;
    public ImageView backButton;
    public Handler downloadHandler;
    public File downloadFile;
    /**
     * Bytes already in the download file; it is both the write position and the progress value,
     * and the download thread changes it through the static accessors.
     */
    public long downloadedBytes = 0;

    /**
     * Static, so one value is shared by every instance; the download loop reads it through
     * isCancelled after each chunk.
     */
    public static boolean cancelDownload = false;
    public ProgressDialog progressDialog;
    public Button setBinButton, startOtaButton;

    // 协议命令
    public static byte[] startCommand = {0x02, 0x00, (byte)0x80, 0x05, 0x18, 0x00, 0x00, 0x00, 0x00, 0x01, 0x02, 0x00, 0x00};
    /**
     * The command arrays are static and patched in place before each send: startCommand bytes 5 to
     * 12, sectorCommand bytes 1 and 2, verifyCommand bytes 2 to 4; the patched bytes persist to
     * the next send and across instances.
     */
    public static byte[] sectorCommand = {0x04, 0x00, 0x00};
    public static byte[] verifyCommand = {0x07, 0x07, 0x00, 0x00, 0x00, 0x00, (byte)0x80, 0x05, 0X18, 0x00, 0x40, 0x03, 0X18, 0x00, 0x00, 0x00, 0x00, 0x00};
    public static byte[] endCommand = {0x05};

    /**
     * Replaced with the array readFile returns when the update starts; from then on its length is
     * firmwareSize.
     */
    public byte[] firmwareData = new byte[500000]; // 固件数据缓冲
    /**
     * Set by startDownload to the download file's path and by onActivityResult to a picked file's
     * path, whichever runs last.
     */
    public String firmwarePath = "/storage/emulated/0/firmware.bin"; // 固件路径
    public int firmwareSize = 0;
    public int adjustedSize = 0;   // 调整后传输大小
    /**
     * Sector size in bytes; the sector count and each sector's start offset in firmwareData derive
     * from it.
     */
    public int sectorSize = 4 * 1024; // 每个扇区的大小

    /**
     * Requested from the device in uiHandler; payloadSize becomes this minus 4, so 247 gives 243
     * payload bytes, and each packet adds one leading index byte.
     */
    public int mtuSize = 247;
    public int payloadSize;        // 每个包的有效载荷大小
    /**
     * Holds the sector count, the ceiling of firmwareSize / sectorSize: 10000 bytes gives 2 whole
     * sectors plus 1 for the 1808-byte remainder, so 3.
     */
    public int totalPackets;       // 总扇区数
    /**
     * Ceiling of sectorSize / payloadSize: 4096 / 243 is 16 remainder 208, so 17 packets per
     * sector.
     */
    public int packetsPerSector;   // 每个扇区的包数

    /**
     * Index of the sector being sent; the read-reply branch advances it and resets it to 0 once
     * the end command is sent.
     */
    public int currentSector = 0;
    public TextView statusText;
    /**
     * Server content length in bytes, set during startDownload's size check and compared against
     * the written byte count when a download error is reported.
     */
    public long totalLength;
    /**
     * Static; set from arg1 of what=1 messages on uiHandler.
     */
    public static int loadedCount;

    public final int stateCode0 = 0x00;
    public final int stateCode1 = 0x01;
    public final int stateCode2 = 0x02;
    public final int stateCode3 = 0x03;
    public final int stateCode4 = 0x04;
    public final int stateCode5 = 0x05;
    public final int stateCode6 = 0x06;
    public final int stateCode7 = 0x07;

    public xiaodaolswActivity(){
        // Bound to the main looper, so download threads can post to it, and messages are handled
        // on the UI thread even though the handler is built in the constructor.
        downloadHandler = new Handler(Looper.getMainLooper()) { //主线程，更新ui
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what=2 is periodic progress and what=1 completion, both carrying the byte count
                // under current; completion sends what=2 to uiHandler, which starts the BLE
                // update.
                if(msg.what == 2||msg.what ==1) {//下载更新进度
                    final long downLoadedLength = msg.getData().getLong("current");
                    final long downLoadedLengthProccess = downLoadedLength*100/totalLength;
                    if(msg.what ==1){
                        Log.i("OTA"," 下载完成");
                        sendUiMessage(xiaodaolswActivity.this,2,0,MyApplication.deviceId);
                        return;
                    }
                }
                Log.i("OTA"," 下载失败");
            }
        };


    }

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * creates the activity instance. Codes: -1 and 4 show toasts, 1 stores arg1, 2 starts the
     * update.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (!Thread.currentThread().isInterrupted()) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case -1:
                        Toast.makeText(xiaodaolswActivity.this, "下载错误", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        String content = bundle.getString("content");
                        Toast toast = Toast.makeText(xiaodaolswActivity.this, content, Toast.LENGTH_SHORT);
                        toast.show();
                        break;
                    case 1:
                        loadedCount = msg.arg1;
                        Log.i("已为您加载了：", loadedCount + "");
                        break;
                    case 2:
                        // Reached once the download completes; the sleeps below pause this
                        // handler's thread between BLE writes.
                        LoadingManager.dismissLoading();
                        showProgressDialog();
                        Toast.makeText(xiaodaolswActivity.this, "正在更新文件", Toast.LENGTH_SHORT).show();
                        // 请求更高MTU

                        OtaBleClient.getInstance(xiaodaolswActivity.this).setMtu(mtuSize);
                        // Fixed here from the requested MTU before any sector math in otaReceiver
                        // reads it.
                        payloadSize = mtuSize - 4;
                        OtaBleClient.otaFinished=false;

                        // 读取固件文件
                        firmwareData = readFirmwareFile(xiaodaolswActivity.this,firmwarePath);
                        // A file that can't be read ends the update here.
                        if (firmwareData == null) {
                            progressDialog.dismiss();
                            Toast.makeText(xiaodaolswActivity.this, "下载错误", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        firmwareSize = firmwareData.length;
                        Log.i("文件内容", bytesToHex(firmwareData));
                        Log.d("otafile", String.valueOf(firmwareSize));

                        // The hash is split into two 16-byte halves, so HashUtil.hash must return
                        // at least 32 bytes; each half goes out in an 18-byte frame behind the
                        // prefix 01 00 or 01 01.
                        byte[] firmwareHash =HashUtil.hash(firmwareData);
                        Log.i("哈希",bytesToHex(firmwareHash));

                        byte[] hashPart1 = new byte[16];
                        byte[] hashPart2 = new byte[16];

                        System.arraycopy(firmwareHash, 0, hashPart1, 0, 16);
                        System.arraycopy(firmwareHash, 16, hashPart2, 0, 16);

                        byte[] hashFrame1 = new byte[18];
                        byte[] hashFrame2 = new byte[18];

                        byte[] cmd1 = {0x01, 0x00};
                        byte[] cmd2 = {0x01, 0x01};

                        System.arraycopy(cmd1, 0, hashFrame1, 0, 2);
                        System.arraycopy(hashPart1, 0, hashFrame1, 2, 16);
                        System.arraycopy(cmd2, 0, hashFrame2, 0, 2);
                        System.arraycopy(hashPart2, 0, hashFrame2, 2, 16);

                        Log.i("哈希",bytesToHex(hashFrame1));
                        Log.i("哈希",bytesToHex(hashFrame2));
                        OtaBleClient.getInstance(xiaodaolswActivity.this).send(hashFrame1,false);
                        try {
                            // The 200 ms pauses space out the two hash frames and the start
                            // command instead of writing them back to back.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        OtaBleClient.getInstance(xiaodaolswActivity.this).send(hashFrame2,false);
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        adjustedSize = firmwareSize + 1000;

                        // 配置启动命令
                        startCommand[5] = (byte) (firmwareSize & 0xFF);
                        // Together with byte 5 above, bytes 5 to 8 carry firmwareSize low byte
                        // first: 100000 (0x186A0) gives A0 86 01 00.
                        startCommand[6] = (byte) (firmwareSize >> 8);
                        startCommand[7] = (byte) (firmwareSize >> 16);
                        startCommand[8] = (byte) (firmwareSize >> 24);

                        // Bytes 9 to 12 carry payloadSize the same way: 243 gives F3 00 00 00.
                        startCommand[9] = (byte) (payloadSize & 0xFF);

                        startCommand[10] = (byte) (payloadSize >> 8);
                        startCommand[11] = (byte) (payloadSize >> 16);
                        startCommand[12] = (byte) (payloadSize >> 24);

                        Log.i("ota ",bytesToHex(startCommand));

                        // No sector is sent from here; the transfer continues only when
                        // otaReceiver gets a 0x03 frame with status 0x00, which sends sector 0.
                        OtaBleClient.getInstance(xiaodaolswActivity.this).send(startCommand,false);
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Creates a new non-cancelable dialog on each call and keeps it in progressDialog, where the
     * sector threads set progress and the 0x06 branch dismisses it.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this, R.style.ProgressView);
        progressDialog.setCancelable(false); // 不可手动取消
        progressDialog.show();
    }

    /**
     * Fixes the target as firmware.bin in external storage, then on a new thread reads the server
     * length and picks the resume offset before running DownloadTask on that same thread. A local
     * file at least as long as the server's copy is recreated empty; otherwise its length becomes
     * downloadedBytes, e.g. 30000 bytes against a 100000-byte length resumes at 30000.
     * DownloadCallback calls this again on a bad status.
     */
    public void startDownload(String downloadUrl,Activity context) {
        LoadingManager.showLoading("下载文件", context);
        downloadFile = new File(Environment.getExternalStorageDirectory(), "firmware.bin"); // 固件文件
        firmwarePath = downloadFile.getPath();

        // 获取文件总长度
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(downloadUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // The connection is opened only to read the length; getContentLength returns
                    // -1 when the server gives none, and then any existing file counts as complete
                    // and is recreated.
                    totalLength = connection.getContentLength();

                    if (downloadFile.exists()) { // 检查本地文件状态决定断点续传
                        if (downloadFile.length() >= totalLength) {
                            // 如果文件大小大于或等于服务器上的文件大小，重新下载
                            downloadFile.delete();
                            downloadFile.createNewFile();
                            downloadedBytes = 0; // 重置已下载字节数
                        } else {
                            // 文件未下载完成，断点续传
                            downloadedBytes = downloadFile.length();
                        }
                    } else {
                        // 文件不存在，创建新文件并下载
                        downloadFile.createNewFile();
                        downloadedBytes = 0; // 重置已下载字节数
                    }
                } catch (Exception e) {
                    // Errors in the size check are only printed; the download below still runs
                    // with whatever offset was set.
                    e.printStackTrace();
                }
                // The download starts once the size check has settled the file and its offset.
                new DownloadTask(xiaodaolswActivity.this, downloadUrl,context).run(); // 启动下载任务
            }
        }).start();
    }

    /**
     * Puts what and arg1 on a new message, stores content in its bundle under the key ID, and
     * queues it on uiHandler; the download-complete path uses it with what=2.
     */
    public final void sendHandlerMessage(int what, int arg, String content) {
        Message updateMessage = new Message();
        updateMessage.what = what;
        updateMessage.arg1 = arg;
        Bundle bundle = new Bundle();
        bundle.putString("ID", content);
        updateMessage.setData(bundle);
        uiHandler.sendMessage(updateMessage);

    }
    /**
     * Reads the file into an array sized from File.length and returns it; any exception, such as a
     * missing file, is logged and yields null.
     */
    public final byte[] readFile(String filePath) {
        try {
            Log.d("otafile",filePath);
            // 使用standard Java IO加载文件
            File file = new File(filePath);
            byte[] buffer = new byte[(int) file.length()];
            FileInputStream fis = new FileInputStream(file);
            fis.read(buffer);
            fis.close();
            String content = new String(buffer, "UTF-8");
            return buffer;

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("otafile","没有找到指定文件");
        }
        return null;
    }



    /**
     * Static accessors that take the activity explicitly; the download classes read and change the
     * shared fields only through these.
     */
    public static long getTotalLength(xiaodaolswActivity activity) {
        return activity.totalLength;
    }

    public static long setTotalLength(xiaodaolswActivity activity, long totalLength) {
        activity.totalLength = totalLength;
        return totalLength;
    }

    public static ProgressDialog getProgressDialog(xiaodaolswActivity activity) {
        return activity.progressDialog;
    }

    public static File getDownloadFile(xiaodaolswActivity activity) {
        return activity.downloadFile;
    }

    public static long getDownloadedBytes(xiaodaolswActivity activity) {
        return activity.downloadedBytes;
    }

    public static long setDownloadedBytes(xiaodaolswActivity activity, long downloadedBytes) {
        activity.downloadedBytes = downloadedBytes;
        return activity.downloadedBytes;
    }

    /**
     * Adds one chunk length to the running count and returns the new total, which the callback
     * also uses as the progress value.
     */
    public static long addDownloadedBytes(xiaodaolswActivity activity, long rlen) {
        activity.downloadedBytes += rlen;
        return activity.downloadedBytes;
    }

    /**
     * Reads the static flag, so every instance reports the same value.
     */
    public static boolean isCancelled() {
        return cancelDownload;
    }

    public static void sendUiMessage(xiaodaolswActivity activity, int what, int arg, String content) {
        activity.sendHandlerMessage(what, arg, content);
    }

    public static byte[] readFirmwareFile(xiaodaolswActivity activity, String filePath) {
        return activity.readFile(filePath);
    }

    /**
     * Dispatches on the broadcast action: a state broadcast toasts when SPORT_STATE is 2, data
     * frames are switched on their first byte, and read replies starting with 0xFF move to the
     * next sector. Other actions and first bytes are ignored.
     */
    public final BroadcastReceiver otaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (OtaBleClient.getInstance(xiaodaolswActivity.this).ACTION_STATE.equals(intent.getAction())) {
                if (intent.getIntExtra("SPORT_STATE", 0) == 2) {
                    Toast.makeText(xiaodaolswActivity.this, "连接成功", Toast.LENGTH_SHORT).show();
                }
                return;
            } else if (OtaBleClient.getInstance(xiaodaolswActivity.this).ACTION_DATA.equals(intent.getAction())) {
                // value[0] selects the reply type and value[1] is checked against 0x00 as the
                // success status in both handled cases.
                byte[] value = intent.getByteArrayExtra("data");
                switch (value[0]) {
                    case 0x03: {
                        if (value[1] == 0x00) {
                            Log.i("ota 03", "成功");
                            // 计算扇区数量（每扇区4K）
                            totalPackets = firmwareSize / sectorSize + (firmwareSize % sectorSize == 0 ? 0 : 1);
                            // 每个扇区的包数
                            packetsPerSector = sectorSize / payloadSize + (sectorSize % payloadSize == 0 ? 0 : 1);
                            // The sector index goes into bytes 1 and 2, low byte first: sector 300
                            // (0x012C) gives 2C 01.
                            sectorCommand[1] = (byte) (currentSector & 0xFF);
                            sectorCommand[2] = (byte) (currentSector >> 8);
                            Log.i("OTA three ", bytesToHex(sectorCommand));
                            // The sector is paced on a worker thread, so the main thread never
                            // sleeps; the device's answer is read once the sector is out.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    OtaBleClient.getInstance(xiaodaolswActivity.this).send(sectorCommand, false);
                                    try {
                                        Thread.sleep(300);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // Each packet is payloadSize + 1 bytes: its index within the
                                    // sector in byte 0, then payload; with 243-byte payloads
                                    // packet 3 carries firmware bytes 729 to 971.
                                    for (int i = 0; i < packetsPerSector; i++) {
                                        byte[] packetData = new byte[payloadSize + 1];
                                        byte[] sectorData = new byte[payloadSize];
                                        try {
                                            Thread.sleep(200);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        packetData[0] = (byte) (i & 0xFF);
                                        // The last packet copies only what is left of the
                                        // 4096-byte sector: with 17 packets of 243, packet 16
                                        // starts at 3888 and takes 208 bytes, and the rest of the
                                        // packet stays zero.
                                        if (i == packetsPerSector - 1) {
                                            System.arraycopy(firmwareData, i * payloadSize, sectorData, 0, (sectorSize - i * payloadSize));
                                        } else {
                                            System.arraycopy(firmwareData, i * payloadSize, sectorData, 0, payloadSize);
                                        }
                                        System.arraycopy(sectorData, 0, packetData, 1, payloadSize);
                                        OtaBleClient.getInstance(xiaodaolswActivity.this).writePacket(packetData, false);
                                    }
                                    try {
                                        Thread.sleep(300);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    Log.i("发送的包", "总共" + totalPackets + "第 " + currentSector + "个包");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            statusText.setText("总共" + totalPackets + "第 " + currentSector + "个包");
                                        }
                                    });
                                    // Called only after every packet and the closing pause; the
                                    // next sector is sent from the ACTION_DATA_READ branch below.
                                    OtaBleClient.getInstance(xiaodaolswActivity.this).readData();
                                }
                            }).start();
                            return;
                        } else {
                            Log.i("ota 03", "得到失败");
                            return;
                        }
                    }
                    case 0x06: {
                        if (value[1] == 0x00) {
                            // Bytes 2 to 4 take the low three bytes of firmwareSize, low first:
                            // 100000 gives A0 86 01.
                            verifyCommand[2] = (byte) (firmwareSize & 0xFF);
                            verifyCommand[3] = (byte) (firmwareSize >> 8);
                            verifyCommand[4] = (byte) (firmwareSize >> 16);
                            OtaBleClient.getInstance(xiaodaolswActivity.this).send(verifyCommand, false);//发送校验命令
                            Log.i("ota 06", "校验成功");
                            // The success dialog appears only if the progress dialog exists; its
                            // button broadcasts state 2 and disconnects when
                            // MyApplication.otaReconnect is set, and always finishes the activity.
                            if (getProgressDialog(xiaodaolswActivity.this) != null) {
                                getProgressDialog(xiaodaolswActivity.this).dismiss();
                                AlertDialog.Builder dialog = new AlertDialog.Builder(xiaodaolswActivity.this);
                                dialog.setTitle("温馨提示");
                                dialog.setMessage("升级成功");

                                dialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (MyApplication.otaReconnect) {
                                            Intent intent = new Intent();
                                            intent.putExtra("state", 2);// 2：升级成功
                                            intent.setAction(AppConstants.ACTION_OTA_RESULT);
                                            context.sendBroadcast(intent);
                                            OtaBleClient.getInstance(xiaodaolswActivity.this).disconnect();
                                        }
                                        finish();

                                    }
                                });
                                dialog.show();
                            }
                        } else {
                            // Failure path mirrors the success one but broadcasts state 1.
                            if (getProgressDialog(xiaodaolswActivity.this) != null) {
                                getProgressDialog(xiaodaolswActivity.this).dismiss();
                                AlertDialog.Builder dialog = new AlertDialog.Builder(xiaodaolswActivity.this);
                                dialog.setTitle("提示");
                                dialog.setMessage("升级失败，请重试");
                                dialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (MyApplication.otaReconnect) {
                                            Intent intent = new Intent();
                                            intent.putExtra("state", 1);// 1：升级失败
                                            intent.setAction(AppConstants.ACTION_OTA_RESULT);
                                            context.sendBroadcast(intent);
                                            OtaBleClient.getInstance(xiaodaolswActivity.this).disconnect();
                                        }
                                        finish();
                                    }
                                });
                                dialog.show();
                            }
                            Log.i("ota 06", "校验失败");
                        }
                        // Set on both outcomes; uiHandler clears it when an update starts.
                        OtaBleClient.otaFinished =true;
                        return;
                    }
                    default:
                        return;
                }
            } else if (OtaBleClient.getInstance(xiaodaolswActivity.this).ACTION_DATA_READ.equals(intent.getAction())) {
                byte[] data = intent.getByteArrayExtra("data_read");
                // Only a first byte of 0xFF advances; any other value leaves the transfer where it
                // is, with nothing resent.
                if (data[0] == (byte) 0xFF) {
                    // With 3 sectors, replies after sectors 0 and 1 send sectors 1 and 2, and the
                    // reply after sector 2 sends endCommand and resets currentSector to 0.
                    if (currentSector >= totalPackets - 1) {
                        OtaBleClient.getInstance(xiaodaolswActivity.this).send(endCommand, false);
                        currentSector = 0;
                        return;
                    } else {
                        Log.i("sector_id", currentSector + "");
                        currentSector++;
                        sectorCommand[1] = (byte) (currentSector & 0xFF);
                        sectorCommand[2] = (byte) (currentSector >> 8);
                        Log.i("OTA three ", bytesToHex(sectorCommand));
                        // Paced on a worker thread as the first sector is.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                OtaBleClient.getInstance(xiaodaolswActivity.this).send(sectorCommand, false);
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                for (int i = 0; i < packetsPerSector; i++) {
                                    byte[] packetData = new byte[payloadSize + 1];
                                    byte[] sectorData = new byte[payloadSize];
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    packetData[0] = (byte) (i & 0xFF);
                                    if (i == packetsPerSector - 1) {
                                        // padBuffer returns a copy with 10000 zero bytes appended,
                                        // so reads past the firmware end in the final sector get
                                        // zeros; sector 2, packet 5 reads from 2 * 4096 + 5 * 243
                                        // = 9407. A fresh copy is made on each call.
                                        System.arraycopy(padBuffer(firmwareData), currentSector * sectorSize + i * payloadSize, sectorData, 0, (sectorSize - i * payloadSize));
                                    } else {
                                        System.arraycopy(padBuffer(firmwareData), currentSector * sectorSize + i * payloadSize, sectorData, 0, payloadSize);
                                    }

                                    System.arraycopy(sectorData, 0, packetData, 1, payloadSize);
                                    Log.i("OTA 分段 ", "" + bytesToHex(packetData).length());
                                    OtaBleClient.getInstance(xiaodaolswActivity.this).writePacket(packetData, false);
                                }
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Log.i("发送的包", "总共" + totalPackets + "第 " + currentSector + "个包");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        statusText.setText("总共" + totalPackets + "第 " + currentSector + "个包");
                                        // Progress counts sectors sent out of totalPackets, hence
                                        // currentSector + 1.
                                        getProgressDialog(xiaodaolswActivity.this).setProgress(totalPackets, currentSector + 1);
                                    }
                                });
                                OtaBleClient.getInstance(xiaodaolswActivity.this).readData();
                            }
                        }).start();
                        return;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        }
    };

    /**
     * Returns a new array holding original followed by 10000 zero bytes; original is left
     * unchanged.
     */
    public static byte[] padBuffer(byte[] original) {
        byte[] buffer = new byte[original.length+10000];
        System.arraycopy(original, 0, buffer, 0, original.length);
        return buffer;
    }

    /**
     * Lists the three OtaBleClient actions that otaReceiver handles, taking the action strings
     * from the shared client instance.
     */
    public final IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(OtaBleClient.getInstance(xiaodaolswActivity.this).ACTION_STATE);
        filter.addAction(OtaBleClient.getInstance(xiaodaolswActivity.this).ACTION_DATA);
        filter.addAction(OtaBleClient.getInstance(xiaodaolswActivity.this).ACTION_DATA_READ);
        return filter;
    }

    /**
     * Writes each byte as two uppercase hex digits, separated by spaces: {0x05, (byte) 0x80} gives
     * 05 80, since %02X prints a negative byte as its unsigned value. Null or empty input gives an
     * empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return "";

        StringBuilder hexString = new StringBuilder(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            // 转换为无符号整数并格式化为两位十六进制
            hexString.append(String.format("%02X", b));
            if (i < bytes.length - 1) {
                hexString.append(' ');
            }
        }
        return hexString.toString();
    }
    /**
     * Any RESULT_OK replaces firmwarePath with the path FileUtils resolves from the returned URI,
     * whatever the requestCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            firmwarePath = FileUtils.getPath(this,data.getData());
            Log.d("ota", "选择文件返回：" +firmwarePath);
           Toast.makeText(xiaodaolswActivity.this, "文件路径：" + firmwarePath, Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * Registers otaReceiver before the download starts, so device broadcasts are caught from then
     * on, and downloads from the downloadUrl extra. statusText is looked up here and later written
     * by the sector threads.
     */
    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_xiaodao);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.xiaodao_backgroud), 0);
        registerReceiver(otaReceiver, createIntentFilter());
        String downloadUrl  = getIntent().getStringExtra("downloadUrl");

        LoadingManager.showLoading("正在下载", xiaodaolswActivity.this);
        startDownload(downloadUrl,xiaodaolswActivity.this);
        setBinButton = findViewById(R.id.set_bin);
        statusText = findViewById(R.id.text);
        startOtaButton = findViewById(R.id.start_ota);
        titleView = findViewById(R.id.title);
        titleView.setText("蓝牙升级");
        backButton = findViewById(R.id.title_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



    }

    /**
     * Disconnects the shared BLE client and unregisters the receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        OtaBleClient.getInstance(xiaodaolswActivity.this).disconnect();
        unregisterReceiver(otaReceiver);
    }




}
