/*
 * Finds nearby BLE devices and binds a chosen one to the account. Permission results from onCreate
 * lead to checkBluetoothEnabled, which scans or asks to enable Bluetooth; scan results fill
 * devices and post to messageHandler, the main-thread hub. A tapped row sets bluetoothAddress and
 * opens the pair dialog; a "1" from checkBinding reaches startBinding, directly or after binding
 * BleService, which connects and arms a 15-second timeout. Device frames then drive
 * onDataReceived: an id frame sends the generateLearnMac command, a good ack runs bindConnect then
 * changeKey, which sends setMode1, and a good nack frame disconnects and shows the popup leading
 * to NewAddCarActivity.
 */
package com.renmetor.myapplication2.activity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.Manifest;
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

import app.ble.BleProxy;
import app.ble.FrameParser;
import app.ble.ProtocolCommands;

import app.http.HttpUtil;
import app.http.ResponseCallback;

import app.adapter.DeviceListAdapter;
import app.model.ScanDevice;
import app.hex.HexUtil;
import api.AuthHelper;
import api.ApiUrls;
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

public class QuitAgainActivity extends BaseActivity {
    /**
     * Read from the "carselect" extra. The value "1" makes the bind-success step connect at once
     * through MainActivity.bleService; any other value, or null, binds BleService first.
     */
    public String selectedCar;
    public MyListView deviceListView;
    /**
     * The same list object is handed to the adapter, so scan threads add to it and each scan start
     * clears it. Row n of the list view maps to devices.get(n - 1).
     */
    public ArrayList<ScanDevice> devices;
    public DeviceListAdapter adapter;

    public final String logTag = "QuitActivity";
    /**
     * Request code for the enable-Bluetooth intent; onActivityResult checks only the result code,
     * not this value.
     */
    public final int REQUEST_ENABLE_BT = 1;
    public PopupWindow popupWindow;
    public View popupView;
    public LinearLayout bgt;
    //蓝牙地址
    public String bluetoothAddress;
    /**
     * Filled from the bind response and passed on as the "connectId" extra when the popup button
     * is pressed.
     */
    public String connectId;
    /**
     * Holds at most one pending timeout; startBinding cancels the previous timer before scheduling
     * a new one.
     */
    public Timer connectTimeoutTimer;
    // 2:绑定成功
    public final int msg_bind_suecess = 2;
    public final int msg_update_list = 3;
    public final int msg_timeout = 4;//连接超时
    public final int save_suecess = 5;
    public final int msg_send_cmd_result = 6;
    /**
     * Null on hardware without Bluetooth, which checkBluetoothEnabled tests. Scanning and
     * startBinding use MyApplication.getBluetoothAdapter() instead.
     */
    public BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Index into devices of the tapped row, -1 until a tap. The timeout case uses it to clear that
     * row's connecting state.
     */
    public int clickPosition = -1;
    /**
     * Guard for startScan so a second call does not restart a scan in progress. refresh() clears
     * it to force a restart, and pull-to-refresh toggles it.
     */
    public boolean scanning = false;
    public boolean isRequestPermissions = false;
    public boolean flag = false;


    /**
     * 处理蓝牙传过来的数据
     */
    @Override
    public void onDataReceived(final byte[] data) {
        // Each packet is parsed on its own thread. The three checks below are separate ifs, so a
        // frame that matches more than one runs each matching branch.
        Thread stringThread = new Thread() {
            @Override
            public void run() {
                FrameParser frameParser = new FrameParser(data, QuitAgainActivity.this, bluetoothAddress, QuitAgainActivity.this);
                // A device-id frame triggers the generateLearnMac command. Setting isSending first
                // means a later connect timeout will not disconnect the link.
                if (frameParser.parseDeviceId()) {
                    BleBroadcastUtils.isSending = true;
                    MainActivity.bleService.sendMessage(ProtocolCommands.generateLearnMac(QuitAgainActivity.this), true);
                    BleBroadcastUtils.lastAddress = BleBroadcastUtils.getStringPref(QuitAgainActivity.this, "learnMacAddress");
                }
                if (frameParser.isAckFrame()) {
                    // Byte 4 is read as the status, with 1 meaning success. The frame needs at
                    // least 11 bytes for the copy that follows.
                    if (data[4] == 1) {
                        Log.i("设置", "成功");
                        // Takes data[5]..data[10]. After hex encoding and space removal this
                        // becomes the address argument of bindConnect, which forwards it to
                        // changeKey as the new key.
                        byte[] macaddress = copyBytes(data, 5, 6);
                        final String mac = HexUtil.toHexString(macaddress).replace(" ", "");
                        bindConnect(mac);
                    } else {
                        Log.i("设置", "失败");
                    }
                }
                if (frameParser.isNackFrame()) {
                    Log.i("设置", "保存成功");
                    // Status 1 finishes the flow: save_suecess makes the handler close the loading
                    // view, disconnect and show the result popup.
                    if (data[4] == 1) {
                        Message message=messageHandler.obtainMessage(save_suecess);
                        message.sendToTarget();

                    } else {
                        Log.i("设置", "失败");

                    }
                }
            }
        };
        stringThread.start();

    }

