/*
 * Screen for naming a newly paired Bluetooth device and picking its car model, shown with the
 * address and connection id passed in by the caller. Child screens fill the two text fields
 * through onActivityResult: request code 1 returns a nickname and request code 2 returns a model
 * name, and each is accepted only with result code 1. The confirm button checks both fields, then
 * runs a two-step save. updateDeviceName posts the name, and on result "1" submitCarModel calls
 * saveCarModel, which posts the model with the address.
 */
package com.renmetor.myapplication2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.BleBroadcastUtils;
import app.util.ToastUtil;

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.appliction.MyApplication;

import app.http.HttpUtil;
import app.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import api.ApiUrls;
import api.AuthHelper;
import okhttp3.Call;

public class NewAddCarActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.binding_time)
    TextView binding_time;
    @Bind(R.id.ble_address)
    TextView ble_address;
    @Bind(R.id.device_name)
    TextView device_name;
    @Bind(R.id.car_brand_text)
    TextView car_brand_text;
    /**
     * Bluetooth address from the launching intent, or null if the extra is absent. It is shown on
     * screen, sent as bluetoothId and stored after a successful save.
     */
    public String address;
    /**
     * Connection id from the intent, sent only with the device-name update.
     */
    public String connectId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_add_car);
        ButterKnife.bind(this);
        title.setText("信息设置");
        address = getIntent().getStringExtra("address");
        connectId = getIntent().getStringExtra("connectId");
        ble_address.setText(address);
        // The binding time shown is the moment this screen was created.
        binding_time.setText(currentTimeString());
    }

    @OnClick(R.id.title_left)
    public void title_left() {
        finish();
    }

    //选择车型
    @OnClick(R.id.car_brand_relative)
    public void car_brand_relative() {
        // Request code 2 tells onActivityResult that the answer comes from the model picker.
        Intent intent = new Intent(NewAddCarActivity.this, SortListActivity.class);
        startActivityForResult(intent, 2);
    }

    //设置昵称
    @OnClick(R.id.device_name_relative)
    public void device_name_relative() {
        Intent intent = new Intent(NewAddCarActivity.this, NickNameSettingActivity.class);
        // The NAME value "device_name" makes NickNameSettingActivity hand the text straight back
        // instead of posting it, because it posts only for "nick_name". Request code 1 routes the
        // answer to the nickname branch.
        intent.putExtra("NAME", "device_name");
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests other than 1 and 2 are ignored. Both branches need resultCode 1, the value
        // NickNameSettingActivity passes to setResult. A back press gives RESULT_CANCELED (0) and
        // leaves the labels as they were.
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    Bundle bundle = data.getExtras();
                    String nick_name = bundle.getString("nick_name");
                    // An empty nickname keeps the current label.
                    if (!nick_name.equals("")) {
                        device_name.setText(nick_name);
                    }
                }
                break;

            case 2:
                if (resultCode == 1) {
                    // A missing name extra leaves the brand label unchanged.
                    if (data.getStringExtra("name") != null) {
                        String car_brand = data.getStringExtra("name");
                        car_brand_text.setText(car_brand);
                    }
                }
                break;
        }
    }

    /**
     * Reads the label at call time, so it carries whatever onActivityResult last set there. sure
     * has already checked that it is not blank.
     */
    public Map<String, String> buildDeviceNameParams() {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("connectId", connectId);
        maps.put("deviceName", device_name.getText().toString());
        return maps;
    }

    /**
     * modelName is the label text from the picker, and bluetoothId is the address from the
     * launching intent.
     */
    public Map<String, String> buildCarModelParams() {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("modelName", car_brand_text.getText().toString());
        maps.put("bluetoothId", address);
        return maps;
    }

    /**
     * Second step of the save chain, reached only through submitCarModel after the name update
     * returns "1".
     */
    public final void saveCarModel() {
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post(ApiUrls.SAVE_CAR_MODEL_URL, buildCarModelParams(), new ResponseCallback.StringResponseCallback() {

            @Override
            public void onSuccess(String s) {
                System.out.println("更改车辆型号" + s);
                try {
                    JSONObject json = new JSONObject(s);
                    String result = json.getString("result");
                    // Any result other than "1" is passed over without a message, and the screen
                    // stays open.
                    if (result.equals("1")) {
                        // On success the address and name become current both in memory and in
                        // preferences. MainActivity then starts as the root of a new task, which
                        // clears this screen from the back stack.
                        MyApplication.bluetoothAddress = address;
                        BleBroadcastUtils.putStringPref(NewAddCarActivity.this, "address", address);
                        MyApplication.deviceName = device_name.getText().toString();
                        BleBroadcastUtils.putStringPref(NewAddCarActivity.this, "deviceName", MyApplication.deviceName);
                        // The one who pairs a car is its owner.
                        MyApplication.role = "1";
                        BleBroadcastUtils.putStringPref(NewAddCarActivity.this, "role", MyApplication.role);
                        Intent intent = new Intent(NewAddCarActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call httpResponse, Exception e) {

            }
        });
    }

    /**
     * This is the first step of the save chain. The device name is posted before the model, and
     * the model is saved only when this returns result "1". Any other result, a parse error or a
     * failure ends the chain here; the last two say so.
     */
    public final void updateDeviceName() {
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post(ApiUrls.UPDATE_DEVICE_NAME_URL, buildDeviceNameParams(), new ResponseCallback.StringResponseCallback() {

            @Override
            public void onSuccess(String s) {
                System.out.println("修改车辆昵称" + s);
                try {
                    JSONObject json = new JSONObject(s);
                    String result = json.getString("result");
                    if (result.equals("1")) {
                        submitCarModel(NewAddCarActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(NewAddCarActivity.this, "操作失败，请检查网络后重试");
                }
            }

            @Override
            public void onFailure(Call httpResponse, Exception e) {
                ToastUtil.show(NewAddCarActivity.this, "操作失败，请检查网络后重试");
            }
        });
    }

    /**
     * Static bridge that lets the anonymous callback in updateDeviceName start the second step on
     * the given activity.
     */
    public static void submitCarModel(NewAddCarActivity newAddCarActivity) {
        newAddCarActivity.saveCarModel();
    }

    @OnClick(R.id.sure)
    public void sure() {
        // The brand is checked first, so with both fields blank only the brand prompt shows.
        // Whitespace-only text counts as blank because of trim.
        if (TextUtils.isEmpty(car_brand_text.getText().toString().trim())) {
            ToastUtil.show(NewAddCarActivity.this, "请选择品牌");
        } else if (TextUtils.isEmpty(device_name.getText().toString().trim())) {
            ToastUtil.show(NewAddCarActivity.this, "请输入昵称");
        } else {
            updateDeviceName();
        }
    }
}
