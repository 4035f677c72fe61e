/*
 * Scans for nearby BLE devices, lists them, and takes a chosen device through server registration
 * and a device exchange. onCreate asks for location and, from API 31, Bluetooth permissions, then
 * checkBluetoothEnabled starts a scan; ScanCallback threads fill devices and post
 * MSG_REFESH_DEVICE to mHandler, which redraws on the main thread. A tapped row sets bluetoothId,
 * and after confirmation requestBindCheck asks the server; on result "1", MSG_BIND binds
 * BleService and startBinding connects with a 15-second timeout. Frames from onDataReceived then
 * drive requestBind and sendModifyKey, and finally a popup that opens NewAddCarActivity with
 * bluetoothId and connectId.
 */
package com.renmetor.myapplication2.activity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.BleBroadcastUtils;
import app.util.LoadingManager;
import app.util.ToastUtil;
import app.http.HttpUtil;
import app.http.ResponseCallback;
import app.ble.BleProxy;
import app.ble.FrameParser;
import app.ble.ProtocolCommands;

import api.AuthHelper;
import api.ApiUrls;
import app.hex.HexUtil;
import app.adapter.DeviceListAdapter;
import app.model.ScanDevice;

import okhttp3.Call;

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.appliction.MyApplication;
import com.renmetor.myapplication2.utils.MyListView;
import com.ble.ble.BleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class QuitActivity extends BaseActivity {

    /**
     * Static, so every instance of this activity shares one proxy; it is set when MSG_BIND is
     * handled and cleared in onServiceDisconnected.
     */
    public static BleProxy bleManager;
    public final String TAG = "QuitActivity";
    /**
     * Request code for the system enable-Bluetooth screen; onActivityResult starts the scan on
     * RESULT_OK without checking which request returned.
     */
    public final int REQUEST_ENABLE_BT = 1;
    /**
     * Handler message codes, which must stay distinct.
     */
    public final int MSG_REFESH_DEVICE = 3;
    public final int MSG_BIND = 2;
    public final int MSG_CONNECT_TIMEOUT = 4;
    public final int MSG_NODIFY_ADDRESS = 5;
    public final int MSG_COMMAND_OK = 6;

    /**
     * Created in onCreate; refreshListener and startScan clear it, and MSG_REFESH_DEVICE hands it
     * the devices list again.
     */
    public DeviceListAdapter adapter;

    /**
     * ScanThread appends to this list from worker threads while holding the ScanCallback's lock;
     * the clearing and reading happen in this class.
     */
    public ArrayList<ScanDevice> devices;
    public MyListView deviceListview;

    /**
     * getDefaultAdapter returns null on hardware without Bluetooth, and checkBluetoothEnabled
     * reports that case as unavailable.
     */
    public BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    public int cur_device_seleted = -1; // 当前选中的传感器的序号

    /**
     * startScan refuses to start while this is true. refresh() clears it first so that a button
     * press always restarts the scan, and the pull-to-refresh path flips it to toggle scanning.
     */
    public boolean mScanning = false; // 当前是否正在扫描

    public boolean found = false;
    public boolean connected = false;

    /**
     * Holds at most one pending ConnectTimeoutTask: startBinding cancels any earlier one, and
     * onDestroy cancels the current one.
     */
    public Timer timer;
    /**
     * True from a successful bindService until the unbind in MSG_NODIFY_ADDRESS, so onDestroy
     * unbinds only a connection that is still held.
     */
    public boolean serviceBound;
    /**
     * Address of the tapped device, read by onServiceConnected, the bind and modify-key
     * parameters, FrameParser and the popup's intent.
     */
    public String bluetoothId;

    public String carselect; //绑定哪一辆车
    public LinearLayout popwindows;
    public View view; //pop 的布局
    public PopupWindow popupWindow;
    /**
     * Filled from the bind response and handed to NewAddCarActivity together with the address.
     */
    public String connectId; //蓝牙的标识；

    /**
     * 离开页面
     */
    @OnClick(R.id.title_left)
    public void left() {
        finish();
    }

    /**
     * 刷新列表
     */
    @OnClick(R.id.refresh)
    public void refresh() {
        // Forcing isReceiving true lets the pull-to-refresh listener work again, and clearing
        // mScanning keeps startScan from returning early.
        BleBroadcastUtils.isReceiving = true;
        mScanning = false;
        startScan();
    }

    /**
     * 刷新列表的监听器
     */
    public MyListView.RefreshListener refreshListener = new MyListView.RefreshListener() {
        @Override
        public void onRefresh() {
            // isReceiving is false after checkBluetoothEnabled found no adapter or found Bluetooth
            // off, so the pull is refused with a message.
            if (!BleBroadcastUtils.isReceiving) {
                ToastUtil.show(QuitActivity.this, R.string.bluetooth_is_not_available);
                return;
            }

            AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            ContextCompat.checkSelfPermission(QuitActivity.this, Manifest.permission.BLUETOOTH_SCAN);
                        }
                        // Stopping the scan and the 500 ms pause run in doInBackground to keep the
                        // list's thread free. Exceptions are only printed, and onPostExecute still
                        // runs afterwards.
                        MyApplication.getBluetoothAdapter().stopLeScan(mLeScanCallback);
                        try {
                            // 延迟500毫秒
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // 停止蓝牙扫描
                    // Without the scan right there is no scan to start or stop.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            && ContextCompat.checkSelfPermission(QuitActivity.this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                        // The pull indicator is closed on this early path as well.
                        deviceListview.onRefreshComplete();
                        return;
                    }
                    MyApplication.getBluetoothAdapter().stopLeScan(mLeScanCallback);
                    // The pull toggles scanning: during an active scan it only stops the scan, and
                    // while idle it clears the list and starts a fresh scan. Unlike startScan,
                    // this path starts the scan directly on the main thread.
                    if (mScanning) {
                        // 若刷新时还在扫描
                        mScanning = false;

                        Log.e(TAG, "onPostExecute()");

                    } else {
                        // 清空列表
                        if (devices != null)
                            devices.clear();
                        if (adapter != null) {
                            // 刷新适配器
                            adapter.clear();
                        }
                        // 开始扫描
                        MyApplication.getBluetoothAdapter().startLeScan(mLeScanCallback);

                        mScanning = true;
                    }

                    deviceListview.onRefreshComplete();
                }

            };
            // execute runs doInBackground on a background thread and then onPostExecute on the
            // main thread.
            asyncTask.execute(null, null, null);

        }
    };

    /**
     * 蓝牙设备的点击监听器
     */
    public final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ContextCompat.checkSelfPermission(QuitActivity.this, Manifest.permission.BLUETOOTH_SCAN);
            }
            // The scan is stopped as soon as any row is tapped, including the header.
            MyApplication.getBluetoothAdapter().stopLeScan(mLeScanCallback);
            // Row 0 is the list header, so list rows are offset by one; for example, position 3
            // maps to devices.get(2) and cur_device_seleted 2.
            if (position == 0) {
                // 头部
                return;
            }
            cur_device_seleted = position - 1;
            BluetoothDevice device = devices.get(position - 1).getDevice();
            // Stored before the dialog so that onServiceConnected and the bind parameters later
            // see the same address.
            bluetoothId = device.getAddress();
            showPairConfirm(device.getAddress());

        }
    };
    /**
     * 扫描蓝牙的回调
     */
    public BluetoothAdapter.LeScanCallback mLeScanCallback = new ScanCallback(this);

    /**
     * 刷新列表的UI(ListView)
     */
    public Handler mHandler = new Handler() {

        // Created on the main thread while the activity is constructed, so it dispatches there;
        // worker threads and HTTP callbacks post codes to it so that UI and service work runs on
        // that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // bindService with BIND_AUTO_CREATE starts BleService if needed, and the
                // connection arrives later in serviceConnection. bleManager is assigned right
                // after the call, before onServiceConnected can use it.
                case MSG_BIND:// 允许绑定，连接蓝牙服务
                    BleBroadcastUtils.isNotifyEnabled = true;
                    Intent bleServiceIntent = new Intent(QuitActivity.this, BleService.class);
                    serviceBound = bindService(bleServiceIntent, serviceConnection, BIND_AUTO_CREATE);
                    bleManager = BleProxy.getInstance(QuitActivity.this);
                    break;
                case MSG_REFESH_DEVICE:
                    if (adapter == null) {
                        adapter = new DeviceListAdapter(QuitActivity.this);
                        adapter.setDevices(devices);
                        deviceListview.setAdapter(adapter);
                    } else {
                        adapter.setDevices(devices);
                    }
                    break;

                // Sent by ConnectTimeoutTask. It clears the connecting state of the selected row
                // and tells the user; the size check keeps an empty list from being indexed.
                case MSG_CONNECT_TIMEOUT:
                    LoadingManager.dismissLoading();
                    if (cur_device_seleted != -1 && devices.size() > 0) {

                        devices.get(cur_device_seleted).setConnecting(false);
                        if (adapter != null) {
                            // 刷新适配器,传入扫描的设备数据
                            adapter.setDevices(devices);
                        }
                        ToastUtil.show(QuitActivity.this, R.string.connect_time_out);
                    }

                    BleBroadcastUtils.isLog = false;
                    break;
                // Final step after the device's reply. The BLE link and the service binding are
                // released here, serviceBound is cleared so onDestroy does not unbind again, and
                // then the popup is shown.
                case MSG_NODIFY_ADDRESS:
                    LoadingManager.dismissLoading();
                    bleManager.disconnect();
                    unbindService(serviceConnection);
                    serviceBound = false;
                    showPopupWindow();
                    break;
            }

        }
    };

    /**
     * 连接服务的异步消息通知
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The proxy gets the binder before it starts the foreground service or connects.
            // startBinding runs only when a row has set a non-empty bluetoothId.
            bleManager.onServiceBound(service);
            bleManager.startForegroundService();
            if (bluetoothId != null && !bluetoothId.equals("")) {
                startBinding(bluetoothId);
            }


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Once bleManager is null, startBinding returns at once.
            bleManager = null;
        }
    };

    /**
     * Copies currentLen bytes starting at start into a new array; for example, copyRange(value, 5,
     * 6) returns value[5] through value[10]. A range past the end throws
     * ArrayIndexOutOfBoundsException, and a negative length throws NegativeArraySizeException.
     */
    public static byte[] copyRange(byte[] oldByte, int start, int currentLen) {

        byte[] newByte = new byte[currentLen];

        for (int oldByteIndex = start; oldByteIndex < (start + currentLen); oldByteIndex++) {
            newByte[oldByteIndex - start] = oldByte[oldByteIndex];
        }
        return newByte;
    }

    @Override
    public void onDataReceived(final byte[] value) {
        // Each frame is handled on its own thread because the branches send BLE data or start HTTP
        // requests. The three checks have no else between them, so every frame is tested against
        // all three.
        new Thread() {
            public void run() {
                FrameParser deviceDataExtractor = new FrameParser(value, QuitActivity.this, bluetoothId, QuitActivity.this);
                // Device-id frame: isSending is set before the learn-MAC command goes out, which
                // stops ConnectTimeoutTask from disconnecting; lastAddress is then loaded from the
                // learnMacAddress preference.
                if (deviceDataExtractor.parseDeviceId()) {
                    BleBroadcastUtils.isSending = true;
                    bleManager.sendMessage(ProtocolCommands
                            .generateLearnMac(QuitActivity.this), true);
                    BleBroadcastUtils.lastAddress = BleBroadcastUtils.getStringPref(
                            QuitActivity.this, "learnMacAddress");

                }
                if (deviceDataExtractor.isAckFrame()) {
                    if (value[4] == 1) { //表示成功
                        Log.i("设置", "成功");
                        // On success, the six bytes at offsets 5 to 10 become a hex string with
                        // its spaces removed, and requestBind later forwards that string as
                        // bluetoothKey.
                        String address = HexUtil.toHexString(copyRange(value, 5, 6)).replace(" ", "");
                        requestBind(address);
                    } else {
                        Log.i("设置", "失败");
                    }

                }
                if (deviceDataExtractor.isNackFrame()) {
                    Log.i("设置", "保存成功");
                    if (value[4] == 1) { //表示成功
                        // Posted to mHandler because this code runs on a worker thread, and
                        // MSG_NODIFY_ADDRESS unbinds the service and shows a popup.
                        mHandler.obtainMessage(MSG_NODIFY_ADDRESS).sendToTarget();
                    } else {
                        Log.i("设置", "失败");
                    }
                }
            }

            ;
        }.start();
    }

    /* onRequestPermissionsResult() - 处理运行时权限请求的回调 */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 2 (Bluetooth, from requestBluetoothPermissions) and 3 (location) call
        // checkBluetoothEnabled whatever the user chose; on API 31 and later, the scan thread
        // checks BLUETOOTH_SCAN again itself.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkBluetoothEnabled(); // 检查蓝牙是否可用并开始扫描
                } else {
                    ToastUtil.show(QuitActivity.this, "未获取权限");
                }
                break;
            case 2: // 蓝牙权限请求代码（API 31以上）
            case 3: // 位置权限请求代码
                checkBluetoothEnabled();
                break;
        }
    }

    /**
     * Called from onCreate only on API 31 and later, where these three runtime permissions exist.
     * All missing ones are requested together under code 2, and when none is missing the flow goes
     * straight on to the Bluetooth check.
     */
    public final void requestBluetoothPermissions() {
        List<String> bluetoothPermissions = new ArrayList<>();

        // 检查并添加需要的蓝牙权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            bluetoothPermissions.add(Manifest.permission.BLUETOOTH_SCAN);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED) {
            bluetoothPermissions.add(Manifest.permission.BLUETOOTH_ADVERTISE);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            bluetoothPermissions.add(Manifest.permission.BLUETOOTH_CONNECT);
        }


        if (!bluetoothPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, bluetoothPermissions.toArray(new String[bluetoothPermissions.size()]), 2);
        } else {
            checkBluetoothEnabled(); // 如果蓝牙权限已经授予，直接检查蓝牙是否可用
        }
    }

    /**
     * requestBindCheck() - 向后台检查设备是否可以绑定
     */
    public final void requestBindCheck(String address) {
        final String ID = address;

        // 设置登录/连接的 header
        String accessToken = AuthHelper.getToken();
        // The authorization header is set from AuthHelper's current token before each of the three
        // requests in this class.
        HttpUtil.setCommonHeader("authorization", accessToken); // 设置 Authorization

        String postUrl = ApiUrls.CHECK_BIND_URL;

        // The server decides whether this address may be bound. Only result "1" moves on to
        // MSG_BIND; any other result shows the server's message, and a failure shows a network
        // toast.
        HttpUtil.post(postUrl, buildBindCheckParams(address), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {

                Toast.makeText(
                        getApplicationContext(),
                        "操作失败，请检查网络后重试",
                        Toast.LENGTH_SHORT
                ).show();

            }


            @Override
            public void onSuccess(String response) {


                System.out.println("检查绑定接口" + response);
                try {
                    JSONObject mRet = new JSONObject(response);
                    if (mRet.getString("result").equals("1")) { //可以绑定
                            // Routed through mHandler so that bindService runs on the main thread.
                            Message msg = mHandler.obtainMessage(MSG_BIND);
                            Bundle bundle = new Bundle();
                            bundle.putString("ID", ID);
                            msg.setData(bundle);
                            msg.sendToTarget();
                    } else { //提示
                        // A response without a message field throws inside the try, and that
                        // exception is only printed.
                        ToastUtil.show(QuitActivity.this, mRet.getString("message"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public Map<String, String> buildBindCheckParams(String bluetoothID) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("bluetoothId", bluetoothID); //蓝牙id


        return params;
    }

    /**
     * On result "1", stores connectId and moves on to the key change. Any other result or a parse
     * error ends the sequence here with no message; a failure ends it with one. The bind
     * parameters use the bluetoothId field, not this argument.
     */
    public final void requestBind(String blueTooth) {
        final String bluetoothID = blueTooth;
        // 请求设备绑定
        // 设置登录/连接的 header
        String accessToken = AuthHelper.getToken();
        HttpUtil.setCommonHeader("authorization", accessToken); // 设置 Authorization

        String postUrl = ApiUrls.BIND_URL;

        HttpUtil.post(postUrl, buildBindParams(), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                // A failed step ends the pairing: the dialog closes, the link drops, the user is told.
                LoadingManager.dismissLoading();
                bleManager.disconnect();
                ToastUtil.show(QuitActivity.this, "操作失败，请检查网络后重试");
            }


            @Override
            public void onSuccess(String response) {


                System.out.println("绑定接口" + response);
                try {
                    JSONObject mRet = new JSONObject(response);
                    if (mRet.getString("result").equals("1")) {

                        connectId = mRet.getString("connectId");
                        // The address parsed from the ack frame goes on as the new bluetoothKey,
                        // while buildModifyKeyParams takes bluetoothId from the field.
                        sendModifyKey(bluetoothID);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * On result "1", the proxy sends ProtocolCommands.setMode1 to the device. Any other result or
     * a parse error stops here without a message, and a failure ends the pairing as in
     * requestBind.
     */
    public final void sendModifyKey(String bluetoothKey) {
        // 设置登录/连接的 header
        String accessToken = AuthHelper.getToken();
        HttpUtil.setCommonHeader("authorization", accessToken); // 设置 Authorization

        String postUrl = ApiUrls.MODIFY_KEY_URL;

        HttpUtil.post(postUrl, buildModifyKeyParams(bluetoothKey), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                // A failed step ends the pairing: the dialog closes, the link drops, the user is told.
                LoadingManager.dismissLoading();
                bleManager.disconnect();
                ToastUtil.show(QuitActivity.this, "操作失败，请检查网络后重试");
            }


            @Override
            public void onSuccess(String response) {


                System.out.println("修改蓝牙秘钥" + response);
                try {
                    JSONObject mRet = new JSONObject(response);
                    if (mRet.getString("result").equals("1")) {
                        bleManager.sendMessage(ProtocolCommands.setMode1, true);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Sends the field bluetoothId, which is the scanned address, together with the key argument,
     * so both values reach the server in one request.
     */
    public Map<String, String> buildModifyKeyParams(String bluetoothKey) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("bluetoothId", bluetoothId); //蓝牙id
        params.put("bluetoothKey", bluetoothKey);

        return params;
    }

    /**
     * bluetoothId must already have been set by a row tap; otherwise the map holds null for it,
     * which HashMap allows.
     */
    public Map<String, String> buildBindParams() {

        Map<String, String> params = new HashMap<String, String>();

        params.put("modelName", "保镖");
        params.put("deviceName", "我的爱车");
        params.put("bluetoothId", bluetoothId); //蓝牙id
        params.put("memberId", MyApplication.memberId);


        return params;
    }

    /**
     * Filled by the view binder during ButterKnife.bind and cleared on unbind.
     */
    @Bind(R.id.title)
    TextView mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quit);
        // bind has to follow setContentView so that the title view exists to be found.
        ButterKnife.bind(this);
        mTitle.setText("蓝牙绑定");

        deviceListview = (MyListView) findViewById(R.id.devicesListView_quit);
        // The list and the adapter are created before the listeners and permission steps, because
        // those steps can reach startScan, which clears both.
        devices = new ArrayList<ScanDevice>();

        // 创建适配器
        if (adapter == null)
            adapter = new DeviceListAdapter(this);

        adapter.setDevices(devices);

        // 绑定适配器
        deviceListview.setAdapter(adapter);

        // 设置刷新的监听器
        deviceListview.setonRefreshListener(refreshListener);
        // 设置item的监听器
        deviceListview.setOnItemClickListener(onItemClickListener);
        popwindows = (LinearLayout) findViewById(R.id.popwindows);
        carselect = getIntent().getStringExtra("carselect");


        int currentapiVersion = Build.VERSION.SDK_INT;
        // Location is checked on every API level, and on API 31 and later the Bluetooth check
        // follows, so checkBluetoothEnabled can run twice; startScan's mScanning guard keeps the
        // second call from restarting the scan.
        requestLocationPermissions();
        if (currentapiVersion >= Build.VERSION_CODES.S) {
            requestBluetoothPermissions();
        }

    }


    // 请求位置权限
    public final void requestLocationPermissions() {
        List<String> locationPermissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            locationPermissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            locationPermissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // When any location permission is missing, an explanatory dialog comes first, and the
        // system request with code 3 is made only from its button.
        if (locationPermissions.isEmpty()) {

            checkBluetoothEnabled(); // 如果位置权限已经授予，直接检查蓝牙是否可用

        } else {
            // 先提示用户，再请求位置权限
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("温馨提示");
            builder.setMessage("APP被禁止访问定位和蓝牙连接，将不能正常使用扫描蓝牙和连接功能，如果需要使用，请授权定位和蓝牙连接权限");
            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    ActivityCompat.requestPermissions(QuitActivity.this, locationPermissions.toArray(new String[locationPermissions.size()]), 3);

                }
            });
            builder.show();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The connect timeout and the service binding end with the screen.
        if (timer != null) {
            timer.cancel();
        }
        if (serviceBound) {
            unbindService(serviceConnection);
        }
        // 处理界面消毁时的一些操作
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Without BLUETOOTH_SCAN on API 31 and later, stopping the scan is skipped; this
            // return sits after the timer and service release so that those steps are not skipped
            // with it.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {

                return;
            }
        }
        MyApplication.getBluetoothAdapter().stopLeScan(mLeScanCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The enable-Bluetooth screen returns RESULT_OK when the user turns Bluetooth on, which
        // marks receiving as available and starts the scan.
        if (resultCode == Activity.RESULT_OK) {
            BleBroadcastUtils.isReceiving = true;
            startScan();
        }
    }

    /**
     * mScanning is set synchronously so that repeat calls return at once. The list is emptied on
     * the calling thread, then a worker stops any old scan, waits 500 ms and starts a new one with
     * the same callback.
     */
    public final void startScan() {
        if (mScanning)
            return;
        mScanning = true;
        devices.clear();
        if (adapter != null)
            adapter.clear(); // 刷新适配器
        new Thread() {
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ContextCompat.checkSelfPermission(QuitActivity.this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {

                        return;
                    }
                }
                MyApplication.getBluetoothAdapter().stopLeScan(mLeScanCallback);
                try {
                    // 延迟500毫秒执行
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 开始扫描
                MyApplication.getBluetoothAdapter().startLeScan(mLeScanCallback);
            }

            ;
        }.start();
    }

    /**
     * Has three outcomes: no adapter, Bluetooth off, or Bluetooth on. The first two set
     * isReceiving false, and Bluetooth off also opens the system enable screen, which on API 31
     * and later needs BLUETOOTH_CONNECT, so without that permission the method returns with
     * Bluetooth still off.
     */
    public final void checkBluetoothEnabled() {
        // 检查设备是否支持蓝牙
        if (mBluetoothAdapter == null) {
            BleBroadcastUtils.isReceiving = false;
            Toast.makeText(this, R.string.bluetooth_is_not_available, Toast.LENGTH_SHORT)
                    .show();
        } else {
            // 设备支持蓝牙,检测蓝牙是否打开
            if (!mBluetoothAdapter.isEnabled()) {
                // 蓝牙未开启状态
                BleBroadcastUtils.isReceiving = false;
                // 弹出打开蓝牙的对话框
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

            } else {
                BleBroadcastUtils.isReceiving = true;
                startScan();
            }
        }
    }

    /**
     * Runs on the Timer's thread 15 s after startBinding. If no device-id frame has set isSending
     * by then, it drops the link and posts MSG_CONNECT_TIMEOUT so the UI part runs on the main
     * thread.
     */
    public class ConnectTimeoutTask extends TimerTask {

        @Override
        public void run() {

            if (!BleBroadcastUtils.isSending) {
                bleManager.disconnect();

                Log.w(TAG, "connect time out");
                mHandler.obtainMessage(MSG_CONNECT_TIMEOUT).sendToTarget();

            }
        }

    }

    /**
     * The parameter shadows the field, which onItemClick has already set; PairClickListener
     * carries the parameter to requestBindCheck. With setCancelable(false), the two buttons are
     * the only way out, and Cancel's empty handler just lets the dialog close.
     */
    public final void showPairConfirm(final String bluetoothId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setMessage(getResources().getString(R.string.is_connect_the_device));
        builder.setPositiveButton(
                getResources().getString(R.string.pair),
                new PairClickListener(this, bluetoothId));
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.show();
    }

    /**
     * Sizes the popup to 80% of the display width using integer math, so a 1080 px screen gives
     * 1080 * 8 / 10 = 864 px. The dismiss listener restores full window alpha, undoing the dimming
     * from displayPopup.
     */
    public void showPopupWindow() {
        LayoutInflater inflater = this.getLayoutInflater();
        view = inflater.inflate(R.layout.pow_bind, null);
        int width = ((WindowManager) QuitActivity.this
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getWidth();

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        popupWindow.dismiss();
                        WindowManager.LayoutParams lp = getWindow()
                                .getAttributes();
                        lp.alpha = 1.0f;
                        getWindow().setAttributes(lp);
                    }
                });
        popupWindow.setWidth(width * 8 / 10);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        displayPopup();// 调用相应的显示方法
    }

    public void displayPopup() {

        // A fully transparent color. It replaces the BitmapDrawable set in showPopupWindow.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The activity window is dimmed to 40% alpha while the popup is up; both the sure button
        // and the dismiss listener set it back to 1.0.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        TextView textView = (TextView) view.findViewById(R.id.sure);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 按钮的点击事件
                Intent mIntent = new Intent(QuitActivity.this, NewAddCarActivity.class);
                // The next screen receives the paired address and the connectId from the bind
                // response.
                mIntent.putExtra("address", bluetoothId);
                mIntent.putExtra("connectId", connectId);
                startActivity(mIntent);
                popupWindow.dismiss();
                WindowManager.LayoutParams lp = getWindow()
                        .getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);

            }
        });


        popupWindow
                .setAnimationStyle(R.style.popwindow_anim_style);

        // 按API版本区分显示方式
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            // 在anchor所在窗口居中弹出
            popupWindow.showAtLocation(popwindows, Gravity.CENTER, 0, 0);
            // 刷新状态，强制刷新位置
            popupWindow.update();
        } else {
            popupWindow.showAtLocation(popwindows, Gravity.CENTER, 0, 0);
        }

    }

    /**
     * Called from onServiceConnected; it returns without a proxy or with Bluetooth off. The
     * connect starts before the loading dialog and the 15 * 1000 = 15000 ms timeout, and any
     * earlier timer is cancelled first so only one timeout can fire.
     */
    public void startBinding(String bluetoothId) {
        if (bleManager == null || !MyApplication.getBluetoothAdapter().isEnabled()) {
            return;
        }
        bleManager.connect(bluetoothId, true);
        LoadingManager.showLoading("正在绑定请稍后", QuitActivity.this);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new ConnectTimeoutTask(), 15 * 1000);

    }

}