    //截取byte数组   不改变原数组
    public static byte[] copyBytes(byte[] old, int index, int count) {
        // Copies count bytes starting at index into a new array, for example index 5 and count 6
        // give old[5] through old[10]. A count of 0 returns an empty array. An array shorter than
        // index + count throws ArrayIndexOutOfBoundsException.
        byte[] bytes = new byte[count];
        for (int i = index; i < index + count; i++) {
            bytes[i - index] = old[i];
        }
        return bytes;
    }

    /**
     * Filled by the view binder during ButterKnife.bind in onCreate and set to null again by
     * unbind.
     */
    @Bind(R.id.title)
    TextView mTitle;

    /**
     * Collects the Android 12 Bluetooth permissions that are not yet granted and requests them
     * under code 2. If none are missing, it goes straight to checkBluetoothEnabled. Because
     * onCreate also runs the location path, checkBluetoothEnabled can run twice, and the scanning
     * guard in startScan keeps the second call from restarting the scan.
     */
    public final void requestBluetoothPermissions() {

        // 检查蓝牙权限
        List<String> permissionsNeeded = new ArrayList<>();

        // 检查蓝牙扫描权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.BLUETOOTH_SCAN);
        }

        // 检查蓝牙广播权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.BLUETOOTH_ADVERTISE);
        }

        // 检查蓝牙连接权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.BLUETOOTH_CONNECT);
        }

        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                    2); // 2为自定义请求码
        } else {
            checkBluetoothEnabled();
        }
    }

    public final void requestLocationPermissions() {
        final List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // When something is missing, the system request waits until the dialog's button is
        // pressed; the request uses code 3, and its result also leads to checkBluetoothEnabled.
        if (!permissions.isEmpty()) {
            // 先提示，确认后再申请权限
            String message = "APP被禁止访问定位和蓝牙连接，将不能正常使用扫描蓝牙和连接功能，如果需要使用，请授权定位和蓝牙连接权限";
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder .setTitle("温馨提示");
            builder. setMessage(message);
            builder.setPositiveButton("知道了",  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(QuitAgainActivity.this, permissions.toArray(new String[permissions.size()]), 3); // 自定义请求码
                }
            });
            builder.show();
        } else {
            checkBluetoothEnabled();

        }
    }

    /**
     * This method has three outcomes. With no adapter it shows a toast. With Bluetooth on it
     * starts a scan. With Bluetooth off it asks the user to turn it on, and the scan starts later
     * in onActivityResult. isReceiving records whether scanning may go ahead, and the
     * pull-to-refresh listener reads it.
     */
    public final void checkBluetoothEnabled() {
        if (bluetoothAdapter == null) {
            BleBroadcastUtils.isReceiving = false;
            Toast.makeText(this, R.string.bluetooth_is_not_available, Toast.LENGTH_SHORT).show();
        } else {
            if (bluetoothAdapter.isEnabled()) {
                BleBroadcastUtils.isReceiving = true;
                 startScan();
            } else {
                BleBroadcastUtils.isReceiving = false;
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                 // On Android 12+ the enable request needs BLUETOOTH_CONNECT. Without it the
                 // method returns quietly and isReceiving stays false.
                 if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.S) {
                    int i = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                startActivityForResult(intent, REQUEST_ENABLE_BT);
            }

        }
    }
    @OnClick(R.id.title_left)
    public void left() {
         finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 goes on only if the first permission was granted. Codes 2 and 3 go on either way,
        // so a denial still reaches the scan, which then stops early on Android 12+ without
        // BLUETOOTH_SCAN.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkBluetoothEnabled();
                } else {
                    ToastUtil.show(this, "未获取权限");
                }
                break;

            case 2:
            case 3:
                // 无论是否授权都继续检查蓝牙状态
                checkBluetoothEnabled();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quit);
        // Must run before mTitle is used on the next line, because this call fills the field and
        // hooks the click methods.
        ButterKnife.bind(this);
        mTitle.setText("蓝牙绑定");
         this.deviceListView = (MyListView) findViewById(R.id.devicesListView_quit);
        devices = new ArrayList <>();
        adapter = new DeviceListAdapter(this);
        adapter.setDevices(devices);
        deviceListView.setAdapter(adapter);
        // The list view's pull-to-refresh and row taps are handled by the listener fields defined
        // further down.
        deviceListView.setonRefreshListener(refreshListener);
        deviceListView.setOnItemClickListener(itemClickListener);
        bgt = (LinearLayout) findViewById(R.id.popwindows);
         Intent intent=getIntent();
         selectedCar= intent.getStringExtra("carselect");
        int currentapiVersion= Build.VERSION.SDK_INT;
        // The location dialog is asynchronous, so on Android 12+ the Bluetooth permission request
        // below can appear before the dialog's button is pressed.
        requestLocationPermissions();
        if (currentapiVersion >= Build.VERSION_CODES.S) {
            requestBluetoothPermissions();
        }
    }
    @OnClick(R.id.refresh)
    public void refresh() {
        //刷新
        BleBroadcastUtils.isReceiving = true;
        // Clearing the guard makes startScan empty the list and restart the scan, even while a
        // scan is running.
        scanning = false;
        startScan();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The only activity started for a result here is the enable-Bluetooth request, so
        // RESULT_OK means Bluetooth was switched on.
        if (resultCode == RESULT_OK) {
            BleBroadcastUtils.isReceiving = true;
            startScan();
        }
    }



    /**
     * Created during construction of the activity, so it runs on the main thread. Scan, frame,
     * timer and HTTP threads reach the UI only through messages sent to it.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //绑定成功
                case msg_bind_suecess: {
                    // With selectedCar "1", the connection goes straight through
                    // MainActivity.bleService, and nothing happens unless a row was tapped so that
                    // bluetoothAddress is set.
                    if(selectedCar!=null&&selectedCar.equals("1")){
                        BleBroadcastUtils.isNotifyEnabled = true;
                        if(bluetoothAddress!=null&&!bluetoothAddress.equals("")){
                            startBinding(bluetoothAddress);
                        }
                    }else {
                        BleBroadcastUtils.isNotifyEnabled = true;
                        // bindService reports back through bleConnection later on the main thread,
                        // after this message is handled. By then bleClient has been assigned on
                        // the line below, and onServiceConnected needs it.
                        Intent serviceIntent = new Intent(QuitAgainActivity.this, BleService.class);
                        bindService(serviceIntent, bleConnection, Context.BIND_AUTO_CREATE);
                        bleClient = BleProxy.getInstance(QuitAgainActivity.this);
                    }
                }
                break;
                // Hands the same devices list to the adapter again so the new rows appear.
                case msg_update_list: {
                    if (adapter == null) {
                        adapter = new DeviceListAdapter(QuitAgainActivity.this);
                        adapter.setDevices(devices);
                        deviceListView.setAdapter(adapter);
                    } else {
                        adapter.setDevices(devices);
                    }
                }
                break;
                case msg_timeout: {
                    LoadingManager.dismissLoading();
                    // Marks the tapped device as no longer connecting and shows the time-out
                    // toast. The loading view is closed even when no row was tapped.
                    if (clickPosition != -1 && devices.size() > 0) {
                        ScanDevice device = devices.get(clickPosition);
                        device.setConnecting(false);
                        if (adapter != null) {
                            adapter.setDevices(devices);
                        }
                        ToastUtil.show(QuitAgainActivity.this, R.string.connect_time_out);
                    }
                    BleBroadcastUtils.isLog = false;
                }
                break;
                case save_suecess:{
                    LoadingManager.dismissLoading();
                    // Disconnects, and unbinds the service this screen bound (not the host's link
                    // used from the car list), before showing the result popup.
                    MainActivity.bleService.disconnect();
                    if (!"1".equals(selectedCar)) {
                        unbindService(bleConnection);
                    }
                    // Each success builds a new popup, which replaces the previous popupWindow and
                    // popupView.
                    createPopup();
                }
                break;

            }
        }
    };
    /**
     * When the service connects, its binder goes to bleClient, the foreground service starts, and
     * the connection is made to the tapped address if there is one. A disconnect only drops
     * bleClient.
     */
    public final ServiceConnection bleConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bleClient = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bleClient.onServiceBound(service);
            bleClient.startForegroundService();
            if(bluetoothAddress!=null&&!bluetoothAddress.equals("")){
                startBinding(bluetoothAddress);
            }
        }
    };
    /**
     * Static, so it is shared by every instance of this screen; the bind-success case assigns it
     * just before binding the service.
     */
    public static BleProxy bleClient;

    public final void showPairDialog(final String address) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so only the two buttons close it. The negative button does nothing
        // beyond closing the dialog.
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setMessage(getResources().getString(R.string.is_connect_the_device));
        builder.setPositiveButton(getResources().getString(R.string.pair), new PairDialogListener(QuitAgainActivity.this, address));
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Sets the auth token as a common header on HttpUtil, which affects later requests too, then
     * asks the server whether this bluetoothId may be bound. Only the result "1" moves on, through
     * msg_bind_suecess; any other result shows the server's message.
     */
    public final void checkBinding(final String bluetoothId) {
        //获取请求头,存放token
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post(ApiUrls.CHECK_BIND_URL, buildCheckBindingParams(bluetoothId), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(final String json) {
                System.out.println("检查绑定接口" + json);
                try {
                    JSONObject jsonBean = new JSONObject(json);
                    String resultCode = jsonBean.getString("result");
                    if (resultCode.equals("1")) {
                        Message message = messageHandler.obtainMessage(msg_bind_suecess);
                        Bundle bundle = new Bundle();
                        bundle.putString("ID", bluetoothId);
                        message.setData(bundle);
                        message.sendToTarget();
                    }else {
                          ToastUtil.show(QuitAgainActivity.this, jsonBean.getString("message"));
                    }
                } catch (Exception e) {
                    // A malformed body or a missing "result" or "message" key ends here with only
                    // a stack trace, and no toast is shown.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 检查绑定
     */
    public Map<String, String> buildCheckBindingParams(String bluetoothId) {
        //根据蓝牙地址进行判断是否已绑定
        Map<String, String> query = new HashMap<>();
        query.put("bluetoothId", bluetoothId);

        return query;
    }

    /**
     * 绑定
     */
    public final void bindConnect(final String address) {
        //获取请求头,存放token
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        // The request sends bluetoothAddress, the tapped device, as bluetoothId. The address
        // argument, the hex string taken from the ack frame, is used only as the key in changeKey.
        HttpUtil.post(ApiUrls.BIND_URL, buildBindParams(), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                // A failed step ends the binding: the dialog closes, the link drops, the user is told.
                LoadingManager.dismissLoading();
                MainActivity.bleService.disconnect();
                ToastUtil.show(QuitAgainActivity.this, "操作失败，请检查网络后重试");
            }
            @Override
            public void onSuccess(final String json) {
                System.out.println("绑定接口" + json);
                try {
                    JSONObject jsonBean = new JSONObject(json);
                    String resultCode = jsonBean.getString("result");
                    if (resultCode.equals("1")) {
                        // The loading view stays open on success, because changeKey continues the
                        // chain. Every failure path closes it and drops the link.
                        connectId=jsonBean.getString("connectId");
                        changeKey(address);
                    } else {
                        LoadingManager.dismissLoading();
                        MainActivity.bleService.disconnect();
                        ToastUtil.show(QuitAgainActivity.this, jsonBean.getString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 改变蓝牙秘钥
     */
    public Map<String, String> buildChangeKeyParams(String bluetoothKey) {
        //将传过来的数据进行添加
        Map<String, String> query = new HashMap<>();

        // bluetoothId is the tapped device's address, while bluetoothKey is the hex string passed
        // to changeKey.
        query.put("bluetoothId", bluetoothAddress);
        query.put("bluetoothKey", bluetoothKey);

        return query;
    }
    /**
     * 绑定
     */
    public Map<String, String> buildBindParams() {
        //将传过来的数据进行添加
        Map<String, String> query = new HashMap<>();
        // modelName and deviceName are fixed strings; memberId comes from the static field on
        // MyApplication.
        query.put("modelName", "保镖");
        query.put("deviceName", "我的爱车");
        query.put("bluetoothId", bluetoothAddress);
        query.put("memberId", MyApplication.memberId);
        return query;
    }
    /**
     * 改变蓝牙秘钥
     */
    public final void changeKey(final String bluetoothKey) {
        //获取请求头,存放token
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        // Third server step. On "1" it sends setMode1 to the device and leaves the loading view
        // up; the device's reply then arrives in onDataReceived, and a nack frame with status 1
        // completes the bind.
        HttpUtil.post(ApiUrls.MODIFY_KEY_URL, buildChangeKeyParams(bluetoothKey), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                // A failed step ends the binding: the dialog closes, the link drops, the user is told.
                LoadingManager.dismissLoading();
                MainActivity.bleService.disconnect();
                ToastUtil.show(QuitAgainActivity.this, "操作失败，请检查网络后重试");
            }

            @Override
            public void onSuccess(final String json) {
                System.out.println("修改蓝牙秘钥" + json);
                try {
                    JSONObject jsonBean = new JSONObject(json);
                    String resultCode = jsonBean.getString("result");
                    if (resultCode.equals("1")) {
                        MainActivity.bleService.sendMessage(ProtocolCommands.setMode1, true);
                    } else {
                        LoadingManager.dismissLoading();
                        MainActivity.bleService.disconnect();
                        ToastUtil.show(QuitAgainActivity.this, jsonBean.getString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public void createPopup() {
        // Builds a new popup from pow_bind each time. Dismissing it restores full window opacity,
        // which undoes the 0.4 dimming set in showPopupWindow.
        popupView = getLayoutInflater().inflate(R.layout.pow_bind, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
                //去掉背景
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);


            }
        });
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // The width is 80% of the screen width using integer math, for example 1080 px gives 1080
        // * 8 / 10 = 864 px.
        popupWindow.setWidth(width * 8 / 10);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // This background is replaced by a transparent ColorDrawable in showPopupWindow.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        showPopupWindow();
    }


    /**
     * 开始绑定
     */

    public void startBinding(String Id) {
        // Quits silently when the service is missing or Bluetooth is off. In that case no loading
        // view or timeout is started.
        if (MainActivity.bleService == null) return;
        if (!MyApplication.getBluetoothAdapter().isEnabled()) return;

        MainActivity.bleService.connect(Id, true);

        LoadingManager.showLoading("正在绑定请稍后", this);
        // Cancelling the earlier timer means a second connect attempt gets a full 15 seconds of
        // its own.
        if (connectTimeoutTimer != null) {
            connectTimeoutTimer.cancel();
            connectTimeoutTimer = null;
        }
        connectTimeoutTimer = new Timer();
        // After 15000 ms the task disconnects, unless isSending was set by a device-id frame in
        // the meantime.
        connectTimeoutTimer.schedule(new ConnectTimeoutTask(), 15000);
    }
    /**
     * 弹出框
     */
    public void showPopupWindow() {
        //透明
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        //背景颜色
        popupWindow.setBackgroundDrawable(dw);
        //背景黑透
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the screen behind the popup. Both the popup button and the dismiss listener reset
        // alpha to 1.0.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        // 设置按钮的点击事件
        TextView button = (TextView) popupView.findViewById(R.id.sure);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes the tapped address and the connectId from the bind response to
                // NewAddCarActivity, then closes the popup.
                Intent intent = new Intent(QuitAgainActivity.this, NewAddCarActivity.class);

                intent.putExtra("address",bluetoothAddress);
                intent.putExtra("connectId",connectId);
                startActivity(intent);
                popupWindow.dismiss();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        //动画
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);


        // Both branches center the popup over the bgt layout; before Android 7 it also calls
        // update() after showing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            int[] location = new int[2];
            popupView.getLocationOnScreen(location);
            popupWindow.showAtLocation(bgt, Gravity.CENTER, 0, 0 );
            popupWindow.update();
        } else {
            popupWindow.showAtLocation(bgt, Gravity.CENTER, 0, 0 );

        }
    }
    public final void startScan() {
        // Only one scan is started while scanning is true. The list and adapter are emptied before
        // the new scan.
        if (scanning) return;
        scanning = true;
        devices.clear();
        if (adapter != null) {
            adapter.clear();
        }
        new Thread(){
            @Override
            public void run(){
                // Without BLUETOOTH_SCAN on Android 12+, the thread stops here while scanning
                // stays true, so later startScan calls return at once until refresh() clears the
                // flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    int i = ContextCompat.checkSelfPermission(QuitAgainActivity.this, Manifest.permission.BLUETOOTH_SCAN);
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                MyApplication.getBluetoothAdapter().stopLeScan(scanCallback);
                try {
                    // Waits half a second between stopping any earlier scan and starting the new
                    // one with the same callback.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                MyApplication.getBluetoothAdapter().startLeScan(scanCallback);
            }
        }.start();



    }
    public MyListView.RefreshListener refreshListener =new MyListView.RefreshListener() {

        @Override
        public void onRefresh() {
            // Refusal when isReceiving is false, which is the case while Bluetooth is missing or
            // off.
            if (!BleBroadcastUtils.isReceiving) {
                ToastUtil.show(QuitAgainActivity.this, R.string.bluetooth_is_not_available);
                return;
            }
            new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            ContextCompat.checkSelfPermission(QuitAgainActivity.this, Manifest.permission.BLUETOOTH_SCAN);
                        }
                        MyApplication.getBluetoothAdapter().stopLeScan(scanCallback);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Void result) {
                    // Without the scan right there is no scan to start or stop.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            && ContextCompat.checkSelfPermission(QuitAgainActivity.this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                        deviceListView.onRefreshComplete();
                        return;
                    }
                    MyApplication.getBluetoothAdapter().stopLeScan(scanCallback);
                    // Each pull toggles the scan. If a scan was marked running, it stays stopped;
                    // otherwise the list is cleared and a new scan starts. For example, a first
                    // pull during a scan stops it, and the next pull restarts it with an empty
                    // list.
                    if (scanning) {
                        scanning = false;

                        Log.e(logTag, "onPostExecute()");
                    } else {
                        if (devices != null) {
                            devices.clear();
                        }
                        if (adapter != null) {
                            adapter.clear();
                        }
                        MyApplication.getBluetoothAdapter().startLeScan(scanCallback);
                        scanning = true;
                    }
                    deviceListView.onRefreshComplete();
                }
            }.execute(null, null, null);
        }

    };

    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        // Every tap stops the scan, even one on position 0, which is then ignored. Position n
        // selects devices.get(n - 1), for example a tap on position 3 picks the third device, at
        // index 2.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ContextCompat.checkSelfPermission(QuitAgainActivity.this, Manifest.permission.BLUETOOTH_SCAN);
            }
            MyApplication.getBluetoothAdapter().stopLeScan(scanCallback);
            if (position == 0) return;
            clickPosition = position - 1;
            ScanDevice scanDevice = devices.get(position - 1);
            BluetoothDevice device = scanDevice.getDevice();
            // Stored before the dialog opens, because startBinding, the bind requests and the
            // popup all read bluetoothAddress rather than the dialog's argument.
            bluetoothAddress = device.getAddress();

            showPairDialog(device.getAddress());

        }
    };
    /**
     * ScanCallback is built with this screen; ScanResultThread reaches its devices list and
     * messageHandler through the callback's againActivity field.
     */
    public BluetoothAdapter.LeScanCallback scanCallback = new ScanCallback(this);

    /**
     * Runs on the Timer's own thread. If no device-id frame has set isSending, it drops the link
     * and lets messageHandler update the UI.
     */
    public class ConnectTimeoutTask extends TimerTask {
        @Override
        public void run() {
            if (!BleBroadcastUtils.isSending) {
                MainActivity.bleService.disconnect();
                Log.w(logTag, "connect time out");
                messageHandler.obtainMessage(msg_timeout).sendToTarget();
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // On Android 12+ without BLUETOOTH_SCAN the stop call is skipped and the method returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int i = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);
            if (i != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        MyApplication.getBluetoothAdapter().stopLeScan(scanCallback);
    }
}
