/*
 * Robolectric tests for the main screen's car home tab and service tab: withCar registers a car on
 * the stub ApiServer for a logged-in user, optionally with a GPS record keyed by IMEI, and
 * launches MainActivity with that car selected. Commands take two paths that the tests watch
 * separately. GPS commands reach the stub server and are checked through the Gps record's
 * lastInstruct. BLE commands go through MainActivity.bleService, which the tests replace with
 * FrameSpy to capture raw frames. BleBroadcastUtils.isSending and the MyApplication fields are
 * static and set directly before clicks.
 */
package com.renmetor.myapplication2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ToggleButton;
import android.widget.TextView;

import com.renmetor.myapplication2.AppTest;
import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.activity.CarPositionActivity;
import com.renmetor.myapplication2.activity.CarSelectActivity;
import com.renmetor.myapplication2.activity.CarSettingActivity;
import com.renmetor.myapplication2.activity.CommonProbleActivity;
import com.renmetor.myapplication2.activity.FailureReportingActivity;
import com.renmetor.myapplication2.activity.HandBindingActivity;
import com.renmetor.myapplication2.activity.LoginTypeActivity;
import com.renmetor.myapplication2.activity.MainActivity;
import com.renmetor.myapplication2.activity.QuitActivity;
import com.renmetor.myapplication2.activity.SettingActivity;
import com.renmetor.myapplication2.activity.TrackListActivity;
import com.renmetor.myapplication2.appliction.MyApplication;
import com.renmetor.myapplication2.utils.slidetogglelib.SlideToggleView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ble.BleProxy;
import app.ble.ProtocolCommands;
import app.util.BleBroadcastUtils;
import config.AppConstants;
import stub.ApiServer;

public class HomeTest extends AppTest {

    /**
     * Bluetooth address of the default car; also its key in ApiServer.cars.
     */
    public static final String CAR = "AA:BB:CC:DD:EE:01";
    /**
     * IMEI that links the car to its entry in ApiServer.gps.
     */
    public static final String IMEI = "860000000000001";

    /** Records the frames the home tab hands to the BLE link. */
    public static class FrameSpy extends BleProxy {
        /**
         * Frames in send order, kept by reference so tests can compare them with ProtocolCommands
         * constants using ==.
         */
        public final List<byte[]> frames = new ArrayList<>();

        public FrameSpy() {
            // Builds the proxy on the Robolectric application context.
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public boolean sendMessage(byte[] message, boolean isAdd) {
            // Records the frame and reports success without reaching any device; isAdd is ignored.
            frames.add(message);
            return true;
        }
    }

    /**
     * With gps true the car also gets the IMEI and a fresh Gps record; with false it has no GPS
     * and the home tab offers binding one.
     */
    public static MainActivity withCar(boolean gps) {
        String[] login = loggedIn("13900000001");
        ApiServer.Car car = ApiServer.addCar(CAR, login[0]);
        car.deviceName = "小蓝";
        if (gps) {
            car.imei = IMEI;
            ApiServer.gps.put(IMEI, new ApiServer.Gps());
        }
        // The current car is set in statics before launch so MainActivity opens on it.
        MyApplication.bluetoothAddress = CAR;
        MyApplication.deviceName = "小蓝";
        return launch(MainActivity.class);
    }

    public static CarHomeFragment home(MainActivity activity) {
        // Casts homeFragment, so this throws ClassCastException if the tab holds another fragment
        // type.
        return (CarHomeFragment) activity.homeFragment;
    }

    /**
     * Same lookup as ProfileTest.text, typed to MainActivity.
     */
    public static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void guestSeesBannerThatGoesBack() {
        // No login: the banner shows, car settings are refused with a toast, and tapping the
        // banner finishes the activity.
        MainActivity activity = launch(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.experience_status).getVisibility());
        click(activity, R.id.car_setting);
        assertEquals("当前为体验状态，请登录", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.experience_status);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void boundCarShowsGpsStateAddressAndBleState() {
        MainActivity activity = withCar(true);
        // The arm state is changed on the stub after launch, so the screen has to pick it up from
        // the server; the text is polled.
        ApiServer.gps.get(IMEI).fortifyState = "1";
        waitUntil(() -> text(activity, R.id.close_off_text).equals("已设防"));
        // Every DEVICE_STATE_ACTION broadcast so far must be limited to this app's package;
        // allMatch is also true if none was sent.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> AppConstants.DEVICE_STATE_ACTION.equals(intent.getAction()))
                .allMatch(intent -> activity.getPackageName().equals(intent.getPackage())));
        assertEquals("小蓝", text(activity, R.id.car_nick_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.car_gps_linear).getVisibility());
        assertEquals("历史轨迹>>", text(activity, R.id.gps_information_text));
        // The address is shown to four decimals: the stub latitude 30.27415 reads 30.2742,
        // matching the latitude extra checked in homeOpensCarScreens.
        waitUntil(() -> text(activity, R.id.location_address).equals("北纬30.2742 东经120.1552附近"));
        // Simulates a BLE connection-state broadcast with state 1.
        activity.sendBroadcast(new Intent("com.tuner168.bodyguards.connect.STATE").putExtra("state", 1));
        waitUntil(() -> text(activity, R.id.ble_signal_text).equals("蓝牙已连接"));
    }

