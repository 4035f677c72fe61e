/*
 * Shows the GPS device number and firmware version, and lets a user with role "1" unbind the
 * device or push a firmware upgrade to it. On creation it starts a chain of two requests: the
 * device-info reply stores softVersion in deviceVersion and then triggers the latest-version
 * request, which stores latestVersion and shows the red badge when the device is behind. Unbinding
 * goes from a confirm dialog to requestUnbind, which on success clears MyApplication.imei,
 * broadcasts and closes the screen. Upgrading goes from a confirm dialog to requestUpgradeUrl,
 * which gets a download URL, and then to sendInstruct, which posts it to the device. The two
 * version fields and the MyApplication statics are the state these steps share.
 */
package com.renmetor.myapplication2.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.BleBroadcastUtils;
import app.util.ToastUtil;

import config.AppConstants;

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.appliction.MyApplication;

import api.ApiUrls;
import api.AuthHelper;
import okhttp3.Call;
import app.http.HttpUtil;
import app.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
备注：GPS 设置页面  点击解除绑定按钮 ，点击确定按钮，发送ｈｔｔｐ请求进行解决绑定，自己这边需要清楚ｉｍｅｉ 的值跟断开蓝牙连接
 */
public class UnbindGPSActivity extends BaseActivity {

    /**
     * deviceVersion holds the raw softVersion string, and its digits from index 8 on are the
     * device's version number. latestVersion holds the server's versionCode string. Each stays
     * null until its request succeeds.
     */
    public String deviceVersion,latestVersion;
    public TextView titleView;
    /**
     * These fields are filled by ButterKnife.bind in onCreate and must not be used before it.
     */
    @Bind(R.id.imei)
    TextView imei;
    @Bind(R.id.red_oval)
    TextView red_oval;
    @Bind(R.id.version_code)
    TextView version_code;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gps_setting);

        //进行View映射
        ButterKnife.bind(this);
        // initTitle uses findViewById, so it must run after setContentView.
        initTitle();


        // The version requests that follow are asynchronous, so the version text and the red badge
        // fill in later, or never if a request fails.
        imei.setText("GPS设备号：" + MyApplication.imei);

        // 获取设备信息
        fetchDeviceInfo();


    }

    /**
     * 功能：点击解绑按钮
     */
    @OnClick(R.id.unbind_gps_btn)
    public void unbind_gps_btn(){

        // equals is called on MyApplication.role, so role must be set before this screen is used;
        // every value other than "1" only shows a toast.
        if (MyApplication.role.equals("1")) {  //有解绑权限
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("温馨提示");
            builder.setMessage("是否要解绑GPS设备");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // startUnbind just calls requestUnbind on the given activity.
                    startUnbind(UnbindGPSActivity.this);
                }
            });
            // The cancel button has an empty handler; the dialog closes on any button press.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } else {
            ToastUtil.show(this, "用车人不具备解绑权限");
        }


    }

    @OnClick(R.id.gps_update)
    public void gps_update() {
        // This uses the same role gate and the same toast text as unbinding.
        if (MyApplication.role.equals("1")) {  //有解绑权限
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("温馨提示");
            builder.setMessage("是否要升级GPS设备");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // deviceVersion and latestVersion are set only by the two fetches started in
                    // onCreate; until both have succeeded the user is told and nothing is sent. The
                    // number is everything from index 8 of softVersion on, e.g. "ABCDEFGH13" gives
                    // 13. A shorter or non-numeric value throws.
                    if (deviceVersion == null || latestVersion == null) {
                        ToastUtil.show(UnbindGPSActivity.this, "操作失败，请检查网络后重试");
                        return;
                    }
                    int current=Integer.parseInt(deviceVersion.substring(8));
                    // With deviceVersion "ABCDEFGH12" and latestVersion "13", current is 12 and 12
                    // < 13, so the upgrade starts with 12. A device at 13 or above only gets the
                    // up-to-date toast.
                    if(current>=Integer.parseInt(latestVersion)){
                        ToastUtil.show(UnbindGPSActivity.this, "当前是最新版本");
                    }else {
                        startUpgrade(UnbindGPSActivity.this,current);
                    }

                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } else {
            ToastUtil.show(this, "用车人不具备解绑权限");
        }
    }


    // 设置标题
    public final void initTitle() {
        // The title view is looked up by hand rather than bound like the other fields.
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("GPS设置");
    }


    // 解除绑定
    public final void requestUnbind() {
        // The token is read again before each request. sendInstruct makes no setCommonHeader call
        // of its own and runs only after requestUpgradeUrl has made one.
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post(ApiUrls.UNBIND_URL, unbindParams(), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception exception) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                System.out.println("GPS解除绑定" + response);
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // getString throws if "result" or "message" is missing. The catch below only
                    // prints it, so the user sees nothing.
                    String result = responseObject.getString("result");
                    if (result.equals("1")) {
                        ToastUtil.show(UnbindGPSActivity.this, responseObject.getString("message"));
                        // 解绑成功，将imei置空
                        MyApplication.imei = "";
                        //发送广播断开蓝牙
                        BleBroadcastUtils.broadcastState(AppConstants.BROADCAST_ACTION, 1, UnbindGPSActivity.this);
                        finish();
                    } else {
                        ToastUtil.show(UnbindGPSActivity.this, responseObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 功能：解绑的参数设置
     */

    public Map<String, String> unbindParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Both values are read from MyApplication when the request is built, not when the screen
        // opened.
        params.put("bluetoothId", MyApplication.bluetoothAddress);
        params.put("imei", MyApplication.imei);

        return params;
    }

    /**
     * 获取设备信息
     */
    public final void fetchDeviceInfo() {
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post(ApiUrls.DEVICE_INFO_URL, imeiParams(), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                System.out.println("设备信息获取接口" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only result "1" stores the version. fetchGpsVersion is started here, not in
                    // onCreate, because it parses deviceVersion and needs it set first.
                    if (jsonObject.getString("result").equals("1")) {
                        deviceVersion = jsonObject.getString("softVersion");
                        version_code.setText(deviceVersion);
                        fetchGpsVersionInfo(UnbindGPSActivity.this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }




    /**
     * 获取GPS版本
     */
    public final void fetchGpsVersion() {
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post(ApiUrls.GPS_VERSION_URL, gpsProductParams(), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                System.out.println("GPS版本获取接口" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("result").equals("1")) {
                        JSONObject jsonVersion=jsonObject.getJSONObject("hardwareVersion");
                        // latestVersion is assigned before parsing, so it stays set even if the
                        // parse below throws.
                        latestVersion = jsonVersion.getString("versionCode");
                        // "ABCDEFGH12" against versionCode "13" shows the badge; "ABCDEFGH13"
                        // hides it. A NumberFormatException is caught below and leaves the badge
                        // unchanged.
                        int version=Integer.parseInt(deviceVersion.substring(8));
                        if(version<Integer.parseInt(latestVersion))
                        {
                            red_oval.setVisibility(View.VISIBLE);
                        }else {
                            red_oval.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * @return 组装设备请求参数
     */
    public Map<String, String> gpsProductParams() {
        // The latest-version request is keyed only by product type; it sends no imei.
        Map<String, String> params = new HashMap<String, String>();
        params.put("productType", "GPS");
        return params;
    }


    /**
     * @return 组装设备请求参数
     */
    public Map<String, String> imeiParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("imei", MyApplication.imei);
        return params;
    }


    /**
     * These static helpers only call the matching instance method on the given activity, so the
     * anonymous callbacks can pass it in.
     */
    final static public void startUnbind(UnbindGPSActivity unbind) {
        unbind.requestUnbind();
    }

    final static public void fetchGpsVersionInfo(UnbindGPSActivity unbind){
        unbind.fetchGpsVersion();
    }

    final static public void startUpgrade(UnbindGPSActivity unbind,int version){
        unbind.requestUpgradeUrl(version);
    }


    /**
     * 功能：组装升级下行指令参数
     */
    public Map<String, String> buildInstructParams(String url){
        // The device command carries the member, the device imei, a fixed start value and the
        // instruct string.
        Map<String, String> params = new HashMap<String, String>();
        params.put("memberId", MyApplication.memberId);
        params.put("imei", MyApplication.imei);
        params.put("start", "TRVBP99");
        /*
         GPS设备发送 1,升级包地址
         */
        int version=Integer.parseInt(deviceVersion.substring(8));
        // The instruct value is "1," followed by the download URL, so a url u gives "1,u".
        params.put("instruct", "1,"+url);
        System.out.println("instruct设防");
        System.out.println(" 下行指令接口 接口参数"+MyApplication.imei+"  "+MyApplication.memberId+"   "+MyApplication.deviceType+"  ");
        return params;
    }


    public void sendInstruct(String url) {

        // Toasts here use BaseActivity.appContext rather than this activity.
        HttpUtil.post(ApiUrls.INSTRUCT_URL, buildInstructParams(url), new ResponseCallback.StringResponseCallback() {


            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(BaseActivity.appContext, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                System.out.println("下行指令接口:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    Toast toast = null;
                    // Both branches show the server's message in the same way; only the result is
                    // checked.
                    if (result.equals("1")) {
                        toast = Toast.makeText(BaseActivity.appContext, jsonObject.getString("message"), Toast.LENGTH_SHORT);

                    } else {
                        toast = Toast.makeText(BaseActivity.appContext, jsonObject.getString("message"), Toast.LENGTH_SHORT);
                    }
                    toast.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     *  功能：GPS版本判断接口
     *
     */

    public final void requestUpgradeUrl(int version) {
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        // The request body holds a checkSum derived from the version, not the version itself.
        HttpUtil.post(ApiUrls.UPGRADE_URL, checksumParams(version), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception exception) {
                Toast.makeText(UnbindGPSActivity.this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(String response) {
                Log.i("下载蓝牙模块", ":" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    if (result.equals("1")) {
                        JSONObject jsonUrl=jsonObject.getJSONObject("hardwareVersion");
                        String url=jsonUrl.getString("downloadUrl");
                        // The version is parsed again from deviceVersion rather than taken from
                        // the parameter. Devices below 13 get a not-supported toast; for example,
                        // 12 sends nothing.
                        int currentVersion=Integer.parseInt(deviceVersion.substring(8));
                        if(currentVersion>=13){
                            sendInstruct(url);
                        }else{
                            ToastUtil.show(UnbindGPSActivity.this, "当前版本不支持升级");
                        }
                    } else if (result.equals("-1")) {

                    }else {
                        // Any other result sends nothing to the device and shows the message.
                        Toast.makeText(UnbindGPSActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final Map<String, String> checksumParams(int version) {
        Map<String, String> params = new HashMap<>();
        //固件版本号的升级条件
        int current=version+10000+1;
        params.put("checkSum",String.valueOf(current));
        return params;
    }

    @OnClick(R.id.title_left)
    public void left() {
        // finish closes this screen.
        finish();
    }
}
