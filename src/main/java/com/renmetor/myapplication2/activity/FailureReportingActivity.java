/*
 * Screen for reporting a vehicle fault: the user enters a phone number and a description, picks a
 * date, a fault location and optionally a vehicle, and attaches up to three pictures. Pictures
 * returned by MultiImageSelectorActivity are uploaded one by one, and the server's file names
 * collect in pictureUrls. A background thread then compresses the selected files, and a Handler
 * rebuilds the thumbnail strip on the main thread. The location and vehicle pickers share one
 * PopupWindow field, which createPopupWindow rebuilds before each show. Submitting posts
 * buildReportParams, which reads the view texts and the state these steps left behind.
 */
package com.renmetor.myapplication2.activity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.ImageUtils;
import app.util.BleBroadcastUtils;
import app.util.LoadingManager;
import app.util.ScreenUtils;
import app.util.ToastUtil;

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.adapter.MycarListAdapter;
import com.renmetor.myapplication2.appliction.MyApplication;
import com.renmetor.myapplication2.utils.imageselector.MultiImageSelectorActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.picasso.Picasso;

import okhttp3.Call;

import model.CarInfo;

import api.ApiUrls;
import api.AuthHelper;

import app.http.HttpUtil;
import app.http.ResponseCallback;

import picker.DatePicker;

public class FailureReportingActivity extends BaseActivity {