    @Test
    public void serverControlsSendInstructions() {
        MainActivity activity = withCar(true);
        // Without the Gps record the server rejects the first command with the device-missing
        // toast; putting it back lets the fortify state load.
        ApiServer.Gps gps = ApiServer.gps.remove(IMEI);
        MyApplication.imei = IMEI;
        click(activity, R.id.close_off_linear);
        waitForToast("设备不存在");
        ApiServer.gps.put(IMEI, gps);
        // The next command is sent only after the fragment's fortifyState has loaded as 0.
        waitUntil(() -> "0".equals(home(activity).fortifyState));
        click(activity, R.id.close_off_linear);
        // Each control has its own instruction string, recorded in lastInstruct; the first also
        // turns the stub's fortifyState to 1.
        waitUntil(() -> "1".equals(ApiServer.gps.get(IMEI).fortifyState));
        assertEquals("TRVBP04:00", ApiServer.gps.get(IMEI).lastInstruct);
        click(activity, R.id.cushion_linear);
        waitUntil(() -> "TRVBP04:05".equals(ApiServer.gps.get(IMEI).lastInstruct));
        click(activity, R.id.find_car);
        waitUntil(() -> "TRVBP04:03".equals(ApiServer.gps.get(IMEI).lastInstruct));
        click(activity, R.id.cancel_fortification_linear);
        waitUntil(() -> "TRVBP04:01".equals(ApiServer.gps.get(IMEI).lastInstruct));
    }

