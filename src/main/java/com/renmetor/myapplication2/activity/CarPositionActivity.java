/*
 * Shows a vehicle's position on a web map page, the address near the target coordinates, the
 * phone's straight-line distance to the target, and a lock or start state text. onCreate reads the
 * target latitude and longitude from the launching Intent and picks the map page by whether
 * MyApplication.imei is set. It then posts the target to the reverse-geocode endpoint, starts
 * location updates and registers stateReceiver. Each fix goes through processLocation, which in
 * mode "1" writes the distance and otherwise hands both points to CoordinateUtils.navigateTo, then
 * drops the location listener. The request paths share locationManager and locationListener, and
 * permission request code 3 leads back to onRequestPermissionsResult.
 */
package com.renmetor.myapplication2.activity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.CoordinateUtils;
import app.util.BleBroadcastUtils;
import app.util.LoadingManager;

import app.ble.FrameParser;
import app.ble.ProtocolCommands;

import app.http.HttpUtil;
import app.http.ResponseCallback;

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.appliction.MyApplication;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import config.AppConstants;
import api.ApiUrls;
import api.AuthHelper;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * The view fields are package-visible so that the binder class in this package can assign them.
 */
public class CarPositionActivity extends BaseActivity {

    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.map)
    WebView webView;

    @Bind(R.id.car_address)
    TextView car_address;
    @Bind(R.id.distance)
    TextView mDistance;

    @Bind(R.id.car_state)
    TextView car_state;
    @Bind(R.id.car_state_linear)
    LinearLayout car_state_linear;
    @Bind(R.id.speed_linear)
    LinearLayout speed_linear;

    /**
     * Both target values stay as the Intent's strings and are parsed with Double.parseDouble at
     * each use, so both extras must be present and numeric.
     */
    public String targetLatitude;
    public String targetLongitude;
    /**
     * Each path that requests updates sets this, and processLocation removes the listener through
     * it and then sets it to null after a fix.
     */
    public LocationManager locationManager;
    /**
     * City name from the last Geocoder lookup that returned an address. It is null until one
     * succeeds and is passed to navigateTo.
     */
    public String locality;
    /**
     * "1" makes a fix update the distance text. navigation() sets "2" so that a fix starts
     * navigation instead, and onCreate resets it to "1".
     */
    public String mode = "1";
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("得到的返回", "得到的返回");
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only when both fine and coarse location are denied does this return; either one alone is
        // enough to go on.
        if (ContextCompat.checkSelfPermission(CarPositionActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(CarPositionActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A 3000 ms minimum interval and a 0 m minimum distance give updates at most every three
        // seconds, even without movement. One listener serves both GPS and network, so whichever
        // provider reports first triggers processLocation.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0,
                locationListener);

        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0,
                locationListener);
    }

    /**
     * Registered in onCreate with the two actions from buildReceiverFilter and unregistered in
     * onDestroy. It writes car_state directly from the broadcast callback.
     */
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppConstants.DEVICE_STATE_ACTION)) {
                String fortifiState = intent.getStringExtra("fortifi_STATE");
                String electricState = intent.getStringExtra("electric_STATE");
                // While BleBroadcastUtils.isSending is true, the state extras are ignored; the
                // data-frame branch below has no such check.
                if (BleBroadcastUtils.isSending)
                    return;
                if(fortifiState == null || electricState == null){
                    return;
                }
                // fortifiState "1" or "2" gives 设防中, "0" gives 解锁中, and any other value leaves the
                // text unchanged. An electricState of "1" then overrides it: fortifi "0" with
                // electric "1" ends at 启动中.
                if(fortifiState.equals("1") || fortifiState.equals("2")){
                    car_state.setText("设防中");
                }else if(fortifiState.equals("0")){
                    car_state.setText("解锁中");
                }
                if(!electricState.equals("1")){
                    return;
                }
                car_state.setText("启动中");
            }else {
                if (!intent.getAction().equals("com.tuner168.bodyguards.connect.DATA"))
                    return;
                // The frame comes from the "data" extra. If ProtocolCommands.sessionKey is null or
                // parseHeader returns false, the text is left unchanged.
                byte[] frameBytes = intent.getByteArrayExtra("data");
                FrameParser frameParser = new FrameParser(frameBytes, CarPositionActivity.this,
                        MyApplication.bluetoothAddress, CarPositionActivity.this);
                if (ProtocolCommands.sessionKey == null || !frameParser.parseHeader())
                    return;
                byte state = (byte) frameParser.getType();
                // Bit 0 of the frame type selects the lock text. For example, type 0x01 gives
                // unlockBit=1, which shows 解锁中 unless bit 1 is set. The byte shift sign-extends, but
                // the & 0x1 mask keeps one bit, so a negative type like 0x82 still gives unlockBit=0
                // and startBit=1.
                byte unlockBit = (byte) (state >> 0 & 0x1);

                byte startBit = (byte) (state >> 1 & 0x1);
                // 解锁/锁车
                if (startBit != 0x01) {
                    if(unlockBit == 0x00){
                        car_state.setText("设防中");
                    }else {
                        car_state.setText("解锁中");
                    }
                } else{
                    car_state.setText("启动中");
                }
            }
        }
    };
    /**
     * The provider enable, disable and status callbacks are empty, so turning a provider off while
     * this screen is open changes nothing on it.
     */
    public final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            processLocation(location);//位置变化时更新界面
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    // 缺少定位权限时提示并请求，全部已授权时返回true
    public final boolean checkLocationPermissions() {
        // All three permissions, FOREGROUND_SERVICE included, must be granted for the method to
        // return true.
        List<String> permissionList = new ArrayList<>();//请求权限集合
        if (ContextCompat.checkSelfPermission(CarPositionActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(CarPositionActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(CarPositionActivity.this, Manifest.permission.FOREGROUND_SERVICE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.FOREGROUND_SERVICE);
        }
        if (!permissionList.isEmpty()) {//请求部分权限
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CarPositionActivity.this);
            alertDialogBuilder.setTitle("温馨提示");
            alertDialogBuilder.setMessage("APP被禁止访问定位，将不能正常使用定位功能，如导航服务，如果需要使用，请授权定位权限");
            // The dialog only explains; the permissions are requested with code 3 when the user
            // taps the button, and the answer arrives in onRequestPermissionsResult.
            alertDialogBuilder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(CarPositionActivity.this,
                            permissionList.toArray(new String[permissionList.size()]), 3);
                }
            });
            alertDialogBuilder.show();
            // This returns false at once, before the user answers, so navigation() stops here. Any
            // updates then start from onRequestPermissionsResult.
            return false;
        }
        return true;
    }
    /**
     * Shows the same permission prompt as checkLocationPermissions but does not stop after it; it
     * goes on to check the GPS provider in the same call.
     */
    public final void startLocationUpdates() {
        List<String> permissionList = new ArrayList<>();//请求权限集合
        if (ContextCompat.checkSelfPermission(CarPositionActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(CarPositionActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(CarPositionActivity.this, Manifest.permission.FOREGROUND_SERVICE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.FOREGROUND_SERVICE);
        }
        if (!permissionList.isEmpty()) {//请求部分权限
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CarPositionActivity.this);
            alertDialogBuilder.setTitle("温馨提示");
            alertDialogBuilder.setMessage("APP被禁止访问定位，将不能正常使用定位功能，如导航服务，如果需要使用，请授权定位权限");
            alertDialogBuilder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(CarPositionActivity.this,
                            permissionList.toArray(new String[permissionList.size()]), 3);
                }
            });
            alertDialogBuilder.show();
        }
        //获取定位管理器,没有打开定位则提示打开定位服务
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider's enabled state decides this branch. With GPS off, the network
        // provider is not tried and the settings dialog appears instead.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);//获取位置管理器
            if (ContextCompat.checkSelfPermission(CarPositionActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(CarPositionActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Without permission the method returns here; a later grant through request code 3
                // starts the updates.
                return;
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0,
                    locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0,
                    locationListener);
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CarPositionActivity.this);
            alertDialogBuilder.setTitle("温馨提示");
            alertDialogBuilder.setMessage("APP被禁止访问定位，将不能正常使用定位功能，如导航服务，如果需要使用，请授权定位服务");
            alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Request code 1 brings the user back into onActivityResult, which requests
                    // updates again.
                    startActivityForResult(intent, 1);
                }
            });
            alertDialogBuilder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDialogBuilder.show();

        }
    }
    /**
     * Uses the current fix as the start, labelled 起点, and the target as the end, labelled 终点,
     * together with the last locality, which may still be null.
     */
    public final void drawRoute(double lat1, double lon1, double lat2, double lon2) {
        CoordinateUtils.navigateTo(this, lat1, lon1, "起点", lat2, lon2, "终点",
                locality);
    }

    public final void reverseGeocode(double latitude, double longitude) {
        // The authorization header is set from AuthHelper.getToken before the lat and lon from
        // buildParams are posted.
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post(ApiUrls.REVERSE_GEOCODE, buildParams(latitude, longitude), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception error) {
                LoadingManager.dismissLoading();
                Toast.makeText(CarPositionActivity.this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String responseString) {
                System.out.println("逆地理编码:" + responseString);
                try {
                    JSONObject obj = new JSONObject(responseString);
                    // getString throws JSONException when a key is missing, and the catch below
                    // only prints it. dismissLoading comes after the result read, so a reply
                    // without a result field leaves the loading state as it was.
                    String result = obj.getString("result");
                    LoadingManager.dismissLoading();
                    // A result of "0" shows the server's message and "1" shows the address
                    // followed by 附近. Any other value only dismisses the loading indicator.
                    if (result.equals("0")) {
                        Toast.makeText(CarPositionActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    } else if (result.equals("1")) {
                        String address = obj.getString("address");
                        car_address.setText(address + "附近");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }

    };
    /**
     * stateReceiver has a branch for each of these two actions, and no other broadcast reaches it.
     */
    public final IntentFilter buildReceiverFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.DEVICE_STATE_ACTION);
        filter.addAction("com.tuner168.bodyguards.connect.DATA");
        return filter;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_car_position);
        // ButterKnife.bind fills the view fields and must run before any line below touches them.
        ButterKnife.bind(this);

        mTitle.setText("车辆定位");
        // The map page needs JavaScript, file access and DOM storage. LOAD_NO_CACHE makes each
        // load fetch the page again.
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        targetLatitude = getIntent().getStringExtra("latitude");
        targetLongitude = getIntent().getStringExtra("longitude");
        String url = "";
        // A non-empty imei selects the page keyed by imei, memberId and sessionId, with the state
        // row always shown. Otherwise the page is built from the Intent coordinates, and the state
        // row shows only while isSending is true. The speed row is hidden both ways.
        if (MyApplication.imei != null && !MyApplication.imei.equals("")) {
            car_state_linear.setVisibility(View.VISIBLE);
            speed_linear.setVisibility(View.GONE);
            url = ApiUrls.BASE_URL + "/Static/Map/TmapPoint.html?imei=" + MyApplication.imei+"&memberId="
                    +MyApplication.memberId+"&sessionId="+MyApplication.sessionId;
        } else {
            url = ApiUrls.BASE_URL + "/Static/Map/TmapBluePoint.html?lat=" + targetLatitude + "&lon=" + targetLongitude;
            if(BleBroadcastUtils.isSending){
                car_state_linear.setVisibility(View.VISIBLE);
            }else {
                car_state_linear.setVisibility(View.GONE);
            }
            speed_linear.setVisibility(View.GONE);
        }
        //调用地图
        Log.i("GPS设备地址", "GPS设备地址 " + url.split("&sessionId=")[0]);
        webView.loadUrl(url);

        // A null or non-numeric coordinate extra throws here, before location updates start and
        // before the receiver is registered.
        reverseGeocode(Double.parseDouble(targetLatitude),Double.parseDouble(targetLongitude));
        mode = "1";
        startLocationUpdates();
        registerReceiver(stateReceiver, buildReceiverFilter());
    }

    /** The receiver and the location updates end with the screen, fix or no fix. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(stateReceiver);
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    /**
     * Each double becomes its String.valueOf text: for example, 31.2304 and 121.4737 give lat
     * "31.2304" and lon "121.4737".
     */
    public Map<String, String> buildParams(double latitude, double longitude) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lat", String.valueOf(latitude));
        params.put("lon", String.valueOf(longitude));
        return params;
    }

    

    /**
     * Returns the location it received. A null location only writes a log hint.
     */
    public final Location processLocation(Location location) {

        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            try {
                Geocoder geocoder = new Geocoder(CarPositionActivity.this,
                        Locale.getDefault());
                List<Address> addList = null;// 解析经纬度
                try {
                    // getFromLocation blocks the calling thread. On IOException the trace is
                    // printed and addList stays null.
                    addList = geocoder.getFromLocation(location.getLatitude(),
                            location.getLongitude(), 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // With no address found (or no geocoder), locality keeps its previous value.
                if (addList != null && addList.size() > 0) {
                    Address add = addList.get(0);
                    locality = add.getLocality();
                }
                    // mode "1" shows the straight-line distance to the target. Any other mode, set
                    // to "2" by navigation(), starts navigation from the current fix to the target.
                    if (mode.equals("1")) {

                        Location loc1 = new Location("point A");
                        loc1.setLatitude(latitude);
                        loc1.setLongitude(longitude);

                        Location loc2 = new Location("point B");
                        loc2.setLatitude(Double.parseDouble(targetLatitude));
                        loc2.setLongitude(Double.parseDouble(targetLongitude));
                        // distanceTo gives metres, and "#.#" keeps at most one decimal: 1234.56
                        // becomes "1234.6" and 500.0 becomes "500".
                        float distance = loc1.distanceTo(loc2);
                        DecimalFormat df = new DecimalFormat("#.#");
                        String dis = df.format(distance);
                        Log.i("TYPE1得到了距离  ", "" + distance);
                        mDistance.setText("距您直线距离" + dis + "米");
                    } else {
                        // Navigation starts from every fix that arrives while mode is not "1", and
                        // mode stays "2" after this.
                        drawRoute(latitude, longitude, Double.parseDouble(targetLatitude), Double
                                .parseDouble(targetLongitude));
                    }
                Log.i("经纬度", latitude + "  " + longitude);
            } catch (Exception e) {
                // Any exception above, including a failed parse of the target strings, is printed
                // here, and the update removal below still runs.
                e.printStackTrace();
            }

            if (locationManager != null) {
                // removeUpdates takes the listener off both GPS and network, so each request
                // yields one distance or one navigation. Setting the field to null makes later
                // callbacks skip the removal.
                locationManager.removeUpdates(locationListener);// 更新结束后在合适的地方停止位置更新
                locationManager = null;
            }
        } else {
            Log.i("经纬度3",
                    "无法获取地理信息，请确认已开启定位权限并选择定位模式为GPS、WLAN和移动网络");
        }
        return location;
    }

    @OnClick(R.id.find_car_linear)
    public void find_car_linear() {
        // Sends ProtocolCommands.setAlarmOn with true through MainActivity.ControlHelper only
        // while isSending is true; otherwise the tap does nothing.
        if (BleBroadcastUtils.isSending) {
            MainActivity.ControlHelper.sendCommand(ProtocolCommands.setAlarmOn, true);
        }
    }

    @OnClick(R.id.title_left)
    public void left() {
        // finish leads to onDestroy, which unregisters the receiver and removes the location
        // updates.
        finish();
    }

    @OnClick(R.id.navigation_img)
    public void navigation() {
        // When permission is missing, mode stays as it was and no updates are requested on this
        // tap.
        if (!checkLocationPermissions()) {
            return;
        }
        // Mode is set before updates are requested so that the first fix that arrives starts
        // navigation rather than updating the distance.
        mode = "2";
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);//获取位置管理器
            if (ContextCompat.checkSelfPermission(CarPositionActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(CarPositionActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0,
                    locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0,
                    locationListener);
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CarPositionActivity.this);
            alertDialogBuilder.setTitle("温馨提示");
            alertDialogBuilder.setMessage("APP被禁止访问定位，将不能正常使用定位功能，如导航服务，如果需要使用，请授权定位服务");
            alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Plain startActivity is used here, not startActivityForResult, so coming back
                    // from settings does not restart updates; the user taps navigation again.
                    startActivity(intent);
                }
            });
            alertDialogBuilder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDialogBuilder.show();

        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 3 comes from both permission dialogs. Either fine or coarse location is enough, and
        // updates start on both providers without checking whether GPS is enabled.
        if(requestCode == 3){
            if (ContextCompat.checkSelfPermission(CarPositionActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(CarPositionActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0,locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0,locationListener);
        }
    }
}
