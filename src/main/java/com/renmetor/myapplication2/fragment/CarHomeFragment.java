/*
 * Drives the car home screen: it shows the bound car's lock, arm and power state with its
 * Bluetooth and GPS signal, and sends control commands to the car. A command takes one of two
 * paths. Over Bluetooth it goes out after a server permission check in setOpenAlarm. When
 * Bluetooth is not sending but a GPS IMEI is known, it goes out as a numbered network instruction
 * through sendInstruction. Car state arrives from the broadcast receiver (Bluetooth frames,
 * connection state, location and binding refreshes) and from two timers that loadGpsDevice starts:
 * one polls pollDeviceState and one reverse-geocodes the position. Most view updates from the
 * timers and the receiver go through handler_setInstruct as numbered messages, and onDestroyView
 * undoes the receiver registration and timers that onCreateView and loadGpsDevice set up.
 */
package com.renmetor.myapplication2.fragment;

import androidx.core.content.ContextCompat;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import api.ApiUrls;
import api.AuthHelper;
import base.BaseFragment;
import app.ble.BleProxy;
import app.ble.BluetoothBondHelper;
import app.ble.FrameParser;
import app.ble.ProtocolCommands;
import config.AppConstants;
import app.http.HttpUtil;
import app.http.ResponseCallback;
import model.CarInfo;
import app.util.BleBroadcastUtils;
import app.util.LoadingManager;
import util.MapNavUtils;
import app.util.ToastUtil;
import okhttp3.Call;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.activity.CarPositionActivity;
import com.renmetor.myapplication2.activity.CarSelectActivity;
import com.renmetor.myapplication2.activity.CarSettingActivity;
import com.renmetor.myapplication2.activity.HandBindingActivity;
import com.renmetor.myapplication2.activity.MainActivity;
import com.renmetor.myapplication2.activity.QuitActivity;
import com.renmetor.myapplication2.activity.TrackListActivity;
import com.renmetor.myapplication2.adapter.MycarListAdapter;
import com.renmetor.myapplication2.appliction.MyApplication;
import com.renmetor.myapplication2.utils.slidetogglelib.SlideToggleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarHomeFragment extends BaseFragment implements View.OnClickListener {
    @Bind(R.id.off_power_relative)
    RelativeLayout off_power_relative;
    @Bind(R.id.shutdown)
    TextView shutdown;
    @Bind(R.id.power_on)
    TextView power_on;
    @Bind(R.id.close_off_text)
    TextView close_off_text;
    @Bind(R.id.cancel_fortification_text)
    TextView cancel_fortification_text;
    @Bind(R.id.close_off)
    ImageView close_off;
    @Bind(R.id.cancel_fortification_text_image)
    ImageView cancel_fortification_text_image;
    @Bind(R.id.car_image)
    ImageView car_image;
    @Bind(R.id.car_information)
    TextView car_information;
    @Bind(R.id.not_binding_linear)
    RelativeLayout not_binding_linear;
    @Bind(R.id.ble_signal)
    ImageView ble_signal;
    @Bind(R.id.ble_signal_text)
    TextView ble_signal_text;
    @Bind(R.id.gps_signal)
    ImageView gps_signal;
    @Bind(R.id.gps_signal_strength)
    ImageView gps_signal_strength;
    @Bind(R.id.gps_information_text)
    TextView gps_information_text;
    public String gsm;
    public String latitude;
    public String longitude;
    public String locationTime;
    public String stateTime;
    public String fortifyState;      //防盗设防状态
    public String sportState;
    public String electricState;       //启动（通电）
    public String exElectricState;
    public String voltage;
    /**
     * Chooses the instruction for the next sendInstruction call. buildInstructParams maps it to
     * the posted code, and the success callback maps it to the state field it updates. Callers set
     * it just before calling, and the callback reads it again when the reply arrives, so a change
     * in between changes what is recorded.
     */
    public int instructType;
    public String fortifyInstruct;      //防盗设防状态 0:撤防 1 设防  2 静音设防
    public String startState;       //启动通电
    public String lockInstruct;     //1断电 0 恢复电路
    public String lockState;       //锁车状态
    public String automaticProtect;
    public String satellite;              //卫星数
    @Bind(R.id.car_nick_name)
    TextView car_nick_name;

    @Bind(R.id.binding_linear)
    LinearLayout binding_linear;
    @Bind(R.id.view_status)
    View view_status;
    @Bind(R.id.webview)
    WebView webview;
    @Bind(R.id.experience_status)
    TextView experience_status;
    @Bind(R.id.car_nick_name_linear)
    LinearLayout car_nick_name_linear;
    //位置
    @Bind(R.id.location_address)
    TextView location_address;

    /**
     * After the first non-null location, geocodeLocation unregisters locationListener from this
     * manager and sets the field to null.
     */
    public LocationManager locationManager;
    //选择车辆
    @Bind(R.id.popwindows)
    LinearLayout selectSizeFragmentLayout;
    @Bind(R.id.car_gps_linear)
    LinearLayout car_gps_linear;
    /**
     * Rebuilt by createPopupWindow on each car list load that returns cars; showDevicePopup
     * expects it to exist.
     */
    public PopupWindow popupWindow;
    public MycarListAdapter carListAdapter;
    public View popupView;
    /**
     * Cleared and refilled by loadCarList. The popup's adapter is given this same list, so row
     * clicks and the confirm button read the entries loadCarList stored.
     */
    public List<CarInfo> deviceList = new ArrayList<>();  //设备列表
    /**
     * Index into deviceList of the car chosen in the popup; loadCarList resets it and row clicks
     * move it.
     */
    public int soId = 0;//选中的车辆/设备
    public int state = 1;
    public String city;
    /**
     * When true, a click on the power-off panel sends nothing and only switches back to the slide
     * control; when false the click runs the full power-off path.
     */
    public boolean isOffPower = false;
    /**
     * Set to false when the user turns PIN on over Bluetooth, after which later Bluetooth status
     * reports stop moving the switch; the PIN preference is still written on each report.
     */
    public boolean stringPinPref = true;//为true时按接收到的状态更新PIN开关
    /**
     * Bits decoded from the most recent Bluetooth status frame by handleBluetoothData. Handler
     * message 1 draws the screen from them, and closeOffState also decides whether the lock row
     * sends lock-on or lock-off.
     */
    public int bleFortifyState = 0, closeOffState = 0, pinState = 0;
    public LinearLayout close_off_linear;
    public LinearLayout cancel_fortification_linear;
    public LinearLayout cushion_linear;
    public LinearLayout find_car;
    public SlideToggleView slideToggleView;
    public ToggleButton pin_ToggleButton_setting;
    public SeekBar main_seekBar;
    /**
     * Runs TheGPSState, the device state poll, every refresh_time milliseconds, whatever its name
     * suggests.
     */
    public Timer position_position_time;
    /**
     * Runs ThePositionTime, the reverse-geocode task, every 60 seconds; loadGpsDevice creates both
     * timers and onDestroyView cancels them.
     */
    public Timer position_gps_state;
    /**
     * Period of the state poll: at 2000 ms the server is asked for the car state about 30 times a
     * minute while the poll conditions hold.
     */
    public int refresh_time = 2000; //刷新时间间隔 单位毫秒
    public int starType = 0;
    public int messageString = 0;
    public int sin;       //信号标志

    /**
     * Runs screen updates posted by the Bluetooth receiver, the timers and the PIN switch, on the
     * looper of the thread that creates the fragment. what 1 redraws from Bluetooth status bits, 2
     * shows the connection label, 3 starts the delayed pairing check, 4 shows the pairing dialog
     * and 5 redraws from the network poll; other values are ignored.
     */
    public Handler handler_setInstruct = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://根据蓝牙上报的状态刷新界面
                    // When bleFortifyState is set, the slide control is swapped for the power-off
                    // panel. Otherwise closeOffState picks between the armed and the unlocked
                    // labels.
                    if (bleFortifyState == 1) {
                        slideToggleView.setVisibility(View.GONE);
                        off_power_relative.setVisibility(View.VISIBLE);
                        power_on.setVisibility(View.GONE);
                        shutdown.setVisibility(View.VISIBLE);
                        close_off_text.setText("解锁");
                        cancel_fortification_text.setText("解锁");
                        close_off.setImageResource(R.mipmap.instructions_close_yes);
                        cancel_fortification_text_image.setImageResource(R.mipmap.instructions_shefang_yes);
                    } else {
                        if (closeOffState == 0) {
                            close_off_text.setText("已设防");
                            cancel_fortification_text.setText("解锁");
                            close_off.setImageResource(R.mipmap.instructions_close_on);
                            cancel_fortification_text_image.setImageResource(R.mipmap.instructions_shefang_yes);
                        } else {
                            close_off_text.setText("已解锁");
                            cancel_fortification_text.setText("已解锁");
                            close_off.setImageResource(R.mipmap.instructions_close_yes);
                            cancel_fortification_text_image.setImageResource(R.mipmap.instructions_shefang_no);
                        }
                        slideToggleView.setVisibility(View.VISIBLE);
                        off_power_relative.setVisibility(View.GONE);
                        power_on.setVisibility(View.VISIBLE);
                        shutdown.setVisibility(View.GONE);
                    }
                    // The switch follows pinState only while stringPinPref is true. setChecked
                    // here changes the switch without a user press, so checkedChangeListener
                    // returns early and sends nothing back to the device.
                    if (stringPinPref) {
                        if (pinState == 0) {
                            pin_ToggleButton_setting.setChecked(false);
                        } else {
                            pin_ToggleButton_setting.setChecked(true);
                        }
                    }
                    // The preference follows pinState on every report, whatever stringPinPref
                    // says. pinState 0 writes "false", which makes bindViews start the seek bar at
                    // 0 and makes onStopTrackingTouch refuse level changes.
                    BleBroadcastUtils.putStringPref(mContext, "PIN", pinState == 0 ? "false" : "true");
                    break;
                case 2:
                    // Set by the receiver's connection-state branch. 1 means connected and 0 not
                    // connected; any other value leaves the icon and label as they were.
                    int bleState = msg.getData().getInt("state2");
                    if (bleState == 1) {
                        ble_signal_text.setText("蓝牙已连接");
                        ble_signal.setImageResource(R.mipmap.ble_signal_connect);
                    } else if (bleState == 0) {
                        ble_signal_text.setText("蓝牙未连接");
                        ble_signal.setImageResource(R.mipmap.ble_signal);
                    }
                    break;
                case 3:
                    // Posted by the PIN switch thread about 200 ms after PIN is turned on. A fresh
                    // Timer runs BluetoothTask once after 1000 ms, so the pairing dialog appears
                    // roughly 1.2 s after the press if Bluetooth is still sending.
                    Timer timer = new Timer();
                    timer.schedule(new BluetoothTask(), 1000);
                    break;
                case 4:
                    // Checked again here because the connection can drop between the press and
                    // this message; with Bluetooth gone no dialog is shown.
                    if (BleBroadcastUtils.isSending) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                        alertBuilder.setTitle("温馨提示");
                        alertBuilder.setMessage("本功能可以实现无APP感应解锁，配置完成后请去系统蓝牙设置看是否配对成功，配对成功在已配对栏会出现“DemoDevice”设备，并处于连接状态，感应距离等级设置可调节感应距离，如失败请先关闭此APP然后使用该配对码在系统蓝牙配对。");
                        alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Looks up the bound car by MyApplication.bluetoothAddress. On
                                // Android 12 and later, without the BLUETOOTH_CONNECT permission
                                // the confirm button does nothing. Only a device in BOND_NONE gets
                                // a bond request through BluetoothBondHelper; one already bonding
                                // or bonded gets no new request, and any exception is printed.
                                BluetoothDevice device = MyApplication.getBluetoothAdapter().getRemoteDevice(MyApplication.bluetoothAddress);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                                            return;
                                        }
                                    }
                                    if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                                        BluetoothBondHelper.createBond(device.getClass(), device);
                                    } else {
                                        device.getBondState();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        alertBuilder.show();
                    }
                    break;
                case 5:
                    // Network state is applied only while Bluetooth is not sending, so during a
                    // Bluetooth session message 1 alone drives these controls. Both fortifyState
                    // and electricState must have been received; fortifyState "1" or "2" shows
                    // armed, "0" shows unlocked, and any other text leaves the arm labels
                    // unchanged.
                    if (!BleBroadcastUtils.isSending) {
                        if (fortifyState != null && electricState != null) {
                            if (fortifyState.equals("1") || fortifyState.equals("2")) {
                                slideToggleView.setVisibility(View.VISIBLE);
                                off_power_relative.setVisibility(View.GONE);
                                power_on.setVisibility(View.VISIBLE);
                                shutdown.setVisibility(View.GONE);
                                close_off_text.setText("已设防");
                                cancel_fortification_text.setText("解锁");
                                close_off.setImageResource(R.mipmap.instructions_close_on);
                                cancel_fortification_text_image.setImageResource(R.mipmap.instructions_shefang_yes);
                                slideToggleView.setVisibility(View.VISIBLE);
                            } else if (fortifyState.equals("0")) {
                                slideToggleView.setVisibility(View.VISIBLE);
                                off_power_relative.setVisibility(View.GONE);
                                power_on.setVisibility(View.VISIBLE);
                                shutdown.setVisibility(View.GONE);
                                close_off_text.setText("已解锁");
                                cancel_fortification_text.setText("已解锁");
                                close_off.setImageResource(R.mipmap.instructions_close_yes);
                                cancel_fortification_text_image.setImageResource(R.mipmap.instructions_shefang_no);
                            }
                            // Checked after the arm state so it wins: with electricState "1" and
                            // fortifyState "1", the armed labels set above are replaced by the
                            // power-off panel and the 解锁 labels.
                            if (electricState.equals("1")) {
                                slideToggleView.setVisibility(View.GONE);
                                off_power_relative.setVisibility(View.VISIBLE);
                                power_on.setVisibility(View.GONE);
                                shutdown.setVisibility(View.VISIBLE);
                                close_off_text.setText("解锁");
                                cancel_fortification_text.setText("解锁");
                                close_off.setImageResource(R.mipmap.instructions_close_yes);
                                cancel_fortification_text_image.setImageResource(R.mipmap.instructions_shefang_yes);
                            }
                        }
                    }
                    // GPS freshness compares the device's stateTime with the phone clock. The
                    // current time is formatted and parsed back so both sides have whole-second
                    // precision. A stateTime that does not parse as yyyy-MM-dd HH:mm:ss throws,
                    // and the empty catch leaves both GPS icons unchanged. Until a poll has
                    // answered, stateTime is null and this block is skipped.
                    if (stateTime != null) {
                        if (!stateTime.equals("null") && !stateTime.equals("")) {
                            // The pattern carries no time zone, so both times are read in the
                            // phone's default zone; a device stamping times in another zone shifts
                            // the gap by whole hours.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String xianz = sdf.format(new Date(System.currentTimeMillis()));//当前时间
                            Log.i("时间", "xianz " + xianz);
                            try {
                                Date stime = sdf.parse(xianz);
                                Date xtime = sdf.parse(stateTime);
                                long nowMillis = stime.getTime();
                                long stateMillis = xtime.getTime();  //得到毫秒数
                                long day;     //天
                                long hour;     //小时
                                long min;    //分钟
                                // The difference is taken in either direction, so a device clock
                                // ahead of the phone counts the same as one behind. day and hour
                                // only feed the log line; min alone chooses the icon.
                                if (nowMillis < stateMillis) {
                                    day = (stateMillis - nowMillis) / (24 * 60 * 60 * 1000);
                                    hour = (stateMillis - nowMillis) / (60 * 60 * 1000);
                                    min = ((stateMillis - nowMillis) / (60 * 1000));
                                } else {
                                    day = (nowMillis - stateMillis) / (24 * 60 * 60 * 1000);
                                    hour = (nowMillis - stateMillis) / (60 * 60 * 1000);
                                    min = ((nowMillis - stateMillis) / (60 * 1000));
                                }
                                Log.i("时间差", day + " " + hour + " " + min);
                                // min is truncated to whole minutes, so the signal counts as lost
                                // only from four minutes on: a gap of 239000 ms gives min 3 and
                                // shows a signal, while 240000 ms gives 4 and shows no signal.
                                if (min > 3) {
                                    gps_signal.setImageResource(R.mipmap.gps_not_signal);
                                    gps_signal_strength.setImageResource(R.mipmap.gps_signal_icon);
                                } else {

                                    gps_signal.setImageResource(R.mipmap.gps_signal_connect);
                                    // Satellite count to bar icon: at most 1 gives icon_1, at most
                                    // 4 icon_2, at most 6 icon_3, at most 9 icon_4, and anything
                                    // above 9 icon_5; for example "5" shows icon_3 and "12"
                                    // icon_5. Text that is not a number throws
                                    // NumberFormatException into the empty catch, so the strength
                                    // icon keeps its previous image.
                                    if (!satellite.equals("null")) {
                                        if (Double.parseDouble(satellite) <= 1) {
                                            gps_signal_strength.setImageResource(R.mipmap.gps_signal_icon_1);
                                        } else if (Double.parseDouble(satellite) <= 4) {
                                            gps_signal_strength.setImageResource(R.mipmap.gps_signal_icon_2);
                                        } else if (Double.parseDouble(satellite) <= 6) {
                                            gps_signal_strength.setImageResource(R.mipmap.gps_signal_icon_3);
                                        } else if (Double.parseDouble(satellite) <= 9) {
                                            gps_signal_strength.setImageResource(R.mipmap.gps_signal_icon_4);
                                        } else if (Double.parseDouble(satellite) <= 15) {
                                            gps_signal_strength.setImageResource(R.mipmap.gps_signal_icon_5);
                                        } else if (Double.parseDouble(satellite) > 15) {
                                            gps_signal_strength.setImageResource(R.mipmap.gps_signal_icon_5);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            // The text "null" or an empty stateTime counts as having no GPS
                            // position.
                            gps_signal.setImageResource(R.mipmap.gps_not_signal);
                            gps_signal_strength.setImageResource(R.mipmap.gps_signal_icon);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Must run after ButterKnife.bind, because off_power_relative is a bound field and gets its
     * click listener here. The four action rows and the power-off panel all route to onClick.
     */
    public final void bindViews(View view) {
        close_off_linear = (LinearLayout) view.findViewById(R.id.close_off_linear);
        cancel_fortification_linear = (LinearLayout) view.findViewById(R.id.cancel_fortification_linear);
        cushion_linear = (LinearLayout) view.findViewById(R.id.cushion_linear);
        close_off_linear.setOnClickListener(this);
        cancel_fortification_linear.setOnClickListener(this);
        cushion_linear.setOnClickListener(this);
        off_power_relative.setOnClickListener(this);
        // 车辆控制下边的功能
        find_car = (LinearLayout) view.findViewById(R.id.find_car);
        find_car.setOnClickListener(this);
        pin_ToggleButton_setting = (ToggleButton) view.findViewById(R.id.pin_ToggleButton_setting);
        pin_ToggleButton_setting.setOnCheckedChangeListener(checkedChangeListener);
        main_seekBar = (SeekBar) view.findViewById(R.id.main_seekBar);
        main_seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        // Levels run from 0 to 5; onStopTrackingTouch sends the chosen level to the device and
        // stores it under "seekBar".
        main_seekBar.setMax(5);
        int seekbar_ler = BleBroadcastUtils.getIntPref(getActivity(), "seekBar");
        String pin = BleBroadcastUtils.getStringPref(getActivity(), "PIN");
        // The saved level is restored only when the "PIN" preference holds something other than
        // "false" or an empty string. For example PIN "true" with seekBar 3 starts the bar at 3,
        // while PIN "false" starts it at 0 whatever level is saved.
        if ("false".equals(pin) || pin.equals("")) {
            main_seekBar.setProgress(0);
        } else {
            main_seekBar.setProgress(seekbar_ler);
        }
//点火
        slideToggleView = (SlideToggleView) view.findViewById(R.id.slideToggleView);
        slideToggleView.setSlideToggleListener(new SlideToggleView.SlideToggleListener() {
            @Override
            public void onToggle(SlideToggleView view, int toggleState) {
                // Without Bluetooth, a toggle sends network instruction 4 (start) when slid on and
                // 7 (power off) when slid back, if an IMEI is known. Without an IMEI the slider
                // snaps back and a not-connected broadcast is sent.
                if (!BleBroadcastUtils.isSending) {//未连接蓝牙时走网络指令
                    if (MyApplication.imei != null && !MyApplication.imei.equals("")) {
                        instructType = toggleState == 1 ? 4 : 7;
                        messageString = 0;
                        sendInstruction();
                    } else {
                        ToastUtil.show(getActivity(), "蓝牙未连接");
                        BleBroadcastUtils.broadcastState(AppConstants.BLE_NOT_CONNECTED, 1, mContext);
                        slideToggleView.resetToggle();
                    }
                }

                // Over Bluetooth, sliding to 1 sends power-on after the server's rights check and
                // resets the slider a second later so it can be used again. Sliding to 0 sends
                // setAlarmOff the same way.
                if (toggleState == 1) {
                    // When Bluetooth is not sending, the network path above has already handled
                    // the toggle, and this return skips the one-second reset, so after a network
                    // start the slider is not reset here.
                    if (BleBroadcastUtils.isSending) {//蓝牙穿透
                        setOpenAlarm(ProtocolCommands.setMode);
                    } else {
                        return;
                    }
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            slideToggleView.resetToggle();//延时复位控件
                        }
                    }, 1000);
                } else if (toggleState == 0) {
                    if (BleBroadcastUtils.isSending) {//蓝牙穿透
                        setOpenAlarm(ProtocolCommands.setAlarmOff);
                    }
                } else if (toggleState == 1) {
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            slideToggleView.setVisibility(View.GONE);
                            off_power_relative.setVisibility(View.VISIBLE);
                            power_on.setVisibility(View.GONE);
                            shutdown.setVisibility(View.VISIBLE);
                            slideToggleView.resetToggle();
                        }
                    }, 200);
                }
            }

            @Override
            public void onSlide(SlideToggleView view, int currState, int newState, int target) {


            }
        });

    }

    /**
     * Posts the instruction chosen by instructType with the current token. Only a "result" of "1"
     * records the requested state: types 1 to 3 set fortifyInstruct, 4 and 7 set startState, 5 and
     * 9 set lockInstruct, and 6 or 10 record nothing. The server's "message" is shown either way,
     * and a reply without "result" or "message" is only printed as a stack trace.
     */
    public void sendInstruction() {
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post(ApiUrls.SEND_INSTRUCT, buildInstructParams(), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception exception) {
                LoadingManager.dismissLoading();
                Toast.makeText(getActivity(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String responseString) {
                System.out.println("下行指令接口:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    String result = json.getString("result");

                    if (result.equals("1")) {
                        if (instructType == 1) {
                            System.out.println("instruct设防");
                            fortifyInstruct = "1";
                        } else if (instructType == 2) {
                            System.out.println("instruct取消设防");
                            fortifyInstruct = "0";
                        } else if (instructType == 3) {
                            System.out.println("instruct静音设防");
                            fortifyInstruct = "2";
                        } else if (instructType == 4) {
                            startState = "1";
                            System.out.println("instruct启动");
                        } else if (instructType == 5) {
                            lockInstruct = "0";
                            System.out.println("instruct恢复电路");
                        } else if (instructType == 6) {
                            System.out.println("instruct坐垫锁");
                        } else if (instructType == 7) {
                            startState = "0";
                            System.out.println("instruct关闭启动 ");
                        } else if (instructType == 9) {
                            lockInstruct = "1";
                            System.out.println("instruct锁车");
                        }
                        Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Inflates a fresh pow_mycar view and window on each call, so the listeners showDevicePopup
     * binds attach to the new view. The window takes 8/10 of the display width and 5/10 of its
     * height, for example 864 by 1170 pixels on a 1080 by 2340 display. The dismiss listener puts
     * the activity window's alpha back to 1 after showDevicePopup dimmed it.
     */
    public final void createPopupWindow() {
        popupView = getActivity().getLayoutInflater().inflate(R.layout.pow_mycar, null);
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
                WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
                layoutParams.alpha = 1f;
                getActivity().getWindow().setAttributes(layoutParams);
            }
        });
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        popupWindow.setWidth(width * 8 / 10);
        popupWindow.setHeight(height * 5 / 10);
        // Focusable and outside-touchable with a background drawable, so a tap outside closes the
        // popup and runs the dismiss listener that undims the screen.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Requires createPopupWindow to have run first. The activity window is dimmed to 40% alpha
     * behind the popup, and both the confirm button and the list are wired anew on each show. From
     * Android 7.0 the popup is centred in the window holding the popwindows layout; earlier
     * versions place it at the bottom.
     */
    public final void showDevicePopup() {
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);
        TextView sure = (TextView) popupView.findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() { //确定
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                // soId is the current car until a row is clicked. It must still be a valid index
                // into deviceList.
                // Nothing happens when the chosen car is already the active one.
                if (!MyApplication.bluetoothAddress.equals(deviceList.get(soId).getBluetoothId())) {
                    // Switching writes the new car's Bluetooth address, role and name both to
                    // MyApplication and to preferences, drops the current Bluetooth link and
                    // broadcasts DEVICE_SWITCHED. loadGpsDevice must come after the address
                    // update, because buildGpsParams reads MyApplication.bluetoothAddress to fetch
                    // the new car's IMEI and restart or stop the timers.
                    MyApplication.bluetoothAddress = deviceList.get(soId).getBluetoothId();
                    BleBroadcastUtils.putStringPref(getActivity(), "address", deviceList.get(soId).getBluetoothId());
                    MyApplication.role = deviceList.get(soId).getRole();
                    BleBroadcastUtils.putStringPref(getActivity(), "role", MyApplication.role);
                    MyApplication.deviceName = deviceList.get(soId).getDeviceName();
                    BleBroadcastUtils.putStringPref(MyApplication.getAppContext(), "deviceName", MyApplication.deviceName);
                    car_nick_name.setText(deviceList.get(soId).getDeviceName());
                    BleBroadcastUtils.isConnect = false;
                    MainActivity.bleService.disconnect();
                    BleBroadcastUtils.broadcastState(AppConstants.DEVICE_SWITCHED, 0, mContext);
                    loadGpsDevice();

                }
            }
        });
        ListView listView = (ListView) popupView.findViewById(R.id.liseView);
        // The adapter wraps deviceList itself, so the selection flags set by loadCarList and by
        // row clicks show up after notifyDataSetChanged.
        carListAdapter = new MycarListAdapter(getActivity(), deviceList);
        carListAdapter.notifyDataSetChanged();
        listView.setAdapter(carListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row click only moves the highlight and soId; nothing changes for the app until
                // the confirm button is pressed. Clearing every flag first keeps exactly one row
                // selected.
                for (CarInfo carInfo : deviceList) {
                    carInfo.setSelected(false);
                }
                deviceList.get(position).setSelected(true);
                carListAdapter.notifyDataSetChanged();
                soId = position;
            }
        });
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            popupWindow.showAtLocation(selectSizeFragmentLayout, Gravity.CENTER, 0, 0);
        } else {
            int[] location = new int[2];
            popupView.getLocationOnScreen(location);
            popupWindow.showAtLocation(selectSizeFragmentLayout, Gravity.BOTTOM, 0, 0);
            popupWindow.update();
        }
    }

    /**
     * 逆地理编码参数
     */
    public Map<String, String> buildLocationParams(double lat, double lon) {
        // Coordinates are sent as Java's decimal text, so 30.5 becomes "30.5".
        HashMap<String, String> params = new HashMap();
        params.put("lat", String.valueOf(lat));
        params.put("lon", String.valueOf(lon));
        return params;
    }

    /**
     * 接口名称 获取电瓶车列表
     */
    public Map<String, String> buildAddressParams() {
        // The car list request uses the address saved in preferences rather than
        // MyApplication.bluetoothAddress; the popup's confirm button writes both, keeping them
        // equal after a switch.
        String address = BleBroadcastUtils.getStringPref(getActivity(), "address");
        HashMap<String, String> params = new HashMap();
        params.put("bluetoothId", address);
        params.put("memberId", MyApplication.memberId);
        return params;
    }

    /**
     * 获取GPS设备信息参数
     */
    public Map<String, String> buildGpsParams() {
        // Looks the GPS unit up by the current car's Bluetooth address, so that field must be set
        // before loadGpsDevice is called.
        HashMap<String, String> params = new HashMap();
        params.put("bluetoothId", MyApplication.bluetoothAddress);
        Log.e("测试接口参数：", " " + MyApplication.bluetoothAddress);
        return params;
    }

    /**
     * 下行指令参数
     */
    public Map<String, String> buildInstructParams() {
        // Each handled instructType maps to one two-digit code under "instruct", sent with the
        // fixed "start" value, the member id and the IMEI. Type 8, 0 or any value not listed
        // leaves "instruct" out, so only the other three parameters are posted.
        HashMap<String, String> params = new HashMap<>();
        params.put("memberId", MyApplication.memberId);
        params.put("imei", MyApplication.imei);
        params.put("start", "TRVBP04");
        if (instructType == 1) {
            params.put("instruct", "00");
            System.out.println("instruct设防");
        } else if (instructType == 2) {
            params.put("instruct", "01");
            System.out.println("instruct取消设防");
        } else if (instructType == 3) {
            params.put("instruct", "06");
            System.out.println("instruct静音设防");
        } else if (instructType == 4) {
            params.put("instruct", "02");
            System.out.println("instruct启动");
        } else if (instructType == 5) {
            params.put("instruct", "08");
            System.out.println("instruct恢复电路");
        } else if (instructType == 6) {
            params.put("instruct", "05");
            System.out.println("instruct坐垫锁");
        } else if (instructType == 7) {
            params.put("instruct", "04");
            System.out.println("instruct关闭启动 ");
        } else if (instructType == 9) {
            params.put("instruct", "07");
            System.out.println("instruct断电");
        } else if (instructType == 10) {
            params.put("instruct", "03");
            System.out.println("instruct寻车");
        }
        System.out.println(" 下行指令接口 接口参数" + MyApplication.imei + "  " + MyApplication.memberId + "   " + MyApplication.accountInfo + "  " + instructType);
        return params;
    }

    /**
     * 鉴权参数
     */
    public Map<String, String> buildBluetoothParams() {
        // Parameters for the permission check in setOpenAlarm: the member and the car's Bluetooth
        // address.
        HashMap<String, String> params = new HashMap();
        params.put("memberId", MyApplication.memberId);
        params.put("bluetoothId", MyApplication.bluetoothAddress);
        return params;
    }

    /**
     * 获取全部车的列表
     */
    public final void loadCarList() {
        // Expects the loading dialog that car_nick_name shows; the failure callback and any parsed
        // reply dismiss it. A result of "1" with an empty list leaves deviceList empty and shows
        // no popup, "0" shows the server message and "-1" broadcasts TOKEN_EXPIRED.
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post(ApiUrls.EQUIPMENT_LIST, buildAddressParams(), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception exception) {
                LoadingManager.dismissLoading();
                Toast.makeText(getActivity(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String responseString) {
                System.out.println("所有车的列表:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    String result = json.getString("result");
                    LoadingManager.dismissLoading();
                    // The old list is cleared before the result is checked, so a reply of "0" or
                    // "-1" leaves the list empty until the next successful load.
                    deviceList.clear();
                    // The current car preselects itself below; without it the first car is chosen.
                    soId = 0;
                    if (result.equals("0")) {
                        Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                    } else if (result.equals("1")) {
                        JSONArray equipmentList = json.getJSONArray("equipmentList");
                        if (equipmentList.length() > 0) {
                            for (int i = 0; i < equipmentList.length(); i++) {
                                JSONObject equipment = equipmentList.getJSONObject(i);
                                CarInfo carInfo = new CarInfo();
                                carInfo.setDeviceName(equipment.getString("deviceName"));
                                String bluetoothId = equipment.getString("bluetoothId");
                                carInfo.setBluetoothId(bluetoothId);
                                carInfo.setRole(equipment.getString("role"));
                                deviceList.add(carInfo);
                                if (bluetoothId.equals(MyApplication.bluetoothAddress)) {
                                    carInfo.setSelected(true);
                                    soId = i;
                                } else {
                                    carInfo.setSelected(false);
                                }
                            }
                            // createPopupWindow must come before showDevicePopup, which uses the
                            // window and view it builds.
                            createPopupWindow();
                            showDevicePopup();
                        }
                    } else if (result.equals("-1")) {
                        BleBroadcastUtils.broadcastState(AppConstants.TOKEN_EXPIRED, 1, getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 当前位置 逆地理编码
     */
    public final void reverseGeocode(double lat, double lon) {
        // Asks the server to turn a coordinate into an address and shows it with 附近 appended; "0"
        // shows the server message and "-1" broadcasts TOKEN_EXPIRED. Called from ThePositionTime
        // on the timer thread and from the receiver's location branch.
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post(ApiUrls.REVERSE_GEOCODE, buildLocationParams(lat, lon), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception exception) {
                LoadingManager.dismissLoading();
                Toast.makeText(getActivity(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String responseString) {
                System.out.println("逆地理编码:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    String result = json.getString("result");
                    LoadingManager.dismissLoading();
                    if (result.equals("0")) {
                        Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                    } else if (result.equals("1")) {
                        String address = json.getString("address");
                        location_address.setText(address + "附近");
                    } else if (result.equals("-1")) {
                        BleBroadcastUtils.broadcastState(AppConstants.TOKEN_EXPIRED, 1, getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }


    public final void loadGpsDevice() {
        // Decides whether the current car has a GPS unit. With result "1" the IMEI is stored, the
        // GPS row appears with the 历史轨迹 link and both timers restart. Any other result stops both
        // timers, clears the IMEI to an empty string and offers GPS binding instead. A network
        // failure only shows a toast and leaves timers and IMEI as they were.
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post(ApiUrls.GPS_DEVICE, buildGpsParams(), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception exception) {
                Toast.makeText(getActivity(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String responseString) {
                System.out.println("获取GPS设备信息:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    String result = json.getString("result");
                    if (result.equals("1")) {
                        String data = json.getString("imei");
                        MyApplication.imei = data;
                        car_gps_linear.setVisibility(View.VISIBLE);
                        gps_information_text.setText("历史轨迹>>");
                        // Each timer is cancelled before a new one is made, so repeated calls from
                        // car switches or binding refreshes leave one timer of each kind. A
                        // cancelled java.util.Timer cannot schedule again, hence the new
                        // instances. The state poll starts at once and repeats every refresh_time;
                        // the geocode task starts after 200 ms and repeats every minute.
                        if (position_position_time != null) {
                            position_position_time.cancel();
                            position_position_time = null;
                        }
                        if (position_position_time == null) {
                            position_position_time = new Timer();
                            TheGPSState state = new TheGPSState();
                            position_position_time.schedule(state, 0, refresh_time);
                        }
                        if (position_gps_state != null) {
                            position_gps_state.cancel();
                            position_gps_state = null;
                        }
                        if (position_gps_state == null) {
                            position_gps_state = new Timer();
                            ThePositionTime time = new ThePositionTime();
                            position_gps_state.schedule(time, 200, 60 * 1000);
                        }
                    } else {
                        if (position_position_time != null) {
                            position_position_time.cancel();
                            position_position_time = null;
                        }
                        if (position_gps_state != null) {
                            position_gps_state.cancel();
                            position_gps_state = null;
                        }
                        MyApplication.imei = "";
                        car_gps_linear.setVisibility(View.GONE);
                        gps_information_text.setText("绑定GPS>>");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //每60秒根据车辆位置刷新地址
    public class ThePositionTime extends TimerTask {
        /**
         * Runs on the Timer's thread. Nothing is requested while Bluetooth is sending, while no
         * IMEI is stored, or while either coordinate is null or empty; a poll that stored "0.0"
         * still gets geocoded.
         */
        @Override
        @SuppressLint("SuspiciousIndentation")
        public void run() {
            if (!BleBroadcastUtils.isSending && !MyApplication.imei.equals("")) {
                if (latitude != null && !latitude.equals("") && longitude != null && !longitude.equals(""))
                    reverseGeocode(Double.parseDouble(latitude), Double.parseDouble(longitude));
            }
            System.out.println("60秒执行");
        }
    }

    //定时获取车辆状态
    public class TheGPSState extends TimerTask {
        /**
         * Runs on the Timer's thread every refresh_time. While Bluetooth is sending the network
         * poll pauses, so Bluetooth frames alone update the state controls; polling resumes by
         * itself once sending stops.
         */
        @Override
        public void run() {
            if (!BleBroadcastUtils.isSending && !MyApplication.imei.equals("")) {
                pollDeviceState();
            }
            System.out.println("2秒执行");
        }
    }

    /**
     * One-shot task scheduled by handler message 3. It posts message 4 only when Bluetooth is
     * still sending; otherwise it ends without effect.
     */
    public class BluetoothTask extends TimerTask {
        @Override
        public void run() {
            if (BleBroadcastUtils.isSending) {
                cancel();
                handler_setInstruct.obtainMessage(4).sendToTarget();
            }
        }
    }

    /**
     * Reads the system "status_bar_height" dimension by name; if the resource is not found the id
     * is 0 and the height returned is 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * statusBarView must sit in a RelativeLayout, since it receives RelativeLayout.LayoutParams.
     * Its height becomes the status bar height and its colour the given resource. The window is
     * laid out under a fully transparent status bar, so this view fills the strip behind it.
     */
    public void setupStatusBar(View statusBarView, int color) {
        //获取状态栏高度
        int statusBarHeight = getStatusBarHeight(getActivity());
        //修改statusBarView的高和背景颜色
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(layoutParams);
        statusBarView.setBackgroundColor(getResources().getColor(color));
        //内容延伸到状态栏下，状态栏透明
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getActivity().getWindow().setStatusBarColor(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.bind must come first because setupStatusBar, the WebView settings and
        // bindViews all use bound fields. The receiver registered here is unregistered in
        // onDestroyView, one registration per view creation. From Android 13 it is registered not
        // exported, so only broadcasts from this app and the system reach it.
        View view = inflater.inflate(R.layout.fragment_carhome, null);
        ButterKnife.bind(this, view);
        /************状态栏全透明 ************/
        setupStatusBar(view_status, R.color.carhome_bg);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(stateReceiver, buildReceiverFilter(), Context.RECEIVER_NOT_EXPORTED);//注册广播接收器
        } else {
            getActivity().registerReceiver(stateReceiver, buildReceiverFilter());//注册广播接收器
        }
        // JavaScript, file access and DOM storage are enabled and the cache mode is LOAD_NO_CACHE,
        // so each page load goes to the network.
        WebSettings webSeting = webview.getSettings();
        webSeting.setJavaScriptEnabled(true);
        webSeting.setAllowFileAccess(true);
        webSeting.setDomStorageEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setDomStorageEnabled(true);
        // A non-empty memberId means a signed-in user and shows the car name row; otherwise the
        // experience label shows, and tapping it closes the host activity.
        if (MyApplication.memberId != null && !MyApplication.memberId.equals("")) {
            experience_status.setVisibility(View.GONE);
            car_nick_name_linear.setVisibility(View.VISIBLE);
        } else {
            experience_status.setVisibility(View.VISIBLE);
            car_nick_name_linear.setVisibility(View.GONE);

        }
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(stateReceiver);
        // The fields keep the cancelled timers; loadGpsDevice cancels again before replacing them,
        // and a second cancel on a java.util.Timer has no effect.
        if (position_position_time != null) {
            position_position_time.cancel();
        }
        if (position_gps_state != null) {
            position_gps_state.cancel();
        }
    }

    /**
     * 使用百度地图导航
     */
    public final void openNavigation(double lat_a, double lng_a, String name, double lat_b, double lng_b, String city, String cityN) {
        // Builds the route URI through MapNavUtils with this app's package as the source and opens
        // it with ACTION_VIEW. When no app handles the URI, startActivity throws
        // ActivityNotFoundException to the caller; from geocodeLocation that lands in its catch.
        String uri_baidu_map = MapNavUtils.buildBaiduRouteUri(String.valueOf(lat_a),
                String.valueOf(lng_a),
                name,
                String.valueOf(lat_b),
                String.valueOf(lng_b),
                city,
                cityN,
                getAppPackageName());

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri_baidu_map));
        startActivity(intent);
    }

    /**
     * 优先使用高德地图导航，未安装时使用百度地图
     */
    public final void openAmapRoute(double startLat, double startLon, String startName,
                                    double endLat, double endLon, String endName) {
        // Prefers the app that isAmapInstalled checks for; the intent is pinned to that app's
        // package, and any exception while building or starting it is only printed. The second
        // route opens only when that app is absent and isBaiduInstalled is true; with neither
        // installed, nothing happens.
        if (MapNavUtils.isAmapInstalled()) {
            try {
                // The end point's converted pair is passed before startName and the start point's
                // pair before endName; convertCoordinate runs once per component, so twice for
                // each point.
                String uri = MapNavUtils.buildAmapRouteUri(getAppPackageName(),
                        String.valueOf(MapNavUtils.convertCoordinate(endLat, endLon)[0]),
                        String.valueOf(MapNavUtils.convertCoordinate(endLat, endLon)[1]),
                        startName,
                        String.valueOf(MapNavUtils.convertCoordinate(startLat, startLon)[0]),
                        String.valueOf(MapNavUtils.convertCoordinate(startLat, startLon)[1]),
                        endName);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("com.autonavi.minimap");
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (MapNavUtils.isBaiduInstalled()) {
                // GCJ-02 转 BD-09 坐标
                double startX = MapNavUtils.convertCoordinate(startLat, startLon)[0];
                double startY = MapNavUtils.convertCoordinate(startLat, startLon)[1];
                // The start point goes through convertCoordinate and then this offset formula.
                // Tracing x 0 and y 0: z is 0 and theta is atan2(0, 0) plus 3e-06, so the results
                // are x 0.0065 and y 0.006.
                double startZ = Math.sqrt(startX * startX + startY * startY) + Math.sin(startY * 52.35987755982988) * 2e-05;
                double startTheta = Math.atan2(startY, startX) + Math.cos(startX * 52.35987755982988) * 3e-06;
                double startBdX = Math.cos(startTheta) * startZ + 0.0065;
                double startBdY = startZ * Math.sin(startTheta) + 0.006;
                // The end point goes through the same formula without convertCoordinate, with
                // endLon as x and endLat as y.
                double endZ = Math.sqrt(endLon * endLon + endLat * endLat) + Math.sin(endLat * 52.35987755982988) * 2e-05;
                double endTheta = Math.atan2(endLat, endLon) + Math.cos(52.35987755982988 * endLon) * 3e-06;
                double endBdX = Math.cos(endTheta) * endZ + 0.0065;
                // The converted end point is passed as the first pair, labelled 起点, and the
                // converted start point as the second, labelled 终点. city stays null until
                // geocodeLocation has resolved a locality.
                openNavigation(0.006 + endZ * Math.sin(endTheta), endBdX, "起点",
                        startBdY, startBdX, "终点", city);
            }
        }
    }

    /**
     * 设备状态查询参数
     */
    public Map<String, String> buildInstructMainParams() {
        // The state poll sends only the IMEI; its log line also prints memberId and accountInfo.
        HashMap<String, String> params = new HashMap();
        params.put("imei", MyApplication.imei);
        System.out.println("setInstructMain2参数" + MyApplication.memberId + "  设备号  " + MyApplication.imei + "    " + MyApplication.accountInfo);
        return params;
    }

    /**
     * 鉴权通过后通过蓝牙发送指令
     *
     * @param command
     */
    public void setOpenAlarm(final byte[] command) {
        // Every Bluetooth command from the action rows and the slide passes this server check
        // first, while the PIN switch and the seek bar write to bleService directly. Only a
        // "result" of "1" sends the bytes through MainActivity.bleService; "-1" broadcasts
        // TOKEN_EXPIRED and "-3" NO_PERMISSION. Any other result, or a network failure, drops the
        // command without a message.
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post(ApiUrls.CHECK_AUTH, buildBluetoothParams(), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception exception) {
            }

            @Override
            public void onSuccess(String responseString) {
                System.out.println("鉴权" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    String result = json.getString("result");
                    if (result.equals("1")) {
                        MainActivity.bleService.sendMessage(command, true);
                    } else if (result.equals("-1")) {
                        BleBroadcastUtils.broadcastState(AppConstants.TOKEN_EXPIRED, 1, mContext);
                    } else if (result.equals("-3")) {
                        BleBroadcastUtils.broadcastState(AppConstants.NO_PERMISSION, 1, mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @OnClick(R.id.car_information_liner)
    public void car_information_liner() {
        // Signed-in users with a bound car go to CarSelectActivity and signed-in users without one
        // go to QuitActivity; experience users only see a login toast.
        if (MyApplication.memberId != null && !MyApplication.memberId.equals("")) {
            if (MyApplication.bluetoothAddress != null && !MyApplication.bluetoothAddress.equals("")) {
                Intent BaiduNavi = new Intent(getActivity(), CarSelectActivity.class);
                startActivity(BaiduNavi);
            } else {
                Intent BaiduNavi = new Intent(getActivity(), QuitActivity.class);
                startActivity(BaiduNavi);
            }
        } else {
            ToastUtil.show(getActivity(), "当前为体验状态，请登录");
        }
    }

    @OnClick(R.id.car_nick_name_linear)
    public void car_nick_name() {
        // The loading dialog shown here is dismissed by loadCarList's callbacks; with no device
        // name stored the list is never requested.
        if (MyApplication.deviceName != null && !MyApplication.deviceName.equals("")) {
            LoadingManager.showLoading("正在加载", getActivity());
            loadCarList();
        } else {
            ToastUtil.show(getActivity(), "车辆未绑定，请绑定车辆");
        }
    }

    //    设置
    @OnClick(R.id.car_setting)
    public void car_setting() {
        // Passes the current Bluetooth address as the "address" extra; an unbound signed-in user
        // gets a dialog whose confirm button opens QuitActivity.
        if (MyApplication.memberId != null && !MyApplication.memberId.equals("")) {
            if (MyApplication.bluetoothAddress != null && !MyApplication.bluetoothAddress.equals("")) {
                Intent intent = new Intent(getActivity(), CarSettingActivity.class);
                intent.putExtra("address", MyApplication.bluetoothAddress);
                startActivity(intent);
            } else {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                alertBuilder.setTitle("温馨提示");
                alertBuilder.setMessage("当前设备未绑定，请先绑定车辆");
                alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(getActivity(), QuitActivity.class);
                        startActivity(intent);
                    }
                });
                alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alertBuilder.show();

            }
        } else {
            ToastUtil.show(getActivity(), "当前为体验状态，请登录");
        }
    }


    // 体验
    @OnClick(R.id.experience_status)
    public void experience_status() {
        // Closes the host activity; nothing here is saved first.
        this.getActivity().finish();
    }

    // 绑定GPS|历史轨迹
    @OnClick(R.id.gps_information)
    public void gps_information() {
        // With a GPS IMEI the button opens the track list, matching the 历史轨迹 label loadGpsDevice
        // sets; without one it opens the GPS binding screen.
        if (MyApplication.memberId != null && !MyApplication.memberId.equals("")) {
            if (MyApplication.bluetoothAddress != null && !MyApplication.bluetoothAddress.equals("")) {
                if (MyApplication.imei != null && !MyApplication.imei.equals("")) {
                    Intent intent = new Intent(getActivity(), TrackListActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), HandBindingActivity.class);
                    startActivity(intent);
                }
            } else {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                alertBuilder.setTitle("温馨提示");
                alertBuilder.setMessage("当前设备未绑定，请先绑定车辆");
                alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(getActivity(), QuitActivity.class);
                        startActivity(intent);
                    }
                });
                alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alertBuilder.show();

            }
        } else {
            ToastUtil.show(getActivity(), "当前为体验状态，请登录");
        }
    }

    @OnClick(R.id.gps_linear)
    public void gps_linear() {
        ToastUtil.show(getActivity(), "功能暂未开放");
    }

    // 解绑
    @OnClick(R.id.ble_binding)
    public void ble_binding() {
        Intent intent = new Intent(getActivity(), QuitActivity.class);
        startActivity(intent);
    }

    // 骑行统计
    @OnClick(R.id.cycling_statistics)
    public void cycling_statistics() {
        ToastUtil.show(getActivity(), "功能暂未开放");
    }

    // 查看车位
    @OnClick(R.id.position_car)
    public void position_car() {
        // Needs a known latitude, from the poll or the location broadcast; without it the tap does
        // nothing. longitude is passed as it is, and after a poll with no coordinates both are
        // "0.0".
        if (MyApplication.bluetoothAddress != null && !MyApplication.bluetoothAddress.equals("")) {
            if (latitude != null && !latitude.equals("")) {
                Intent intent = new Intent(getActivity(), CarPositionActivity.class);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                startActivity(intent);
            }
        } else {
            ToastUtil.show(getActivity(), "请绑定车辆");
        }
    }

    /**
     * 获取电瓶车状态数据
     */
    public void pollDeviceState() {
        // Called from TheGPSState on the timer thread. A "result" of "1" copies each state field,
        // then posts message 5 and the DEVICE_STATE_ACTION broadcast. If a key is missing,
        // getString throws: fields read before it keep their new values, and neither the message
        // nor the broadcast goes out. Network failures are ignored, and the next tick tries again.
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post(ApiUrls.DEVICE_STATE, buildInstructMainParams(), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception exception) {
            }

            @Override
            public void onSuccess(String responseString) {
                System.out.println("setInstructMain2:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    String result = json.getString("result");
                    if (result.equals("1")) {
                        locationTime = json.getString("locationTime");
                        stateTime = json.getString("stateTime");
                        // When the server reports no coordinates the position becomes "0.0", so
                        // later readers of latitude see a value rather than null.
                        if (!json.getString("latitude").equals("null") && !json.getString("longitude").equals("null")) {
                            latitude = json.getString("latitude");
                            longitude = json.getString("longitude");
                            System.out.println("测试2" + latitude + longitude);
                        } else {
                            latitude = "0.0";
                            longitude = "0.0";
                            System.out.println("测试1");
                        }
                        voltage = json.getString("voltage");
                        fortifyState = json.getString("fortifyState");
                        sportState = json.getString("sportState");
                        electricState = json.getString("electricState");
                        exElectricState = json.getString("exElectricState");
                        voltage = json.getString("voltage");
                        lockState = json.getString("lockState");
                        automaticProtect = json.getString("automaticProtect");
                        satellite = json.getString("satellite");
                        gsm = json.getString("gsm");
                        // Message 5 redraws this screen from the fields just stored; the broadcast
                        // carries the same values as extras to other receivers in the app.
                        handler_setInstruct.obtainMessage(5).sendToTarget();
                        Intent stateIntent = new Intent();
                        stateIntent.putExtra("sport_STATE", sportState);
                        stateIntent.putExtra("fortifi_STATE", fortifyState);//防盗设防状态
                        stateIntent.putExtra("electric_STATE", electricState);//启动（通电）
                        stateIntent.putExtra("lockState", lockState);
                        stateIntent.putExtra("latitude", latitude);
                        stateIntent.putExtra("longitude", longitude);
                        stateIntent.putExtra("newtime", locationTime);
                        stateIntent.setAction(AppConstants.DEVICE_STATE_ACTION);
                        // The car's position and state stay within this app.
                        stateIntent.setPackage(mContext.getPackageName());
                        mContext.sendBroadcast(stateIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    //接收车辆、位置与蓝牙数据广播
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        // Runs on the main thread for each matching broadcast. A binding refresh with a stored
        // address reloads GPS info and shows the car; without one it shows the binding prompt.
        // Location updates read the coordinates from preferences instead of the intent. Bluetooth
        // data goes to handleBluetoothData, and connection state goes to handler message 2 under
        // "state2".
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppConstants.LOGO_URL_BITMAP)) {
                Log.i("图片地址3 ", "LOGO_URL_BITMAP");
                if (MyApplication.bluetoothAddress != null && !MyApplication.bluetoothAddress.equals("")) {
                    loadGpsDevice();
                    car_information.setText("车辆信息>>");
                    car_image.setVisibility(View.VISIBLE);
                    not_binding_linear.setVisibility(View.GONE);
                } else {
                    car_image.setVisibility(View.GONE);
                    not_binding_linear.setVisibility(View.VISIBLE);
                    car_information.setText("绑定车辆>>");

                }
                if (MyApplication.deviceName != null && !MyApplication.deviceName.equals("")) {
                    car_nick_name.setText(MyApplication.deviceName);
                }
            } else if (intent.getAction().equals(AppConstants.LOCATION_UPDATE)) {
                String latitud = BleBroadcastUtils.getStringPref(getActivity(), "latitude");
                String longitud = BleBroadcastUtils.getStringPref(getActivity(), "longitude");
                latitude = latitud;
                longitude = longitud;
                BleBroadcastUtils.getStringPref(getActivity(), "location_time");
                // A stored latitude triggers a reverse geocode of the stored pair; the shared
                // latitude and longitude fields take these values even when they are empty.
                if (latitud != null && !latitud.equals("")) {
                    double lat = Double.parseDouble(latitud);
                    double lon = Double.parseDouble(longitud);
                    reverseGeocode(lat, lon);
                }
            } else if (intent.getAction().equals("com.tuner168.bodyguards.connect.DATA")) {// 数据接收
                // The raw frame bytes come in the "data" extra and are parsed on the main thread.
                byte[] data = intent.getByteArrayExtra("data");
                handleBluetoothData(data);
            } else if (intent.getAction().equals("com.tuner168.bodyguards.connect.STATE")) {  // 设备状态
                // A missing "state" extra reads as 0 and shows not connected.
                int bleState = intent.getIntExtra("state", 0);
                Message message = handler_setInstruct.obtainMessage(2);
                Bundle bundle = new Bundle();
                bundle.putInt("state2", bleState);
                message.setData(bundle);
                message.sendToTarget();

            }
        }
    };

    /**
     * Lists the four actions onReceive handles; an action added to one must be added to the other.
     */
    public final IntentFilter buildReceiverFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.LOGO_URL_BITMAP);
        filter.addAction(AppConstants.LOCATION_UPDATE);
        filter.addAction("com.tuner168.bodyguards.connect.DATA");
        filter.addAction("com.tuner168.bodyguards.connect.STATE");
        return filter;
    }

    /**
     * 处理接收到的蓝牙数据
     *
     * @param message
     */
    public void handleBluetoothData(byte[] message) {

        // Frames are ignored entirely until ProtocolCommands.sessionKey is set. When parseHeader
        // fails, message 1 is still posted with the bit fields from the last good frame, so the
        // screen redraws unchanged.
        FrameParser parser = new FrameParser(message, getActivity(), MyApplication.bluetoothAddress, getActivity());
        if (ProtocolCommands.sessionKey != null) {
            if (parser.parseHeader()) {
                // The status byte is a bit field. Bit 0 sets closeOffState, bit 1 sets
                // bleFortifyState, bit 3 sets pinState and bit 6 sets the mute preference; the other
                // bits are ignored here. For example 0x4B (0100 1011) gives closeOffState 1,
                // bleFortifyState 1, pinState 1 and mute "true".
                byte stat = (byte) parser.getType();//状态标志
                closeOffState = (byte) ((stat >> 0) & 0x1);
                bleFortifyState = (byte) ((stat >> 1) & 0x1);
                pinState = (byte) ((stat >> 3) & 0x1);//pin
                if ((byte) ((stat >> 6) & 0x1) == 0) {//静音播报
                    BleBroadcastUtils.putStringPref(getActivity(), "mute", "false");
                } else {
                    BleBroadcastUtils.putStringPref(getActivity(), "mute", "true");
                }

                sin = (byte) parser.getLength();//信号标志
            }
            handler_setInstruct.obtainMessage(1).sendToTarget();//更新状态
        }

    }

    @Override
    public void onClick(View v) {
        // Each action row first needs a signed-in user, then a bound car. With Bluetooth sending,
        // the row sends its command through setOpenAlarm; otherwise, with a GPS IMEI, it posts a
        // network instruction; with neither it shows 蓝牙未连接 and broadcasts BLE_NOT_CONNECTED. An
        // unbound car gets a dialog leading to QuitActivity, and a signed-out user breaks out of
        // the switch to the login toast at the end.
        switch (v.getId()) {
            case R.id.cancel_fortification_linear:
                if (MyApplication.memberId != null && !MyApplication.memberId.equals("")) {
                    if (MyApplication.bluetoothAddress != null && !MyApplication.bluetoothAddress.equals("")) {
                        if (BleBroadcastUtils.isSending) {//蓝牙穿透
                            setOpenAlarm(ProtocolCommands.setLockOff);
                            return;
                        }
                        if (MyApplication.imei != null && !MyApplication.imei.equals("")) {
                            instructType = 2;
                            messageString = 0;
                            sendInstruction();
                            return;
                        }
                        ToastUtil.show(getActivity(), "蓝牙未连接");
                        BleBroadcastUtils.broadcastState(AppConstants.BLE_NOT_CONNECTED, 1, mContext);
                        return;
                    }
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                    alertBuilder.setTitle("温馨提示");
                    alertBuilder.setMessage("当前设备未绑定，请先绑定车辆");
                    alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(getActivity(), QuitActivity.class);
                            startActivity(intent);
                        }
                    });
                    alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    alertBuilder.show();
                    return;
                }
                // Reached only when memberId is empty; the break leads to the toast after the
                // switch.
                break;
            case R.id.close_off_linear:
                if (MyApplication.memberId != null && !MyApplication.memberId.equals("")) {
                    if (MyApplication.bluetoothAddress != null && !MyApplication.bluetoothAddress.equals("")) {
                        if (BleBroadcastUtils.isSending) {//蓝牙穿透
                            // The Bluetooth path toggles from the last status frame: closeOffState
                            // 0, drawn as 已设防, sends setLockOff, and 1 sends setLockOn.
                            if (closeOffState == 0) {
                                setOpenAlarm(ProtocolCommands.setLockOff);
                            } else {
                                setOpenAlarm(ProtocolCommands.setLockOn);
                            }
                            return;
                        }
                        if (MyApplication.imei != null && !MyApplication.imei.equals("")) {
                            // The network path reads fortifyState from the last status poll. "1" and
                            // "2" send disarm type 2; anything else, or no poll yet, arms with type 1.
                            if ("1".equals(fortifyState) || "2".equals(fortifyState)) {
                                instructType = 2;
                            } else {
                                instructType = 1;
                            }
                            messageString = 0;
                            sendInstruction();
                            return;
                        }
                        ToastUtil.show(getActivity(), "蓝牙未连接");
                        BleBroadcastUtils.broadcastState(AppConstants.BLE_NOT_CONNECTED, 1, mContext);
                        return;
                    }
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                    alertBuilder.setTitle("温馨提示");
                    alertBuilder.setMessage("当前设备未绑定，请先绑定车辆");
                    alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(getActivity(), QuitActivity.class);
                            startActivity(intent);
                        }
                    });
                    alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    alertBuilder.show();
                    return;
                }
                break;
            // Over Bluetooth this row sends setAlarmReset; over the network it posts type 6, which
            // sendInstruction records in no state field.
            case R.id.cushion_linear://坐垫锁
                if (MyApplication.memberId != null && !MyApplication.memberId.equals("")) {
                    if (MyApplication.bluetoothAddress != null && !MyApplication.bluetoothAddress.equals("")) {
                        if (BleBroadcastUtils.isSending) {//蓝牙穿透
                            setOpenAlarm(ProtocolCommands.setAlarmReset);
                            return;
                        }
                        if (MyApplication.imei != null && !MyApplication.imei.equals("")) {
                            instructType = 6;
                            messageString = 0;
                            sendInstruction();
                            return;
                        }
                        ToastUtil.show(getActivity(), "蓝牙未连接");
                        BleBroadcastUtils.broadcastState(AppConstants.BLE_NOT_CONNECTED, 1, mContext);
                        return;
                    }
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                    alertBuilder.setTitle("温馨提示");
                    alertBuilder.setMessage("当前设备未绑定，请先绑定车辆");
                    alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(getActivity(), QuitActivity.class);
                            startActivity(intent);
                        }
                    });
                    alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    alertBuilder.show();
                    return;
                }
                break;
            // Over Bluetooth this row sends setAutoLock; over the network it posts type 10, which
            // changes no state field on success.
            case R.id.find_car://寻车
                if (MyApplication.memberId != null && !MyApplication.memberId.equals("")) {
                    if (MyApplication.bluetoothAddress != null && !MyApplication.bluetoothAddress.equals("")) {
                        if (BleBroadcastUtils.isSending) {//蓝牙穿透
                            setOpenAlarm(ProtocolCommands.setAutoLock);
                            return;
                        }
                        if (MyApplication.imei != null && !MyApplication.imei.equals("")) {
                            instructType = 10;
                            messageString = 0;
                            sendInstruction();
                            return;
                        }
                        ToastUtil.show(getActivity(), "蓝牙未连接");
                        BleBroadcastUtils.broadcastState(AppConstants.BLE_NOT_CONNECTED, 1, mContext);
                        return;
                    }
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                    alertBuilder.setTitle("温馨提示");
                    alertBuilder.setMessage("当前设备未绑定，请先绑定车辆");
                    alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(getActivity(), QuitActivity.class);
                            startActivity(intent);
                        }
                    });
                    alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    alertBuilder.show();
                    return;
                }
                break;
            case R.id.off_power_relative://关闭启动
                // isOffPower true skips the whole command path and only restores the slide control
                // below. A signed-out user reaches the break and then the login toast.
                if (!isOffPower) {
                    if (MyApplication.memberId != null && !MyApplication.memberId.equals("")) {
                        if (MyApplication.bluetoothAddress != null && !MyApplication.bluetoothAddress.equals("")) {
                            if (BleBroadcastUtils.isSending) {//蓝牙穿透
                                // setAlarmOff goes out after the server check in setOpenAlarm.
                                setOpenAlarm(ProtocolCommands.setAlarmOff);
                                return;
                            }
                            if (MyApplication.imei != null && !MyApplication.imei.equals("")) {
                                instructType = 7;
                                messageString = 0;
                                sendInstruction();
                                return;
                            }
                            ToastUtil.show(getActivity(), "蓝牙未连接");
                            BleBroadcastUtils.broadcastState(AppConstants.BLE_NOT_CONNECTED, 1, mContext);
                            return;
                        }
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                        alertBuilder.setTitle("温馨提示");
                        alertBuilder.setMessage("当前设备未绑定，请先绑定车辆");
                        alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(getActivity(), QuitActivity.class);
                                startActivity(intent);
                            }
                        });
                        alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        alertBuilder.show();
                        return;
                    }
                    break;
                }
                // Restores the slide control in place of the power-off panel without sending
                // anything.
                slideToggleView.setVisibility(View.VISIBLE);
                off_power_relative.setVisibility(View.GONE);
                power_on.setVisibility(View.VISIBLE);
                shutdown.setVisibility(View.GONE);
                return;
            default:
                return;
        }
        // Shown when a row's break is reached, which happens only for a signed-out user.
        ToastUtil.show(getActivity(), "未登录，请前去登录");
    }

    /**
     * Only the end of a drag acts; the other two callbacks are empty.
     */
    public SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar.getId() == R.id.main_seekBar) {
                // With the PIN preference "false" the level cannot change: the bar snaps back to 0
                // and nothing is saved or sent. Any other value, an empty one included, allows the
                // change.
                if ("false".equals(BleBroadcastUtils.getStringPref(getActivity(), "PIN"))) {
                    ToastUtil.show(mContext, R.string.reaction_closed);
                    main_seekBar.setProgress(0);
                    return;
                }
                //保存结束时拖动条的值
                BleBroadcastUtils.putIntPref(getActivity(), "seekBar", seekBar.getProgress());
                // The Bluetooth write runs off the main thread because it sleeps. If Bluetooth is
                // sending and no auto-reconnect is flagged, the thread sets the flag and waits
                // scanInterval first. It then sends the level, waits connectTimeout and clears the
                // shared flag. The progress is read when the command is built, after any wait, not
                // when the finger lifted.
                new Thread() {
                    @Override
                    public void run() {
                        if (BleBroadcastUtils.isSending && !BleBroadcastUtils.isAutoReconnect) {
                            BleBroadcastUtils.isAutoReconnect = true;
                            SystemClock.sleep(BleBroadcastUtils.scanInterval);
                        }
                        BleProxy bleService = MainActivity.bleService;
                        if (bleService != null) {
                            // A null service skips the send; the level stays saved and the flag is
                            // still cleared after connectTimeout.
                            bleService.sendMessage(ProtocolCommands.buildLevelCommand(seekBar.getProgress()), true);
                        }
                        SystemClock.sleep(BleBroadcastUtils.connectTimeout);
                        BleBroadcastUtils.isAutoReconnect = false;
                    }
                }.start();
            }
        }
    };
    /**
     * Reacts only to presses, so setChecked calls from message 1 and from the branch below send no
     * commands. Turning PIN on over Bluetooth sends setVolumeOn, restores the saved level, stops
     * status reports from moving the switch and, through messages 3 and 4, offers pairing. Turning
     * it off zeroes the bar and sends setVolumeOff.
     */
    public ToggleButton.OnCheckedChangeListener checkedChangeListener = new ToggleButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.pin_ToggleButton_setting) {
                if (!buttonView.isPressed()) {
                    return;
                }
                // PIN changes skip setOpenAlarm's server check and write straight to bleService.
                if (BleBroadcastUtils.isSending) {
                    if (isChecked) {
                        //打开
                        MainActivity.bleService.sendMessage(ProtocolCommands.setVolumeOn, true);
                        int seekbar_ler = BleBroadcastUtils.getIntPref(getActivity(), "seekBar");
                        main_seekBar.setProgress(seekbar_ler);
                        stringPinPref = false;

                        // The thread waits 200 ms after setVolumeOn, sets state to 0 and posts
                        // message 3, which waits another second before BluetoothTask checks the
                        // connection.
                        Thread mThread = new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    sleep(200);
                                    state = 0;
                                    handler_setInstruct.obtainMessage(3).sendToTarget();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        mThread.start();
                    } else {
                        //关闭
                        main_seekBar.setProgress(0);
                        // The bar shows 0 but the saved "seekBar" level is kept, so turning PIN
                        // back on restores it.
                        MainActivity.bleService.sendMessage(ProtocolCommands.setVolumeOff, true);
                    }

                } else {
                    // Without Bluetooth the switch returns to the saved preference: "true" checks
                    // it, and anything else, null included, leaves it unchecked.
                    String pin = BleBroadcastUtils.getStringPref(getActivity(), "PIN");
                    pin_ToggleButton_setting.setChecked(Boolean.parseBoolean(pin));
                    ToastUtil.show(getActivity(), "未连接蓝牙");
                }
            }

        }
    };

    /**
     * Each location is handed to geocodeLocation, which unregisters this listener after handling
     * the first non-null one.
     */
    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            geocodeLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Turns the phone's location into a route. The device Geocoder looks up one address, its
     * locality goes into city for the fallback navigation, and openAmapRoute runs from the stored
     * position to the phone. A location with no address opens no route. Afterwards updates are
     * removed whenever locationManager is set, and a null location only logs a hint. The same
     * location object is returned.
     */
    public final Location geocodeLocation(Location location) {

        if (location != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            try {
                // The default locale decides the language of the locality text stored in city.
                Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());
                List<Address> list = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (list != null && list.size() > 0) {
                    city = list.get(0).getLocality();
                    // The "latitude" and "longitude" preferences become the route's start and the
                    // phone's location its end; an empty preference makes parseDouble throw, and
                    // the catch below absorbs it before any route opens.
                    openAmapRoute(Double.parseDouble(BleBroadcastUtils.getStringPref(getActivity(), "latitude")),
                            Double.parseDouble(BleBroadcastUtils.getStringPref(getActivity(), "longitude")),
                            "起点",
                            lat, lon, "终点");
                }
                Log.i("经纬度", lat + "  " + lon);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
                locationManager = null;
            }
            if (locationListener != null) {
                locationListener = null;
            }
        } else {
            Log.i("经纬度3", "无法获取地理信息，请确认已开启定位权限并选择定位模式为GPS、WLAN和移动网络");
        }
        return location;
    }


    /**
     * Needs the fragment to be attached, since getActivity() returns null otherwise.
     */
    public final String getAppPackageName() {
        return getActivity().getPackageName();
    }
}
