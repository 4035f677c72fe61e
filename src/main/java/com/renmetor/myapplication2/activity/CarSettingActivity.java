/*
 * Shows the car bound at the Bluetooth address given in the "address" extra. From here the user
 * can rename the car, change its model, bind or unbind a GPS IMEI, unbind the car and set five
 * toggles. onCreate and onRestart call loadBoundCarInfo, whose response fills imei, connectId and
 * role. The unbind, rename and GPS actions read those fields later, so they depend on that load
 * having succeeded. Each server call posts a map from a build...Params helper with the auth header
 * and checks the JSON "result". The shake toggle registers an accelerometer listener. A strong
 * shake starts a Timer whose ShakeTask vibrates and asks the Handler to send setLockOff over
 * MainActivity.bleService.
 */
package com.renmetor.myapplication2.activity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import config.AppConstants;
import app.util.BleBroadcastUtils;
import app.util.ToastUtil;


import api.ApiUrls;
import api.AuthHelper;
import okhttp3.Call;
import app.http.HttpUtil;
import app.http.ResponseCallback;

import app.ble.BluetoothBondHelper;
import app.ble.ProtocolCommands;

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.appliction.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CarSettingActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.device_name)
    TextView device_name;                   //设备昵称
    @Bind(R.id.model_Name)
    TextView model_Name;                    //设备型号

    @Bind(R.id.scan_img)
    TextView scan_img;                     //显示IMEI号

    @Bind(R.id.bind_gps_text)
    TextView bind_gps_text;                 //绑定解绑GPS

    /**
     * connectId and role come from the connectMessage object in loadBoundCarInfo's response. Both
     * stay null until the first successful load, and bind_gps_relative and ble_unbind treat a null
     * role as an unknown role and only show a toast.
     */
    public  String connectId;             //连接id
    public  String bluetoothId;           //蓝牙地址
    /**
     * Holds the server's IMEI value, where "无" means no GPS is bound. A value that is non-null and
     * not "无" switches the GPS row from the scan action to the unbind action.
     */
    public  String imei;                  //imei

    public ToggleButton shakeToggle;
    public ToggleButton powerToggle;
    public ToggleButton muteToggle;
    public ToggleButton twoPowerToggle;
    public ToggleButton tcsPowerToggle;
    public  String role;           //车辆身份 1：车主  其他：用车人
    public Vibrator vibrator;
    public SensorManager sensorManager;
    /**
     * timer is non-null only while a shake cycle runs. onSensorChanged checks it so that at most
     * one cycle runs at a time, and cancelShakeTimer sets it back to null.
     */
    public Timer timer;
    public int tickCount = 0;
    /**
     * Used both as the Timer period and, minus 20 ms, as the sleep inside ShakeTask, so a cycle
     * ends just before a second run of the task would start.
     */
    public static int shakeIntervalMs = 3000;                                   //摇一摇间隔时间


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_setting);
        // bind must come after setContentView because the binder looks the views up in the
        // inflated layout, and mTitle is used on the next line.
        ButterKnife.bind(this);
        mTitle.setText("车辆设置");
        // bluetoothId goes into most request maps, so it has to be set before loadBoundCarInfo
        // builds its parameters.
        bluetoothId = getIntent().getStringExtra("address");
        loadBoundCarInfo();
        // vibrator and sensorManager are fetched before initToggleButtons. A restored shake
        // setting calls registerShakeListener, which does nothing while sensorManager is null.
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        sensorManager = (SensorManager) getSystemService(Service.SENSOR_SERVICE);
        // Listeners are attached before prefs are restored, so a restored "true" fires them, and a
        // restored shake "true" registers the sensor listener.
        initToggleButtons();

    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Reloads the car info whenever the user comes back from another activity, such as the
        // nickname or scanner screen, so the page shows the server's current state.
        loadBoundCarInfo();
    }


    /**
     *获取绑定车辆信息
     */
    public final void loadBoundCarInfo(){
        // The authorization header is set on HttpUtil right before every post so the current token
        // is sent. Every request method in this class repeats this step.
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post(ApiUrls.BOUND_CAR_INFO,buildMemberParams(),new ResponseCallback.StringResponseCallback(){
            // A failed load is silent and leaves the fields and labels as they were.
            @Override
            public void onFailure(Call call, Exception exception) {

            }

            @Override
            public void onSuccess(String response) {
                System.out.println("获取绑定车辆列表"+response);
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                    // Only result "1" updates the page. Any other result, or a JSON error caught
                    // below, leaves imei, connectId and role unchanged.
                    if(object.getString("result").equals("1")){
                        imei=object.getString("imei");
                        // "无" from the server means no GPS is bound, so the row offers binding and
                        // shows the binding hint text in place of an IMEI.
                        if(imei!=null&&!imei.equals("无")){
                            bind_gps_text.setText("解绑GPS");
                            scan_img.setText(imei);
                        }else{
                            bind_gps_text.setText("绑定GPS");
                            scan_img.setText(getResources().getText(R.string.binding_gps_text));
                        }
                        // getJSONObject and getString throw when a key is missing. A response
                        // without connectMessage or equipmentMessage therefore leaves connectId
                        // and role unset, while imei and the GPS row above are already updated.
                        JSONObject connObj = object.getJSONObject("connectMessage");
                        JSONObject equiObj = object.getJSONObject("equipmentMessage");
                        connectId=connObj.getString("connectId");
                        String deviceModelName = equiObj.getString("modelName");
                        role=connObj.getString("role");
                        connObj.getString("addTime");
                        connObj.getString("bluetoothId");
                        String deviceName = connObj.getString("deviceName");
                        model_Name.setText(deviceModelName);
                        device_name.setText(deviceName);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 绑定车辆信息
     */
    public final void bindCarImei(final String im){
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        // Sends bluetoothId together with the scanned IMEI.
        HttpUtil.post(ApiUrls.BIND_CAR,buildBindParams(im),new ResponseCallback.StringResponseCallback(){
            @Override
            public void onFailure(Call call, Exception exception) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                System.out.println("绑定"+response);
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                    String result=object.getString("result");
                    if(result.equals("1")){
                        ToastUtil.show(CarSettingActivity.this,object.getString("message"));
                        // The GPS row and unbind now see the bound GPS.
                        MyApplication.imei=im;
                        imei=im;
                        bind_gps_text.setText("解绑GPS");
                        scan_img.setText(im);
                        // Announces the change through broadcastState with ACTION_BLE_STATE and 1,
                        // the same broadcast sent after a rename in onActivityResult.
                        BleBroadcastUtils.broadcastState(AppConstants.ACTION_BLE_STATE,1,CarSettingActivity.this);
                    }else{
                        // On any other result, only the server's message is shown and the bound
                        // state stays as it was.
                        ToastUtil.show(CarSettingActivity.this,object.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 解绑GPS  并刷新页面
     */
    public final void unbindGpsAndRefresh(){
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post(ApiUrls.UNBIND_GPS,buildGpsParams(),new ResponseCallback.StringResponseCallback(){

            @Override
            public void onFailure(Call call, Exception exception) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                System.out.println("GPS解除绑定"+response);
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                    if(object.getString("result").equals("1")){
                        ToastUtil.show(CarSettingActivity.this,object.getString("message"));
                        // The page reloads instead of clearing imei here, so imei and the GPS row
                        // take whatever the server now returns.
                        loadBoundCarInfo();
                    }else{
                        ToastUtil.show(CarSettingActivity.this,object.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 解绑GPS 然后解除蓝牙绑定
     */
    public final void unbindGpsAndLeave(){
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post(ApiUrls.UNBIND_GPS,buildGpsParams(),new ResponseCallback.StringResponseCallback(){

            @Override
            public void onFailure(Call call, Exception exception) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                System.out.println("GPS解除绑定"+response);
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                    if(object.getString("result").equals("1")){
                        // The Bluetooth unbind starts only after the GPS unbind returns "1". On
                        // any other result the message is shown and the car stays bound.
                        MyApplication.imei="";
                        removeBluetoothBinding();
                    }else{
                        ToastUtil.show(CarSettingActivity.this,object.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    //用车人解除绑定
    public final void unbindRemoteCar(){
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        // Sends only connectId, so this removes the current user's connection rather than the
        // car's Bluetooth binding.
        HttpUtil.post(ApiUrls.UNBIND_REMOTE_CAR,buildConnectParams(),new ResponseCallback.StringResponseCallback(){

            // Network failures are silent, and a result other than "1" also shows nothing.
            @Override
            public void onFailure(Call call, Exception exception) {
            }
            @Override
            public void onSuccess(String response) {
                System.out.println("解绑接口（车主）"+response);
                try {
                    JSONObject object = new JSONObject(response);
                    if(object.getString("result").equals("1")){
                        // Clears the app-wide Bluetooth address and the stored "address"
                        // preference. It then starts MainActivity in a fresh task with the old
                        // back stack cleared, which closes this screen and the screens below it.
                        MyApplication.bluetoothAddress="";
                        // disconnect is called only while a BLE link is active.
                        if(BleBroadcastUtils.isSending){
                            MainActivity.bleService.disconnect();
                        }
                        BleBroadcastUtils.putStringPref(CarSettingActivity.this,"address","");
                        Intent intent = new Intent(CarSettingActivity.this,MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //车主解除蓝牙绑定
    public final void removeBluetoothBinding() {
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        // Sends only bluetoothId, which comes from the "address" extra.
        HttpUtil.post(ApiUrls.UNBIND_BLUETOOTH, buildUnbindParams(), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception exception) {
            }

            @Override
            public void onSuccess(String response) {
                System.out.println("解绑接口（车主）" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("result").equals("1")) {
                        if(BleBroadcastUtils.isSending){
                            // The bond with the device at bluetoothId is removed only while a BLE
                            // link is active. A removeBond failure is caught, so local state is
                            // still cleared and MainActivity still restarts.
                            BluetoothDevice device= MyApplication.getBluetoothAdapter().getRemoteDevice(bluetoothId);
                            try {
                                BluetoothBondHelper.removeBond(device.getClass(), device);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        MyApplication.bluetoothAddress = "";
                        BleBroadcastUtils.putStringPref(CarSettingActivity.this, "address", "");
                        Intent intent = new Intent(CarSettingActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 修改设备昵称
     */
    public final void renameDevice(final String nickName){
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        // Sends connectId with the new nickname.
        HttpUtil.post(ApiUrls.RENAME_DEVICE,buildRenameParams(nickName),new ResponseCallback.StringResponseCallback(){

            @Override
            public void onFailure(Call call, Exception exception) {

            }

            @Override
            public void onSuccess(String response) {
                System.out.println("修改设备昵称"+response);
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                    // The response is only logged. The name was already shown and stored in
                    // MyApplication.deviceName by onActivityResult before this request was sent.
                    if(object.getString("result").equals("1")){
                    }else{
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * 更改车辆型号
     */
    public final void updateCarModel(){
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        // buildModelParams reads the text of model_Name, so the caller must set that label to the
        // chosen model first, as onActivityResult does.
        HttpUtil.post(ApiUrls.CAR_MODEL,buildModelParams(),new ResponseCallback.StringResponseCallback(){

            @Override
            public void onFailure(Call call, Exception exception) {

            }
            @Override
            public void onSuccess(String response) {
                System.out.println("更改车辆型号"+response);
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                    if(object.getString("result").equals("1")){
                    }else{
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void initToggleButtons() {
         shakeToggle = (ToggleButton) this.findViewById(R.id.shake_ToggleButton_setting);
         powerToggle = (ToggleButton) this.findViewById(R.id.power_ToggleButton_setting);
         muteToggle = (ToggleButton) this.findViewById(R.id.muteToggleButton_setting);
         twoPowerToggle = (ToggleButton) this.findViewById(R.id.two_powerToggleButton_setting);
         tcsPowerToggle = (ToggleButton) this.findViewById(R.id.tcs_powerToggleButton_setting);
         // All five toggles share checkedChangeListener, which tells them apart by view id.
         shakeToggle.setOnCheckedChangeListener(checkedChangeListener);
         powerToggle.setOnCheckedChangeListener(checkedChangeListener);
         muteToggle.setOnCheckedChangeListener(checkedChangeListener);
         twoPowerToggle.setOnCheckedChangeListener(checkedChangeListener);
         tcsPowerToggle.setOnCheckedChangeListener(checkedChangeListener);
        // Settings are stored as the strings "true" or "false" under these keys. Restoring "true"
        // for mute, two-power or TCS fires the listener, which sends the command if a link is
        // active and otherwise shows a toast and unchecks the toggle.
        String shake = BleBroadcastUtils.getStringPref(this,"IsShake");
        String power =  BleBroadcastUtils.getStringPref(this,"IsBat");
        String mute =  BleBroadcastUtils.getStringPref(this,"mute");
        String npmode =  BleBroadcastUtils.getStringPref(this,"powernmode");
        String tcs =  BleBroadcastUtils.getStringPref(this,"Tcs");
        setToggleState(shake, shakeToggle);
        setToggleState(power, powerToggle);
        setToggleState(mute, muteToggle);
        setToggleState(npmode, twoPowerToggle);
        setToggleState(tcs, tcsPowerToggle);
    }
    @OnClick(R.id.title_left)
    public void left(){
        finish();
    }
    @OnClick(R.id.device_name_relative)
    public void device_name(){
        Intent intent = new Intent(this,NickNameSettingActivity.class);
        intent.putExtra("NAME","device_name");
        startActivityForResult(intent,1);
    }

    @OnClick(R.id.device_brand_relative)
    public void device_brand_relative(){
        Intent intent = new Intent(this,SortListActivity.class);
        startActivityForResult(intent,3);
    }

    @OnClick(R.id.bind_gps_relative)
    public void bind_gps_relative(){
        // With a bound GPS, the row becomes an unbind action that only owners (role "1") can use.
        // Otherwise it opens the scanner with request code 4 after the permission check.
        if(imei!=null&&!imei.equals("无")){
            // 车主才能解绑
            if (role == null) {
                ToastUtil.show(this, "操作失败，请检查网络后重试");
            } else if(role.equals("1")){
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("温馨提示");
                dialog.setMessage("是否要解绑GPS设备");
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unbindGpsAndRefresh();
                    }
                };
                dialog.setPositiveButton("确定",listener);
                DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                };
                dialog.setNegativeButton("取消",listener2);
                dialog.show();
            }else {
                ToastUtil.show(this,"用车人没有该权限");
            }

        }else{
            // When a permission is missing, checkCameraPermission shows its dialog and returns
            // false, so the user has to tap the row again after granting it.
            boolean imPermission = checkCameraPermission();
            if(imPermission){
                Intent intent = new Intent(this,MipcaActivityCapture.class);
                intent.putExtra("replacetype","2");
                startActivityForResult(intent,4);
            }

        }
    }

    /**
     * 检测相机 权限
     */
    public final boolean checkCameraPermission() {
        // Collects each missing permission, CAMERA and VIBRATE, so that one request asks for all
        // of them. When both are granted the list is empty and the method returns true at once.
        final List<String> appRequest = new ArrayList<>(2);
        //相机
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            appRequest.add(Manifest.permission.CAMERA);
        }
        //震动权限
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
            appRequest.add(Manifest.permission.VIBRATE);
        }
        // 有些权限没有添加
        if(!appRequest.isEmpty()){
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("温馨提示");
            dialog.setMessage("APP被禁止访问相机，将不能正常使用相机扫描二维码，如果需要使用，请授权相机权限");
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The request is made only when the dialog button is tapped, and by then the
                    // method has already returned false.
                    ActivityCompat.requestPermissions(CarSettingActivity.this, appRequest.toArray(new String[appRequest.size()]), 3);
                }
            };
            dialog.setPositiveButton("知道了",listener);
            dialog.show();
            return false;
        }
        return true;
    }

    @OnClick(R.id.ble_unbind)
    public void ble_unbind(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("温馨提示");
        dialog.setMessage("是否要解除绑定");
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Owners clear GPS first, then Bluetooth. Other users remove only their own
                // connection by connectId. Without the car's info nobody is known to be either.
                if (role == null) {
                    ToastUtil.show(CarSettingActivity.this, "操作失败，请检查网络后重试");
                } else if (role.equals("1")){
                    //只能再车主的情况下解除绑定 先解除绑定Imei，再解除绑定蓝牙
                    if (imei != null && !imei.equals("无")){
                        unbindGpsAndLeave();
                    }else {
                        removeBluetoothBinding();
                    }
                }else{
                    unbindRemoteCar();
                }
            }
        };
        dialog.setPositiveButton("确定",listener);
        DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        dialog.setNegativeButton("取消",listener2);
        dialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match the launchers: 1 is the nickname screen, 3 the model list and 4 the
        // scanner. The first two treat resultCode 1 as success.
        if(requestCode ==1){
            if(resultCode==1){
                Bundle bundle = data.getExtras();
                String nickName = bundle.getString("nick_name");
                // An empty nickname is ignored, so the old name stays on screen and on the server.
                if(!nickName.equals("")){
                    device_name.setText(nickName);
                    MyApplication.deviceName=nickName;
                    BleBroadcastUtils.broadcastState(AppConstants.ACTION_BLE_STATE,1,this);
                    renameDevice(nickName);
                }
            }
        }else if(requestCode ==3){
            if(resultCode==1){
                String modelName = null;
                if (data.getStringExtra("name") != null) {
                    modelName = data.getStringExtra("name");
                    model_Name.setText(modelName);
                    // updateCarModel runs after the label is set, because its parameters take the
                    // model name from model_Name.
                    updateCarModel();
                }
            }
        }else if(requestCode ==4 && resultCode == RESULT_OK){ // 获取到imei的回调
            // Only a scan brings RESULT_OK with its "result" extra; backing out brings nothing.
            Bundle bundle = data.getExtras();
            String im = bundle.getString("result");
            Log.i("CarSetting ", "得到的imei " + im);

            // A scanned code is accepted only when it has exactly 15 characters, the length of an
            // IMEI. A 14- or 16-character result shows a toast and sends nothing.
            if (im.length() != 15) {
                ToastUtil.show(this, "请扫描正确的设备号");
            } else {
                bindCarImei(im);
            }
        }
    }

    //-------------------------以下是功能代码

    public  CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()){
                // 摇一摇
                case R.id.shake_ToggleButton_setting:
                    if(isChecked){
                        BleBroadcastUtils.putStringPref(CarSettingActivity.this,"IsShake","true");
                        // Turning shake on saves the choice and registers the accelerometer
                        // listener. Turning it off unregisters the listener, so no new cycle can
                        // start.
                        registerShakeListener();
                    }else{
                        BleBroadcastUtils.putStringPref(CarSettingActivity.this,"IsShake","false");
                        unregisterShakeListener();
                    }
                    break;
                case R.id.power_ToggleButton_setting:
                        // The power toggle only saves its state and sends nothing over BLE.
                        BleBroadcastUtils.putStringPref(CarSettingActivity.this,"IsBat",String.valueOf(isChecked));//保存
                    break;
                //静音模式
                case R.id.muteToggleButton_setting:
                    // Mute, two-power and TCS need an active link. Without one the toggle is
                    // unchecked again, so it does not show a setting that was never sent.
                    if(BleBroadcastUtils.isSending){
                        if (isChecked) {
                            MainActivity.bleService.sendMessage(ProtocolCommands.buildAckCommand(true), true);
                        } else {
                            MainActivity.bleService.sendMessage(ProtocolCommands.buildAckCommand(false), true);
                        }
                    }else{
                        ToastUtil.show(CarSettingActivity.this,"当前设备未连接");
                        muteToggle.setChecked(false);
                    }
                    break;
                case R.id.two_powerToggleButton_setting:
                    if(BleBroadcastUtils.isSending){
                        if (isChecked) {
                            // The mode command carries both the two-power state and the current
                            // TCS toggle, and the TCS command carries the current two-power
                            // toggle, so each send reports both settings together.
                            MainActivity.bleService.sendMessage(ProtocolCommands.buildModeCommand(true,tcsPowerToggle.isChecked()), true);
                        } else {
                            MainActivity.bleService.sendMessage(ProtocolCommands.buildModeCommand(false,tcsPowerToggle.isChecked()), true);
                        }
                    }else{
                        ToastUtil.show(CarSettingActivity.this,"当前设备未连接");
                        twoPowerToggle .setChecked(false);
                    }

                    break;
                // TCS
                case R.id.tcs_powerToggleButton_setting:
                    if(BleBroadcastUtils.isSending){
                        if (isChecked) {
                            MainActivity.bleService.sendMessage(ProtocolCommands.buildStatusCommand(true,twoPowerToggle.isChecked()), true);
                        } else {
                            MainActivity.bleService.sendMessage(ProtocolCommands.buildStatusCommand(false,twoPowerToggle.isChecked()), true);
                        }
                    }else{
                        ToastUtil.show(CarSettingActivity.this,"当前设备未连接");
                        tcsPowerToggle.setChecked(false);
                    }
                    break;

            }
        }
    };

    public SensorEventListener sensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            float[] EventValues = event.values;
            float x = EventValues[0];
            float y = EventValues[1];
            float z = EventValues[2];
            //加速度的模
            float sqrtSum = (float) Math.sqrt((x * x) + (z * z) + (y * y));

            if (sqrtSum > 20 && BleBroadcastUtils.getStringPref(CarSettingActivity.this,"IsShake").equals("true")) { //经验值
                // A cycle starts only when MyApplication.bluetoothAddress names a car, so shaking
                // does nothing after an unbind has cleared it.
                String tempAddress= MyApplication.bluetoothAddress;
                // Readings while a cycle runs are part of the same shake, so one shake sends one
                // unlock.
                if(tempAddress!=null &&!tempAddress.equals("") && timer == null){
                    timer = new Timer();
                    tickCount = 0;
                    // The first run comes after 10 ms, then one every shakeIntervalMs, but the
                    // cycle's own message 2 cancels the timer before the second run.
                    timer.schedule(new ShakeTask(), 10, shakeIntervalMs);
                }
            }
        }
    };
    /**
     * Created on the main thread when the activity is constructed, so messages posted from the
     * Timer thread are handled there. Message 12 sends the lock-off command and message 2 ends the
     * cycle.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 12: {
                    // The send runs on a new thread because it may first sleep for scanInterval,
                    // which would otherwise block the main thread.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            if (MainActivity.bleService != null) {
                                if(BleBroadcastUtils.isSending){
                                    // When a link is active and isAutoReconnect is false, the flag
                                    // is set and the send waits scanInterval once. Later sends
                                    // skip the wait while the flag stays true.
                                    if(!BleBroadcastUtils.isAutoReconnect){
                                        BleBroadcastUtils.isAutoReconnect=true;
                                        try{
                                            Thread.sleep(BleBroadcastUtils.scanInterval);
                                        }catch(InterruptedException e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // setLockOff is sent whenever bleService exists, whether or not
                                // isSending is true.
                                MainActivity.bleService.sendMessage(ProtocolCommands.setLockOff, true);
                            }
                        }
                    };
                    thread.start();
                }
                    break;
                case 2:
                    cancelShakeTimer();
                    break;
                default: {
                }
            }
        }
    };


    /**
     * Runs on the Timer's thread. It vibrates, posts message 12, then sleeps shakeIntervalMs - 20
     * = 2980 ms before posting message 2. With the first run at 10 ms, the cancel is posted at
     * about 2990 ms, just before the second run due at 3010 ms. So one cycle gives one vibration
     * and one send.
     */
    public class ShakeTask extends TimerTask {
        @Override
        public void run() {
            vibrator.vibrate(200);//震动200毫秒
            handler.sendEmptyMessage(12);
            SystemClock.sleep(shakeIntervalMs -20);
            handler.sendEmptyMessage(2);
        }
    }

    /** Shaking unlocks only while this screen lives. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterShakeListener();
        // Cancelling the timer stops any further scheduled runs of ShakeTask once the screen is
        // gone.
        cancelShakeTimer();
    }

    public void unregisterShakeListener() {
        // The null check covers a call made before onCreate has fetched the sensor service.
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    public void registerShakeListener() {
        if (sensorManager != null) {
            sensorManager.registerListener(sensorListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), //加速计
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    public final void cancelShakeTimer() {
        // Setting timer to null lets onSensorChanged start a new cycle on the next strong shake.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    public final void setToggleState(String state, ToggleButton tb) {
        // "true".equals(state) treats null or any other string as off, so a preference that was
        // never saved leaves the toggle unchecked.
        tb.setChecked("true".equals(state));
    }


    //解绑蓝牙传的参数
    public Map<String,String> buildUnbindParams(){
        // The build...Params methods read the fields at call time, so each request sends whatever
        // the last successful load or bind left in bluetoothId, connectId and imei.
        Map<String,String> map = new HashMap<>();
        map.put("bluetoothId",bluetoothId);
        return map;
    }
    //解绑用车人传的参数
    public  Map<String,String> buildConnectParams(){
        Map<String,String> map  = new HashMap<>();
        map.put("connectId",connectId);
        return map;
    }
    //绑定车辆时 需要传的参数
    public Map<String,String> buildBindParams(String imei){
        Map<String,String> map = new HashMap<>();
        map.put("bluetoothId",bluetoothId);
        map.put("imei",imei);
        return map;
    }
    //更改设备昵称需要传的参数
    public  Map<String,String> buildRenameParams(String deviceName){
        Map<String,String> map = new HashMap<>();
        map.put("connectId",connectId);
        map.put("deviceName",deviceName);
        return map;
    }

    //获取绑定车辆列表需要传的参数
    public Map<String,String> buildMemberParams(){
        Map<String,String> map = new HashMap<>();
        map.put("bluetoothId",bluetoothId);
        // memberId is taken from MyApplication, not from this screen.
        map.put("memberId", MyApplication.memberId);
        return map;
    }


    //修改设备型号需要传的参数
    public Map<String,String> buildModelParams(){
        Map<String,String> map = new HashMap<>();
        map.put("modelName",model_Name.getText().toString());
        map.put("bluetoothId",bluetoothId);
        return map;
    }

    //解除车辆绑定gps需要传的参数
    public Map<String,String> buildGpsParams(){
        Map<String,String> map = new HashMap<>();
        map.put("bluetoothId",bluetoothId);
        // Sends the current imei. Both callers run only after checking that imei holds a bound
        // value, that is, non-null and not "无".
        map.put("imei",imei);
        return map;
    }


}