    @Test
    public void noGpsAndNoBleSaysNotConnected() {
        MainActivity activity = withCar(false);
        // The row switches to the bind-GPS prompt once the car data loads.
        waitUntil(() -> text(activity, R.id.gps_information_text).equals("绑定GPS>>"));
        click(activity, R.id.find_car);
        // With no GPS and no BLE link, finding the car is refused with a toast.
        assertEquals("蓝牙未连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bleControlsAskServerFirst() {
        MainActivity activity = withCar(false);
        FrameSpy spy = new FrameSpy();
        // The spy replaces the BLE service and isSending is set before the clicks; both are static
        // and stay set for later code in this test.
        MainActivity.bleService = spy;
        BleBroadcastUtils.isSending = true;
        click(activity, R.id.cancel_fortification_linear);
        // The frame arrives asynchronously; == checks it is the very ProtocolCommands array, not
        // an equal copy.
        waitUntil(() -> spy.frames.size() == 1);
        assertTrue(spy.frames.get(0) == ProtocolCommands.setLockOff);
        click(activity, R.id.cushion_linear);
        waitUntil(() -> spy.frames.size() == 2);
        assertTrue(spy.frames.get(1) == ProtocolCommands.setAlarmReset);
    }

    @Test
    public void bleControlWithoutRightOrSessionIsRefused() {
        MainActivity activity = withCar(false);
        FrameSpy spy = new FrameSpy();
        MainActivity.bleService = spy;
        BleBroadcastUtils.isSending = true;
        // Clearing the car's drivers on the stub is what the test expects the server to refuse
        // with NO_PERMISSION.
        ApiServer.cars.get(CAR).drivers.clear();
        click(activity, R.id.off_power_relative);
        SlideToggleView slide = activity.findViewById(R.id.slideToggleView);
        // Toggles the slide on and off by calling its listener directly, bypassing touch handling.
        slide.listener.onToggle(slide, 1);
        slide.listener.onToggle(slide, 0);
        click(activity, R.id.find_car);
        // Refusal shows as a NO_PERMISSION broadcast and then a toast, both polled.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> AppConstants.NO_PERMISSION.equals(intent.getAction())));
        waitUntil(() -> "未获取权限".equals(ShadowToast.getTextOfLatestToast()));
        // With an expired session the next control routes to login instead of asking the server.
        MyApplication.sessionId = "expired";
        click(activity, R.id.find_car);
        assertEquals(LoginTypeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // No frame reached the spy in any of the refused cases.
        assertEquals(0, spy.frames.size());
    }

    @Test
    public void carPopupSwitchesTheCurrentCar() {
        MainActivity activity = withCar(false);
        // A second car for the same member, so the popup lists two.
        ApiServer.Car other = ApiServer.addCar("AA:BB:CC:DD:EE:02", MyApplication.memberId);
        other.deviceName = "小红";
        click(activity, R.id.car_nick_name_linear);
        CarHomeFragment home = home(activity);
        waitUntil(() -> home.popupWindow != null && home.popupWindow.isShowing());
        ListView list = home.popupView.findViewById(R.id.liseView);
        // Position 1 is the second car; confirming switches it in the address static, the address
        // preference and the title.
        shadowOf(list).performItemClick(1);
        home.popupView.findViewById(R.id.sure).performClick();
        assertEquals("AA:BB:CC:DD:EE:02", MyApplication.bluetoothAddress);
        assertEquals("AA:BB:CC:DD:EE:02", BleBroadcastUtils.getStringPref(activity, "address"));
        assertEquals("小红", text(activity, R.id.car_nick_name));
        // Once the second car is gone from the stub, the popup lists one car and confirming falls
        // back to the default.
        ApiServer.cars.remove("AA:BB:CC:DD:EE:02");
        click(activity, R.id.car_nick_name_linear);
        waitUntil(() -> home.popupWindow.isShowing() && ((ListView) home.popupView.findViewById(R.id.liseView)).getCount() == 1);
        home.popupView.findViewById(R.id.sure).performClick();
        assertEquals(CAR, MyApplication.bluetoothAddress);
    }

    @Test
    public void homeOpensCarScreens() {
        MainActivity activity = withCar(true);
        // Waits for the GPS row to load so gps_information opens the track list rather than
        // binding.
        waitUntil(() -> "历史轨迹>>".equals(text(activity, R.id.gps_information_text)));
        click(activity, R.id.car_information_liner);
        assertEquals(CarSelectActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        click(activity, R.id.car_setting);
        Intent setting = nextStarted(activity);
        assertEquals(CarSettingActivity.class.getName(), setting.getComponent().getClassName());
        // Car settings receive the current car's address as an extra.
        assertEquals(CAR, setting.getStringExtra("address"));
        click(activity, R.id.gps_information);
        assertEquals(TrackListActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Latitude arrives with the GPS data; position_car is tapped only after it is set so the
        // extra is filled.
        waitUntil(() -> home(activity).latitude != null);
        click(activity, R.id.position_car);
        Intent position = nextStarted(activity);
        assertEquals(CarPositionActivity.class.getName(), position.getComponent().getClassName());
        // The extra carries the full value, 30.27415, not the four-decimal text on screen.
        assertEquals("30.27415", position.getStringExtra("latitude"));
        click(activity, R.id.ble_binding);
        assertEquals(QuitActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        click(activity, R.id.entry_setting);
        assertEquals(SettingActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void withoutGpsTheRowBindsOne() {
        MainActivity activity = withCar(false);
        waitUntil(() -> "绑定GPS>>".equals(text(activity, R.id.gps_information_text)));
        // isShown is true only if the row and all its ancestors are visible.
        assertTrue(activity.findViewById(R.id.gps_information).isShown());
        click(activity, R.id.gps_information);
        assertEquals(HandBindingActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void serviceTabOpensFaqAndFaultReportForABoundCar() {
        loggedIn("13900000002");
        MainActivity guest = launch(MainActivity.class);
        click(guest, R.id.tab_service);
        click(guest, R.id.fault_reporting_linear);
        // A logged-in user without a bound car is told to bind one first, while the FAQ row still
        // opens.
        assertEquals("请先绑定车辆", ShadowToast.getTextOfLatestToast());
        click(guest, R.id.clear_cache_relative);
        assertEquals(CommonProbleActivity.class.getName(), nextStarted(guest).getComponent().getClassName());
        // withCar logs in another user and launches a new MainActivity.
        MainActivity activity = withCar(false);
        click(activity, R.id.tab_service);
        click(activity, R.id.fault_reporting_linear);
        assertEquals(FailureReportingActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void slideStartsOverTheServerAndBleSettingsSendFrames() {
        MainActivity activity = withCar(true);
        // Waits for fortifyState 0 from the stub before sliding.
        waitUntil(() -> "0".equals(home(activity).fortifyState));
        SlideToggleView slide = activity.findViewById(R.id.slideToggleView);
        long now = android.os.SystemClock.uptimeMillis();
        // Drags from near the left edge to the full width, then back; each full swipe must send
        // its own instruction to the server.
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 10, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, slide.getWidth(), 10, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, slide.getWidth(), 10, 0));
        waitUntil(() -> "TRVBP04:02".equals(ApiServer.gps.get(IMEI).lastInstruct));
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, slide.getWidth(), 10, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 10, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 10, 0));
        waitUntil(() -> "TRVBP04:04".equals(ApiServer.gps.get(IMEI).lastInstruct));
        FrameSpy spy = new FrameSpy();
        MainActivity.bleService = spy;
        BleBroadcastUtils.isSending = true;
        ToggleButton pin = activity.findViewById(R.id.pin_ToggleButton_setting);
        // The button is pressed before it is checked, and the first frame is asserted without
        // waiting.
        pin.setPressed(true);
        pin.setChecked(true);
        assertTrue(spy.frames.get(0) == ProtocolCommands.setVolumeOn);
        SeekBar level = activity.findViewById(R.id.main_seekBar);
        level.setProgress(3);
        // setProgress does not fire onStopTrackingTouch, so the listener is called directly to
        // send level 3.
        shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
        waitUntil(() -> spy.frames.size() == 2);
        // Compared by content with Arrays.equals, unlike the fixed commands compared by reference.
        assertTrue(Arrays.equals(ProtocolCommands.buildLevelCommand(3), spy.frames.get(1)));
        // With PIN stored as the string false, the same release shows reaction_closed and the bar
        // is expected back at 0.
        BleBroadcastUtils.putStringPref(activity, "PIN", "false");
        shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
        assertEquals(activity.getString(R.string.reaction_closed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, level.getProgress());
    }
}
