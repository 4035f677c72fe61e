/*
 * Shows the app's About screen and drives its self-update flow. onCreate binds the views, displays
 * the installed version name, starts checkVersion and registers installReceiver. checkVersion
 * stores the server's version code, notes and download URL in fields and shows red_oval when an
 * update exists. Tapping update_relative first checks notification, file and storage permissions,
 * then either shows updateHandler's dialog, whose confirm button runs DownloadTask to start
 * DownloadApkService, or reports the app is current. When an "INSTALL" broadcast arrives, the
 * receiver checks the APK's size and launches the installer, routing through the unknown-sources
 * settings page (request 21) when needed.
 */
package com.renmetor.myapplication2.activity;

import androidx.core.app.ActivityCompat;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import app.http.HttpUtil;
import app.http.ResponseCallback;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;


import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.service.DownloadApkService;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import api.ApiUrls;
import api.AuthHelper;

import okhttp3.Call;

import androidx.core.app.NotificationManagerCompat;

import app.util.ToastUtil;

public class AboutActivity extends BaseActivity {
    public String currentDownloadUrl;
    /**
     * Stays null until checkVersion gets result "1"; update_relative treats null as "no answer
     * yet" and compares any other value numerically.
     */
    public String latestVersionCode;
    /**
     * Badge that checkVersion makes visible only when the server's version code is greater than
     * the installed one.
     */
    @Bind(R.id.red_oval)
    TextView red_oval;
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.version_name)
    TextView version_name;
    /**
     * Set to false when the update dialog is confirmed; nothing in this class sets it back, so
     * later taps only show the "already downloading" toast.
     */
    public boolean canDownload = true;
    /**
     * 0 until checkVersion runs, then the installed versionCode, or -1 when the package lookup
     * fails.
     */
    public int currentVersionCode = 0;
    public String downloadUrl = "";

    /**
     * Taken from the HTTP Content-Length and passed to DownloadApkService; HttpURLConnection gives
     * -1 when the length is unknown.
     */
    public int fileLength;

    /**
     * Shows the "already latest" toast only for messages with what == 1, which is what
     * update_relative sends.
     */
    public Handler latestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted() && msg.what == 1) {
                ToastUtil.show(appContext, "当前是最新版本");
            }
            super.handleMessage(msg);
        }
    };
    public int lastVersionCode = 0;
    public String updateNews = "";
    public String updateTitle = "新版本更新内容";
    /**
     * Any message shows the update dialog built from the updateTitle and updateNews stored by the
     * last checkVersion.
     */
    public Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            new AlertDialog.Builder(appContext).setTitle(updateTitle).setMessage(updateNews).setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cleared before the download starts so that another tap on the update row
                    // during the download is refused.
                    canDownload = false;
                    startDownload(downloadUrl);
                    dialog.dismiss();
                }
            }).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    };

    @OnClick({R.id.filings})
    public void filings() {
        openIcpRecord(this);
    }

    public Intent installIntent;
    /**
     * Registered in onCreate and unregistered in onDestroy. It expects a "file" path extra and an
     * "mFileLength" byte count with the "INSTALL" action.
     */
    public final BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("INSTALL")) {
                final String fileName = intent.getStringExtra("file");
                File file = new File(fileName);
                // Defaults to 0 when the extra is absent, so in that case only an empty file
                // passes the size check.
                long mFileLength = intent.getLongExtra("mFileLength", 0);
                // Kept in a field because onActivityResult relaunches this same intent after the
                // install permission is granted.
                installIntent = new Intent("android.intent.action.VIEW");
                // Only install when the downloaded file is complete
                if (!file.exists() || file.length() != mFileLength) {
                    ToastUtil.show(appContext, R.string.install_fail_hint);
                    return;
                }
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri apkUri = FileProvider.getUriForFile(context, appContext.getPackageName() + ".fileprovider", file);
                    installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    // From O onward the app needs the install-unknown-apps permission; without it
                    // the prepared intent is left in installIntent and the user is sent to
                    // settings.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (!getPackageManager().canRequestPackageInstalls()) {
                            ToastUtil.show(appContext, "请打开安装未知应用权限");
                            requestInstallPermission();
                            return;
                        }
                    }
                    // From N onward the installer is started from this activity rather than from
                    // the receiver's context.
                    context = AboutActivity.this;
                } else {
                    installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                }
                context.startActivity(installIntent);
            }
        }
    };

    @OnClick({R.id.agreement})
    public void TermsofUse() {
        startActivity(new Intent(this, FunctionintroductionActivity.class));
    }

    /**
     * Does nothing below R. It tries this package's all-files-access page first and falls back to
     * the general list when no activity handles that intent.
     */
    public static void requestAllFilesAccess(FragmentActivity aboutActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
            intent.setData(Uri.parse("package:" + appContext.getPackageName()));
            try {
                aboutActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                aboutActivity.startActivity(new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"));
            }
        }
    }

    @OnClick({R.id.account_cancellation})
    public void account_cancellation() {
    }

    @OnClick({R.id.clean})
    public void clean() {
        ToastUtil.show(this, "缓存已清理");
    }

    public Intent downloadIntent;

    /**
     * Returns -1 when the package is not installed; checkVersion compares that value with the
     * server's code.
     */
    public int getInstalledVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * The authorization header is set on HttpUtil's shared headers before the post, so later
     * HttpUtil requests carry the current token as well.
     */
    public final void checkVersion() {
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post(ApiUrls.softwareVersionUrl, buildVersionParams(), new ResponseCallback.StringResponseCallback()
        {
            @Override
            public void onSuccess(String result) {
                System.out.println("获取软件版本更新信息接口" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A result other than "1" leaves every version field unchanged, so
                    // latestVersionCode stays null.
                    if (jsonObject.getString("result").equals("1")) {
                        JSONObject versionObject = jsonObject.getJSONObject("softwareVersion");
                        currentVersionCode = getInstalledVersionCode(AboutActivity.appContext, getAppPackageName(AboutActivity.this));
                        latestVersionCode = versionObject.getString("versionCode");
                        String updateNews = versionObject.getString("upNews");
                        String downloadUrl = versionObject.getString("downloadUrl");
                        AboutActivity.this.downloadUrl = downloadUrl;
                        AboutActivity.this.updateNews = updateNews;
                        updateTitle = "版本更新：" + latestVersionCode;
                        // With server code "105" and installed code 104 the badge is shown; with
                        // "104" it is hidden. A non-numeric code throws and is caught below, after
                        // downloadUrl and updateNews are already stored.
                        if (Integer.parseInt(latestVersionCode) > currentVersionCode) {
                            red_oval.setVisibility(View.VISIBLE);
                            return;
                        }
                        red_oval.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On failure latestVersionCode stays null, and update_relative then shows the
            // network-error toast.
            @Override
            public void onFailure(Call call, Exception exception) {

            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    public class DownloadTask extends AsyncTask<String, Void, Void> {
        public DownloadTask() {
        }

        @Override
        @SuppressLint("SuspiciousIndentation")
        public Void doInBackground(String... strings) {
            currentDownloadUrl = strings[0];
            Log.i("下载地址 ", currentDownloadUrl);
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(currentDownloadUrl).openConnection();
                // getContentLength connects implicitly, so a network error here becomes an
                // IOException and the service is never started.
                fileLength = conn.getContentLength();
                // Both branches start the service the same way. Only with storage mounted is
                // WRITE_EXTERNAL_STORAGE checked, and a missing grant requests it (code 5) and
                // stops without starting the service.
                if (isStorageAvailable()) {
                    if (ContextCompat.checkSelfPermission(AboutActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AboutActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 5);
                        return null;
                    }
                    downloadIntent = DownloadApkService.createIntent(AboutActivity.this, currentDownloadUrl, fileLength);
                    // From O onward a background start must use startForegroundService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        AboutActivity.this.startForegroundService(downloadIntent);
                    } else {
                        AboutActivity.this.startService(downloadIntent);
                    }
                } else {
                    downloadIntent = DownloadApkService.createIntent(AboutActivity.this, currentDownloadUrl, fileLength);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        AboutActivity.this.startForegroundService(downloadIntent);
                    } else {
                        AboutActivity.this.startService(downloadIntent);
                    }
                }
                return null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    // The result arrives in onActivityResult with request code 21
    public final void requestInstallPermission() {
        // Opens the unknown-sources settings page for this package; the answer comes back in
        // onActivityResult.
        Uri packageName = Uri.parse("package:" + appContext.getPackageName());
        startActivityForResult(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", packageName), 21);
    }

    /**
     * Matches only the "INSTALL" action, which installReceiver checks again.
     */
    public final IntentFilter createInstallFilter() {
        IntentFilter installFilter = new IntentFilter();
        installFilter.addAction("INSTALL");
        return installFilter;
    }

    /**
     * Starts the view intent whether or not resolveActivity found a handler. It returns true only
     * when one was found, and false if no handler was found or the start throws.
     */
    public boolean openIcpRecord(Context context) {
        try {
            if (context.getPackageManager().resolveActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://beian.miit.gov.cn/")), 0) != null) {
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://beian.miit.gov.cn/")));
                return true;
            }
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://beian.miit.gov.cn/")));
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the request-21 settings page continues.
        if (resultCode != RESULT_OK || requestCode != 21) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appContext.getPackageManager().canRequestPackageInstalls()) {
            // Relaunches the installIntent the receiver prepared, and only if some activity can
            // handle it.
            if (appContext.getPackageManager().queryIntentActivities(installIntent, 0).size() > 0) {
                appContext.startActivity(installIntent);
            }
        } else {
            ToastUtil.show(appContext, "请打开安装未知应用权限");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Binding must come before setText, because title and version_name are null until
        // ButterKnife.bind runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);
        title.setText("关于APP");
        version_name.setText("V " + getVersionName(appContext));
        checkVersion();
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, installReceiver, createInstallFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static boolean isExternalStorageMounted() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        return true;
    }

    public static boolean isStorageAvailable() {
        return isExternalStorageMounted();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(installReceiver);
    }

    public Map<String, String> buildVersionParams() {
        Map<String, String> map = new HashMap<>();
        // The request sends only this id; the server answers with a single softwareVersion object.
        map.put("softwareVersionId", "YOUR_SOFTWARE_VERSION_ID");
        return map;
    }

    @OnClick({R.id.title_left})
    public void left() {
        finish();
    }

    @OnClick({R.id.privacy})
    public void read_privacy() {
        startActivity(new Intent(this, PrivacyPolicyActivity.class));
    }

    /**
     * Returns null when the lookup fails, and onCreate then shows "V null".
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void startDownload(String url) {
        new DownloadTask().execute(url);
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    @OnClick({R.id.update_relative})
    public void update_relative() {
        // Permissions not yet granted are collected here and requested only if the earlier checks
        // below pass.
        List<String> mAccrectReqList = new ArrayList<>();
        // The checks run in a fixed order: notifications, then all-files access on R and later,
        // then storage, then the version result. The first failing check shows its dialog and ends
        // the tap, so with notifications off only that dialog appears even when an update exists.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            mAccrectReqList.add("android.permission.READ_EXTERNAL_STORAGE");
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            mAccrectReqList.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("请打开通知权限，通知更新进度").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    // Below O the button only closes the dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("android.provider.extra.APP_PACKAGE", appContext.getPackageName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                    }
                }
            }).show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("APP被禁止访问所有文件，将不能正常使用下载文件功能，如果需要使用，请授权所有文件权限").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AboutActivity.requestAllFilesAccess(AboutActivity.this);
                }
            })
                    .show();
        } else if (!mAccrectReqList.isEmpty()) {
            new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("APP被禁止访问存储，将不能正常使用下载文件功能，如果需要使用，请授权存储权限").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Uses request code 5, the same code DownloadTask uses for its storage
                    // request.
                    ActivityCompat.requestPermissions(AboutActivity.this, mAccrectReqList.toArray(new String[mAccrectReqList.size()]), 5);
                }
            }).show();
        } else if (latestVersionCode == null) {
            // The version check has not answered yet, or failed.
            ToastUtil.show(this, "操作失败，请检查网络后重试");
        }else if (Integer.parseInt(latestVersionCode) > currentVersionCode) {
            if (canDownload) {
                Message message = updateHandler.obtainMessage();
                updateHandler.sendMessage(message);
            } else {
                ToastUtil.show(this, "已在下载安装包，请稍后");
            }
        } else {
            // what must be 1, because latestHandler ignores every other value.
            latestHandler.obtainMessage(1).sendToTarget();
        }
    }
}
