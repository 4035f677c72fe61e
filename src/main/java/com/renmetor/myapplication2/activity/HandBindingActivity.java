/*
 * Binds a device to the account by its 15-character number, typed in or filled from a scanner.
 * initViews wires the back, scan and bind controls to onClick. Scanning first has to pass
 * checkCameraPermissions and its request-code-3 result path, then starts MipcaActivityCapture with
 * request code 1, and the returned "result" lands in the text field. bindDevice posts that number
 * with the app-wide bluetooth address; on success it records the number in MyApplication.imei,
 * broadcasts DEVICE_BOUND and closes the screen.
 */
package com.renmetor.myapplication2.activity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.BleBroadcastUtils;
import app.util.ToastUtil;

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.appliction.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import okhttp3.Call;
import app.http.HttpUtil;
import app.http.ResponseCallback;
import config.AppConstants;
import api.ApiUrls;
import api.AuthHelper;

/*
*   手动绑定设备
* */

public class HandBindingActivity extends BaseActivity implements View.OnClickListener {
    public TextView titleView;
    public TextView deviceNumberView;
    public ImageView leftButton;
    public TextView bindButton;
    public ImageView scanButton;
    public TextView rightTitleView;
    public String carListMode;//跳转至此页面的方式

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_binding);
        initViews();
    }

    /*
    * 初始化控件
    * */
    public final void initViews() {
        titleView=(TextView)findViewById(R.id.title);
        titleView.setText("绑定设备");
        leftButton=(ImageView)findViewById(R.id.title_left);
        leftButton.setOnClickListener(this);
        deviceNumberView=(TextView)findViewById(R.id.edit_text);
        bindButton=(TextView)findViewById(R.id.bingding);
        bindButton.setOnClickListener(this);
        scanButton=(ImageView)findViewById(R.id.scanning) ;
        scanButton.setOnClickListener(this);
        rightTitleView=(TextView)findViewById(R.id.title_right);

        carListMode=getIntent().getStringExtra("carlist");//跳转方式
        // Without a "carlist" extra, the mode falls back to "2".
        if(carListMode==null){
            carListMode="2";
        }
    }

    @SuppressLint("SuspiciousIndentation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //扫描二维码/条形码回传
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Request code 1 is the scanner launch from onClick or from
            // onRequestPermissionsResult, and a cancelled scan (not RESULT_OK) leaves the field
            // unchanged. The scanned text is only placed in the field, so binding still waits for
            // the bind button.
            String result = data.getExtras().getString("result");
            deviceNumberView.setText(result);

        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left:
                finish();
                break;
            case R.id.scanning:
                // When permissions are missing, checkCameraPermissions shows a dialog and returns
                // false. The scanner is then started later from onRequestPermissionsResult
                // instead.
                if(checkCameraPermissions()) {
                    Intent intent = new Intent(HandBindingActivity.this, MipcaActivityCapture.class);
                    intent.putExtra("replacetype", "2");
                    startActivityForResult(intent, 1);
                }
                break;

            case R.id.bingding:
                // Emptiness is judged on the trimmed text but length on the raw text, so exactly
                // 15 characters are required as typed. "12345" or an empty field shows the toast
                // and sends nothing.
                if (TextUtils.isEmpty(deviceNumberView.getText().toString().trim()) ||deviceNumberView.getText().toString().length()!=15) {
                    ToastUtil.show(this, "请扫描正确的设备号");
                    return;
                }
                bindDevice();
                break;


            default:
                break;
        }
    }
    /*
    * 相机权限的检测
    * */
    public final boolean checkCameraPermissions() {
        // Camera and vibrate permissions are checked separately and only the denied ones are
        // collected, so the later request asks for just those.
        List<String> permissionDeniedList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //没有相机权限
            permissionDeniedList.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
            //没有震动权限
            permissionDeniedList.add(Manifest.permission.VIBRATE);
        }
        if (!permissionDeniedList.isEmpty()) {
            //说明有被拒绝的权限

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("温馨提示");
            dialog.setMessage("APP被禁止访问相机，将不能正常使用相机扫描二维码，如果需要使用，请授权相机权限");
            dialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    //向系统再次请求相机的权限

                    String[] permissions = permissionDeniedList.toArray(new String[permissionDeniedList.size()]);

                    // Request code 3 routes the user's answer to onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(HandBindingActivity.this, permissions, 3);

                }
            });

            dialog.show();
            return false;
        }else{
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3) {

            // Only the first result is checked. It belongs to CAMERA when camera was denied and
            // otherwise to VIBRATE, because the requested array keeps the order in which the
            // permissions were added.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //授权成功

                //展示扫描界面
                Intent intent = new Intent(HandBindingActivity.this, MipcaActivityCapture.class);
                intent.putExtra("replacetype","2");
                startActivityForResult(intent, 1);
            }else{
                ToastUtil.show(this, "未获取权限");
            }
        }

    }

    /**
     * The number is sent as "imei" exactly as it appears in the field, along with the app-wide
     * bluetooth address.
     */
    public Map<String, String> buildParams(){
        Map<String,String> params=new HashMap<>();
        params.put("bluetoothId", MyApplication.bluetoothAddress);
        params.put("imei",deviceNumberView.getText().toString());
        return params;
    }

    /*
    * bindDevice:绑定设备
    * */
    public final void bindDevice() {
        // The header is set right before the post, so the current token goes with the request.
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());

        HttpUtil.post(ApiUrls.BIND_DEVICE_URL, buildParams(), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                // A network failure only shows a toast, and the field keeps its text so bind can
                // be pressed again.
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String data) {
                System.out.println("绑定"+data);
                try{
                    JSONObject jsonObject=new JSONObject(data);
                    String result=jsonObject.getString("result");
                    // On "1" the server's message is shown, the number is saved globally,
                    // DEVICE_BOUND is broadcast with value 1 from this activity, and the screen
                    // closes. Any other result shows the message and keeps the screen open for
                    // another try.
                    if(result.equals("1")){
                        ToastUtil.show(HandBindingActivity.this, jsonObject.getString("message"));

                        MyApplication.imei = deviceNumberView.getText().toString();
                        BleBroadcastUtils.broadcastState(AppConstants.DEVICE_BOUND, 1, HandBindingActivity.this);

                        HandBindingActivity.this. finish();

                    }else{
                        ToastUtil.show(HandBindingActivity.this, jsonObject.getString("message"));
                    }
                }catch(Exception e){
                    // Malformed JSON is only printed, and the screen stays open with no message.
                    e.printStackTrace();
                }

            }
        });
    }
}