    /**
     * Strip holding the picture thumbnails and the add tile; refreshImageViews and the upload
     * failure path both empty it and refill it.
     */
    @Bind(R.id.image_layout) LinearLayout linearLayout; //
    /**
     * Shared params, imageSize square with a 20 px left margin and a 10 px top margin, reused for
     * every tile added to the strip.
     */
    public LinearLayout.LayoutParams imageLayoutParams; //
    /**
     * Thumbnail side length in pixels, shared by every tile; set in onCreate and recomputed after
     * an upload failure.
     */
    public int imageSize; //
    /**
     * The add tile; its id R.id.action0 is what AddPictureClickListener checks before opening the
     * picker.
     */
    private ImageView addPictureView;
    public Intent pickerIntent;
    /**
     * Comma-joined server file names of the pictures that uploaded successfully, sent as
     * pictureUrl; reset to empty at the start of each new picker result.
     */
    private String pictureUrls="";
    @Bind(R.id.phone) EditText phone;
    @Bind(R.id.connect) EditText connect;
    @Bind(R.id.title) TextView title;
    private SimpleDateFormat dateFormat;
    /**
     * Paths from the latest picker result. The compression thread overwrites its entries with
     * compressed copies, and the list is handed back to the picker as default_list.
     */
    private ArrayList<String> selectedPaths;//选中的图片路径
    public DatePicker timePicker;
    @Bind(R.id.popwindows) LinearLayout selectSizeFragmentLayout;//弹出框的位置
    private PopupWindow popupWindow;//弹出框
    public View popupView;//弹出框
    @Bind(R.id.failure_text) TextView failure_text;
    @Bind(R.id.time) TextView time;
    @Bind(R.id.model) TextView model;
    /**
     * Vehicles from the last list response; cleared on each parsed response before refilling, and
     * read by position when an entry in the car popup is tapped.
     */
    private List<CarInfo> carList = new ArrayList<>();
    public MycarListAdapter carListAdapter;
    /**
     * Empty until a location is chosen in the popup, and sent unchanged with the report.
     */
    public String faultLocation="";//故障位置
    /**
     * Read from MyApplication once when the activity is constructed, then replaced by the
     * bluetoothId of any vehicle picked from the list.
     */
    public String equipmentCode = MyApplication.bluetoothAddress;
    @OnClick(R.id.title_left) public void left(){
        finish();
    }
    @OnClick(R.id.time_relative) public void time_relative(){

        timePicker.show();
    }
    /**
     * The car list is only requested while MyApplication holds a non-empty Bluetooth address; when
     * it is null or empty, the tap does nothing.
     */
    @OnClick(R.id.select_car_relative) public void select_car_relative(){
        if(MyApplication.bluetoothAddress!=null&&!MyApplication.bluetoothAddress.equals("")){
            loadCarList();
        }

    }
    /**
     * After binding, builds the add tile in code and sizes it so three tiles share the screen
     * width less 100 px: on a 1080 px wide screen, (1080 - 100) / 3 = 326 px each. The date picker
     * writes its choice into the time view as year-month-day.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failure_reporting);
        ButterKnife.bind(this);
        title.setText("故障上报");
        getWindowManager().getDefaultDisplay();
        pickerIntent = new Intent();

        addPictureView = new ImageView(appContext);
        addPictureView.setId(R.id.action0);
        imageSize = (ScreenUtils.getScreenMetrics(appContext).widthPixels - 2*50) / 3;
        imageLayoutParams = new LinearLayout.LayoutParams(imageSize,imageSize);
        imageLayoutParams.setMargins(20, 10, 0, 0);
        addPictureView.setImageDrawable(getResources().getDrawable(R.mipmap.addpicture2x));
        addPictureView.setLayoutParams(imageLayoutParams);
        addPictureView.setOnClickListener(new AddPictureClickListener());
        linearLayout.addView(addPictureView);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        timePicker = new DatePicker(this, DatePicker.Type.YEAR_MONTH_DAY);
        //通过接口回调选中的数据
        timePicker.setOnDateSelectListener(new DatePicker.DateSelectListener() {
            @Override
            public void onDateSelected(Date date) {
                String time = dateFormat.format(date);
                FailureReportingActivity.this.time.setText(time);
            }
        });

    }

    //提交
    @OnClick(R.id.escalation) public void escalation() {
        // Checks run in order and stop at the first failure: empty phone, then a phone that is not
        // exactly 11 characters (a 10-character entry gets the second toast), then empty fault
        // text. Date, location, vehicle and pictures are not checked, so they are sent empty when
        // not set.
        if(TextUtils.isEmpty(phone.getText().toString())){
            ToastUtil.show(appContext,"请输入手机号");
        }else {
            if (phone.getText().toString().length() != 11) {
                ToastUtil.show(appContext,"请输入正确手机号");
            } else {
                if(TextUtils.isEmpty(connect.getText().toString())){
                    ToastUtil.show(appContext,"请输入故障内容");
                }else{
                    submitFaultReport();
                }

            }
        }
    }


    //    从相册中选择图片
    private void checkPermissionsAndPickImages() {
        // Collects the missing permissions. Any missing one shows an explanatory dialog whose
        // button requests them with request code 1, and in that case this call returns without
        // opening the picker.
        List<String> permissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.CAMERA);
        }
        // From API 30 on, storage is covered by all-files access instead of the read and write
        // permissions. When that access or the camera is missing, the dialog asks for both and the
        // method returns before reaching the shared check below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean flag = Environment.isExternalStorageManager();
            if (!flag || !permissionList.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FailureReportingActivity.this);
                builder.setTitle("温馨提示");
                builder.setMessage("APP被禁止访问相机和存储，将不能正常使用相机和存储，引起扫码绑定/上传图片/设备更新升级等功能异常，如果需要使用，请授权相机和存储权限");
                builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AboutActivity.requestAllFilesAccess(FailureReportingActivity.this);
                        ActivityCompat.requestPermissions(FailureReportingActivity.this, permissionList.toArray(new String[permissionList.size()]), 1);
                    }
                });
                builder.show();
                return;
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        // Reached below API 30 with the storage permissions added, or on API 30 and up with
        // all-files access and camera both granted, in which case the list is empty and the picker
        // opens.
        if (!permissionList.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(FailureReportingActivity.this);
            builder.setTitle("温馨提示");
            builder.setMessage("APP被禁止访问相机和存储，将不能正常使用相机和存储，引起扫码绑定/上传图片/设备更新升级等功能异常，如果需要使用，请授权相机和存储权限");
            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(FailureReportingActivity.this, permissionList.toArray(new String[permissionList.size()]), 1);
                }
            });
            builder.show();
        } else {
            // Request code 3 is the one onActivityResult matches.
            pickerIntent = new Intent(appContext, MultiImageSelectorActivity.class);
            // 是否显示拍摄图片
            pickerIntent.putExtra("show_camera", true);
            // 设置最大选择图片数目
            pickerIntent.putExtra("max_select_count", 3);
            // 设置为多选
            pickerIntent.putExtra("select_count_mode", 1);
            //使用已选择的图片数据
            if ((selectedPaths != null) && (selectedPaths.size() > 0)) {
                pickerIntent.putExtra("default_list", selectedPaths);
            }
            startActivityForResult(pickerIntent, 3);
        }
    }

    /**
     * Click handler for the add tile; it acts only on a view whose id is R.id.action0, which
     * onCreate and the upload failure path give to the add tile.
     */
    public class AddPictureClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.action0){
                checkPermissionsAndPickImages();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the image picker result (code 3) with RESULT_OK is handled. Each path is uploaded
        // with its index; the loading dialog is shown before the first upload and dismissed by the
        // success callback for the last index or by any failure. pictureUrls is cleared first so
        // names from an earlier selection are not resent.
        if (resultCode == RESULT_OK &&requestCode == 3) {
            selectedPaths = data.getStringArrayListExtra("select_result");
            if (selectedPaths != null) {
                pictureUrls ="";
                for (int i=0;i<selectedPaths.size();i++){
                    if(i==0){
                        LoadingManager.showLoading("正在上传",this);
                    }
                    try {

                        uploadPicture(selectedPaths.get(i),i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The uploads above were started with the picked paths before compression replaces
            // them in the list, so the thumbnails, not the uploads, use the compressed copies.
            compressSelectedPictures();
        }
    }

        private void compressSelectedPictures() {
            // Compression runs off the main thread, on the list of this selection. The handler
            // message brings the thumbnail rebuild back to the main thread.
            final ArrayList<String> paths = selectedPaths;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each entry becomes a copy in the cache directory named by its index, passed
                    // with the argument 30; the second picture becomes fault1.jpg, and a later
                    // selection writes over the same names.
                    for (int i = 0; i < paths.size(); i++) {
                        //压缩图片
                        paths.set(i, ImageUtils.compressAndSaveImage(paths.get(i), new File(appContext.getCacheDir(), "fault" + i + ".jpg").getPath(), 30));
                    }
                    handler.sendEmptyMessage(0);
                }
            }).start();
        }

    /**
     * Created on the main thread with the activity, so handleMessage runs there; any message,
     * whatever its what value, triggers a thumbnail rebuild.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshImageViews();
        }


    };
    //    选中图片添加到linearlayout中
    private void refreshImageViews(){
        // Rebuilds the strip from selectedPaths. With fewer than three paths, each gets a square
        // thumbnail followed by the add tile, so two paths give two thumbnails and the add tile.
        // With three or more, only thumbnails are added and the add tile is gone. Picasso loads
        // each file center-cropped to imageSize and shows default_error when a file fails to load.
        linearLayout.removeAllViews();
        if(selectedPaths.size()<3) {
            for (int i = 0; i < selectedPaths.size(); i++) {
                ImageView cycleImage = new ImageView(appContext);
                linearLayout.addView(cycleImage, imageLayoutParams);
                File file = new File(selectedPaths.get(i));
                Picasso.get().load(file).error(R.mipmap.default_error).resize(imageSize, imageSize).centerCrop().into(cycleImage);
            }
            if(selectedPaths.size()<4) {
                linearLayout.addView(addPictureView, imageLayoutParams);
            }
        }else{
            for (int i = 0; i < selectedPaths.size(); i++) {
                ImageView cycleImage = new ImageView(appContext);
                if (i < 4) {
                    linearLayout.addView(cycleImage, imageLayoutParams);
                }
                File file = new File(selectedPaths.get(i));
                Picasso.get().load(file).error(R.mipmap.default_error).resize(imageSize, imageSize).centerCrop().into(cycleImage);
            }
            if(selectedPaths.size()<4) {
            }
        }
    }
    //点击故障位置
    @OnClick(R.id.fault_location_relative) public void fault_location_relative(){
        // Argument 0 selects the pow_fault layout; createPopupWindow must run first because
        // showFaultLocationPopup reads popupView and popupWindow.
        createPopupWindow(0);
        showFaultLocationPopup();
    }

    /**
     * 弹出选择车辆
     */
    private void showCarListPopup() {
        // Dims the activity window to 40% opacity while the list is shown. Picking a vehicle
        // dismisses the popup, restores full opacity, shows the vehicle's name in the model view
        // and makes its bluetoothId the equipmentCode sent with the report.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);//显示背景
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.4f;
        getWindow().setAttributes(params);
        ListView listView = (ListView) popupView.findViewById(R.id.liseView);
        // A new adapter is built over carList on every show, so it reflects the list that
        // loadCarList has just parsed.
        carListAdapter=new MycarListAdapter(this, carList);
        carListAdapter.notifyDataSetChanged();
        listView.setAdapter(carListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
                model.setText(carList.get(position).getDeviceName());
                equipmentCode=carList.get(position).getBluetoothId();

            }
        });
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        // Below Android 7.0 (API 24) the popup is placed at the bottom of the popwindows
        // container; from 7.0 on it is centered on it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            //此方法适用于安卓7.0以下版本
            int[] location = new int[2];
            popupView.getLocationOnScreen(location);
            popupWindow.showAtLocation(selectSizeFragmentLayout, Gravity.BOTTOM, 0, 0);
            popupWindow.update();
        } else {
            popupWindow.showAtLocation(selectSizeFragmentLayout, Gravity.CENTER, 0, 0);
        }
    }
    /**
     * 弹出选择故障位置
     */
    private void showFaultLocationPopup() {
        // Uses the same dimming and placement as the car list. Each of the three text options
        // stores its own fixed label both in faultLocation, which is sent, and in the failure_text
        // view.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);//显示背景
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.4f;
        getWindow().setAttributes(params);
        ((TextView) popupView.findViewById(R.id.chetou)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
                faultLocation="车头";
                failure_text.setText("车头");
            }
        });
        ((TextView) popupView.findViewById(R.id.cheshen)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
                faultLocation="车身";
                failure_text.setText("车身");
            }
        });
        ((TextView) popupView.findViewById(R.id.chejia)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
                faultLocation="车架";
                failure_text.setText("车架");
            }
        });
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            //此方法适用于安卓7.0以下版本
            int[] location = new int[2];
            popupView.getLocationOnScreen(location);
            popupWindow.showAtLocation(selectSizeFragmentLayout, Gravity.BOTTOM, 0, 0);
            popupWindow.update();
        } else {
            popupWindow.showAtLocation(selectSizeFragmentLayout, Gravity.CENTER, 0, 0);
        }
    }
    /**
     * 创建PopupWindow
     */
    private void createPopupWindow(int i) {
        // Any value other than 0 selects the car-list layout pow_mycar. A fresh view and
        // PopupWindow replace the fields on each call, so listeners set on an earlier popup are
        // not carried over.
        if(i==0){
            popupView = getLayoutInflater().inflate(R.layout.pow_fault, null);

        }else {
            popupView = getLayoutInflater().inflate(R.layout.pow_mycar, null);

        }
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //窗口消失时恢复背景透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        //获取屏幕的宽高
        WindowManager m = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        int width = m.getDefaultDisplay().getWidth();
        int height = m.getDefaultDisplay().getHeight();
        // Width and height set here override the MATCH_PARENT and WRAP_CONTENT given to the
        // constructor: on a 1080 x 1920 display the popup is 864 x 960 px.
        popupWindow.setWidth(width * 8 / 10);
        popupWindow.setHeight(height * 5 / 10);
        //设置可以获取焦点
        popupWindow.setFocusable(true);
        //设置可以点击弹框外部让其消失
        popupWindow.setOutsideTouchable(true);
        // Focusable, outside-touchable and a background drawable together let a touch outside
        // close the popup; the show methods later replace this background with a transparent
        // ColorDrawable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置软键盘模式
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }



    /**
     * 上传图片
     * @param url
     */
    public void uploadPicture(String url, final int index) {
        // Posts one file as the multipart part "file", with the token header and
        // type=faultPicture. On success with any result other than "0", the returned fileName is
        // appended comma-separated in callback order, giving first "a.jpg" and then "a.jpg,b.jpg".
        // A result of "0" shows the server message and adds nothing.
        File file = new File(url);
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.postMultipart( ApiUrls.UPLOAD_PICTURE, file, "file", "image",buildPictureParams(url),
                new ResponseCallback.StringResponseCallback() {
                    @Override
                    public void onFailure(Call call, Exception error) {
                        LoadingManager.dismissLoading();
                        Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                        // Two seconds after a failure the strip is reset to just the add tile, and
                        // the tile size is recomputed over four columns: on a 1080 px screen,
                        // (1080 - 100) / 4 = 245 px instead of 326. Each failed upload schedules
                        // its own reset.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                linearLayout.removeAllViews();
                                addPictureView = new ImageView(appContext);
                                addPictureView.setId(R.id.action0);
                                imageSize = (ScreenUtils.getScreenMetrics(appContext).widthPixels - 100) / 4;
                                imageLayoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
                                imageLayoutParams.setMargins(20, 10, 0, 0);
                                addPictureView.setImageDrawable(getResources().getDrawable(R.mipmap.addpicture2x));
                                addPictureView.setLayoutParams(imageLayoutParams);
                                addPictureView.setOnClickListener(new AddPictureClickListener());
                                linearLayout.addView(addPictureView);
                                // A new list, since the compression thread may still be writing the old one.
                                selectedPaths = new ArrayList<String>();
                            }
                        }, 2000);
                    }
                    @Override
                    public void onSuccess(String responseString) {
                        System.out.println("ur_saveImageAndroid:" + responseString);
                        try {
                            JSONObject object = new JSONObject(responseString);
                            String result = object.getString("result");
                            // Only the callback for the last index ends the loading dialog;
                            // callbacks for earlier indexes leave it showing.
                            if(index==selectedPaths.size()-1){
                                LoadingManager.dismissLoading();
                            }
                            if (result.equals("0")) {
                                Toast.makeText(getApplicationContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                if(pictureUrls.equals("")){
                                    pictureUrls = pictureUrls + object.getString("fileName");
                                    System.out.println("图片是否上传1  "+pictureUrls);
                                }else{
                                    pictureUrls = pictureUrls +","+ object.getString("fileName");
                                    System.out.println("图片是否上传2  "+pictureUrls);
                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Returns one fixed entry, type=faultPicture, whatever path is given.
     */
    public Map<String, String> buildPictureParams(String url) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "faultPicture");
        return params;
    }



    /**
     * Reads the current view texts at call time. faultLocation and pictureUrls stay empty strings
     * until a location is picked or an upload succeeds, and equipmentCode is whatever the
     * constructor or the car popup last set.
     */
    public Map<String, String> buildReportParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("memberId", MyApplication.memberId);
        params.put("recordDate", time.getText().toString());
        params.put("phone", phone.getText().toString());
        params.put("faultLocation", faultLocation);
        params.put("equipmentCode", equipmentCode);
        params.put("content", connect.getText().toString());
        params.put("pictureUrl", pictureUrls);
        return params;
    }

    /**
     * A result of "1" closes the screen and "0" shows the server's message; any other result, or
     * JSON that fails to parse, leaves the screen as it is.
     */
    private void submitFaultReport() {
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post( ApiUrls.FAULT_REPORT, buildReportParams(),
                new ResponseCallback.StringResponseCallback() {
                    @Override
                    public void onFailure(Call call, Exception error) {
                        Toast.makeText(FailureReportingActivity.this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onSuccess(String responseString) {
                        System.out.println("故障上传:" + responseString);
                        try {
                            JSONObject object = new JSONObject(responseString);
                            String result = object.getString("result");
                            if (result.equals("0")) {
                                Toast.makeText(FailureReportingActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                            } else if(result.equals("1")){
                                FailureReportingActivity.this.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    private void loadCarList() {
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post( ApiUrls.EQUIPMENT_LIST, buildCarListParams(),
                new ResponseCallback.StringResponseCallback() {
                    @Override
                    public void onFailure(Call call, Exception error) {
                        LoadingManager.dismissLoading();
                        Toast.makeText(FailureReportingActivity.this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onSuccess(String responseString) {
                        System.out.println("所有车的列表:" + responseString);
                        try {
                            // The old list is cleared on every response that has a result field,
                            // before the result is checked, so a "0" reply leaves carList empty.
                            // The popup is only built and shown when the server returns at least
                            // one vehicle.
                            JSONObject object = new JSONObject(responseString);
                            String result = object.getString("result");
                            LoadingManager.dismissLoading();
                            carList.clear();
                            if (result.equals("0")) {
                                Toast.makeText(FailureReportingActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                            } else if(result.equals("1")){
                                JSONArray array = object.getJSONArray("equipmentList");
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object_car = array.getJSONObject(i);
                                        CarInfo car=new CarInfo();
                                        car.setDeviceName(object_car.getString("deviceName"));
                                        car.setBluetoothId(object_car.getString("bluetoothId"));
                                        car.setRole(object_car.getString("role"));
                                        carList.add(car);
                                    }
                                    createPopupWindow(1);
                                    showCarListPopup();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * The Bluetooth address comes from the stored "address" preference, not from
     * MyApplication.bluetoothAddress, which only decides whether this request is made at all.
     */
    public Map<String, String> buildCarListParams(){
        String blueToothAddress= BleBroadcastUtils.getStringPref(this,"address");
        Map<String, String> params = new HashMap<String, String>();
        params.put("bluetoothId", blueToothAddress);
        params.put("memberId", MyApplication.memberId);
        return params;
    }
}
