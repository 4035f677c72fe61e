/*
 * Exercises the car management screens against ApiServer: listing and opening cars, renaming,
 * picking a brand, binding or unbinding GPS by scan or by hand, leaving or deleting a car, shake
 * unlock, drivers and their rights, and the nickname editor. Most tests build server state with
 * ownCar and addDriver, launch a screen, click and confirm dialogs, and feed child screens'
 * results through receiveResult. They then wait until the server objects or app statics change. An
 * expired session id is used to reach the failure toasts.
 */
package com.renmetor.myapplication2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renmetor.myapplication2.AppTest;
import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.appliction.MyApplication;
import com.renmetor.myapplication2.fragment.HomeTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import api.ApiUrls;
import app.util.BleBroadcastUtils;
import app.util.LoadingManager;
import model.SortItem;
import stub.ApiServer;

public class CarManagementTest extends AppTest {

    public static final String CAR = "AA:BB:CC:DD:EE:11";
    public static final String IMEI = "860000000000011";

    /**
     * Logs in the owner phone, registers CAR to that member on the server, and mirrors it in the
     * app as the bound address with role 1, which the owner-only paths accept.
     */
    public ApiServer.Car ownCar() {
        String[] login = loggedIn("13700000001");
        ApiServer.Car car = ApiServer.addCar(CAR, login[0]);
        MyApplication.bluetoothAddress = CAR;
        MyApplication.role = "1";
        return car;
    }

    /**
     * Adds a role 2 driver straight into the server's car record with a fresh connectId and the
     * current time; the phone is logged in on the server only, not in the app.
     */
    public ApiServer.Driver addDriver(ApiServer.Car car, String phone) {
        ApiServer.Driver driver = new ApiServer.Driver();
        driver.memberId = ApiServer.login(phone)[0];
        driver.connectId = ApiServer.next();
        driver.role = "2";
        driver.addTime = ApiServer.now();
        car.drivers.add(driver);
        return driver;
    }

    /**
     * Clicks the positive button of the newest dialog, the confirmation most actions here ask for.
     */
    public static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Reads a TextView's current text by id, for label checks after server replies.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * connectId is filled from the server reply, so waiting for it means the screen has finished
     * loading before the test clicks.
     */
    public CarSettingActivity carSetting() {
        CarSettingActivity activity = launch(CarSettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), CarSettingActivity.class).putExtra("address", CAR));
        waitUntil(() -> activity.connectId != null);
        return activity;
    }

    @Test
    public void carListOpensSettingsAndPairing() {
        // One owned car gives one row; clicking it sends the address, and the add button opens the
        // pairing screen with carselect 1.
        ownCar().deviceName = "小蓝";
        CarSelectActivity activity = launch(CarSelectActivity.class);
        ListView list = activity.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        assertEquals(CAR, nextStarted(activity).getStringExtra("address"));
        click(activity, R.id.new_add);
        Intent pairing = nextStarted(activity);
        assertEquals(QuitAgainActivity.class.getName(), pairing.getComponent().getClassName());
        assertEquals("1", pairing.getStringExtra("carselect"));
    }

    @Test
    public void carSettingRenamesAndSetsModel() {
        ApiServer.Car car = ownCar();
        CarSettingActivity activity = carSetting();
        // The name row opens the editor in device_name mode; a result with code 1 and nick_name
        // must update both the server record and MyApplication.deviceName.
        click(activity, R.id.device_name_relative);
        Intent rename = nextStarted(activity);
        assertEquals("device_name", rename.getStringExtra("NAME"));
        shadowOf(activity).receiveResult(rename, 1, new Intent().putExtra("nick_name", "新名字"));
        waitUntil(() -> "新名字".equals(car.deviceName));
        assertEquals("新名字", MyApplication.deviceName);
        click(activity, R.id.device_brand_relative);
        shadowOf(activity).receiveResult(nextStarted(activity), 1, new Intent().putExtra("name", "雅迪"));
        waitUntil(() -> "雅迪".equals(car.modelName));
    }

    @Test
    public void carSettingBindsAndUnbindsGpsByScan() {
        ApiServer.Car car = ownCar();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.VIBRATE);
        CarSettingActivity activity = carSetting();
        click(activity, R.id.bind_gps_relative);
        Intent scan = nextStarted(activity);
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
        // A cancelled scan is ignored; a five-digit result is refused with a toast, and only the
        // full IMEI binds on the server.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "12345"));
        assertEquals("请扫描正确的设备号", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", IMEI));
        waitUntil(() -> IMEI.equals(car.imei));
        waitUntil(() -> "解绑GPS".equals(text(activity, R.id.bind_gps_text)));
        // A fresh screen reads the bound state back from the server and shows the unbind label;
        // unbinding after confirmation sets the server's imei to its unbound value 无.
        CarSettingActivity again = carSetting();
        assertEquals("解绑GPS", text(again, R.id.bind_gps_text));
        click(again, R.id.bind_gps_relative);
        confirm();
        waitUntil(() -> "无".equals(car.imei));
    }

    @Test
    public void driverCannotUnbindGpsButLeavesTheCar() {
        ApiServer.Car car = ownCar();
        car.imei = IMEI;
        String[] owner = {MyApplication.memberId, MyApplication.sessionId};
        ApiServer.Driver driver = addDriver(car, "13700000002");
        // Logged in as the driver, the GPS row is refused at once, yet leaving the car still
        // works: the driver is removed on the server, the bound address is cleared and
        // MainActivity opens.
        loggedIn("13700000002");
        CarSettingActivity activity = carSetting();
        click(activity, R.id.bind_gps_relative);
        assertEquals("用车人没有该权限", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.ble_unbind);
        confirm();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertFalse(car.drivers.contains(driver));
        assertEquals("", MyApplication.bluetoothAddress);
    }

    @Test
    public void ownerUnbindsTheCar() {
        ownCar();
        String session = MyApplication.sessionId;
        // The expired-session screen is not waited on, and its unbind request ends in the
        // network-failure toast; with the session restored, a loaded screen deletes the car from
        // the server.
        MyApplication.sessionId = "expired";
        CarSettingActivity unknown = launch(CarSettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), CarSettingActivity.class).putExtra("address", CAR));
        click(unknown, R.id.ble_unbind);
        confirm();
        waitForToast("操作失败，请检查网络后重试");
        MyApplication.sessionId = session;
        CarSettingActivity activity = carSetting();
        click(activity, R.id.ble_unbind);
        confirm();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertNull(ApiServer.cars.get(CAR));
    }

    @Test
    public void deviceTogglesNeedTheBleLink() {
        ownCar();
        CarSettingActivity activity = carSetting();
        ToggleButton mute = activity.findViewById(R.id.muteToggleButton_setting);
        boolean before = mute.isChecked();
        // With no BLE link, toggling shows the not-connected toast and the button returns to its
        // earlier checked state.
        mute.performClick();
        assertEquals("当前设备未连接", ShadowToast.getTextOfLatestToast());
        assertEquals(before, mute.isChecked());
    }

    @Test
    public void shakeUnlocksOncePerShakeWhileTheScreenLives() throws Exception {
        ownCar();
        // Shake handling is switched on through the IsShake preference, and FrameSpy replaces
        // MainActivity.bleService to record the frames that would be sent.
        BleBroadcastUtils.putStringPref(RuntimeEnvironment.getApplication(), "IsShake", "true");
        HomeTest.FrameSpy spy = new HomeTest.FrameSpy();
        MainActivity.bleService = spy;
        CarSettingActivity activity = carSetting();
        SensorManager sensors = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).hasListener(activity.sensorListener));
        SensorEvent shake = SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[]{30, 0, 0}).build();
        // Two shakes 200 ms apart must yield exactly one frame; the extra 200 ms after the first
        // frame leaves time for a second one to show if it were sent.
        activity.sensorListener.onSensorChanged(shake);
        Thread.sleep(200);
        activity.sensorListener.onSensorChanged(shake);
        Thread.sleep(200);
        waitUntil(() -> spy.frames.size() >= 1);
        Thread.sleep(200);
        assertEquals(1, spy.frames.size());
        // Removed from started before being destroyed so AppTest does not destroy it again;
        // afterwards the sensor listener must be gone and the timer cleared.
        started.remove(started.size() - 1).pause().stop().destroy();
        assertFalse(shadowOf(sensors).hasListener(activity.sensorListener));
        assertNull(activity.timer);
    }

    @Test
    public void newCarNeedsNameAndBrandThenIsSaved() {
        ApiServer.Car car = ownCar();
        // Cleared so the later check proves that saving sets the bound address; connectId comes
        // from the first driver entry the server holds for the car.
        MyApplication.bluetoothAddress = "";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewAddCarActivity.class)
                .putExtra("address", CAR).putExtra("connectId", car.drivers.get(0).connectId);
        NewAddCarActivity activity = launch(NewAddCarActivity.class, intent);
        // Without a name and brand, sure starts nothing; once both are chosen it opens
        // MainActivity and the choices reach the server, the statics and the deviceName
        // preference.
        click(activity, R.id.sure);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        click(activity, R.id.device_name_relative);
        shadowOf(activity).receiveResult(nextStarted(activity), 1, new Intent().putExtra("nick_name", "通勤车"));
        click(activity, R.id.car_brand_relative);
        shadowOf(activity).receiveResult(nextStarted(activity), 1, new Intent().putExtra("name", "小牛"));
        click(activity, R.id.sure);
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("通勤车", car.deviceName);
        assertEquals("小牛", car.modelName);
        assertEquals(CAR, MyApplication.bluetoothAddress);
        assertEquals("通勤车", MyApplication.deviceName);
        assertEquals("通勤车", BleBroadcastUtils.getStringPref(activity, "deviceName"));
    }

    @Test
    public void handBindingBindsA15DigitImei() {
        ApiServer.Car car = ownCar();
        HandBindingActivity activity = launch(HandBindingActivity.class);
        ((EditText) activity.findViewById(R.id.edit_text)).setText("8600");
        // A four-digit entry is refused and the server imei keeps its starting value; the 15-digit
        // IMEI then binds and the screen finishes.
        click(activity, R.id.bingding);
        assertEquals("无", car.imei);
        ((EditText) activity.findViewById(R.id.edit_text)).setText(IMEI);
        click(activity, R.id.bingding);
        waitUntil(activity::isFinishing);
        assertEquals(IMEI, car.imei);
        assertEquals(IMEI, MyApplication.imei);
    }

    @Test
    public void scannerReadsAQrCodeFromThePreview() throws Exception {
        MipcaActivityCapture activity = launch(MipcaActivityCapture.class);
        // The preview size must match the 200x200 matrix so the frame is read with the same width
        // and height.
        Camera.Parameters parameters = activity.camera.getParameters();
        parameters.setPreviewSize(200, 200);
        activity.camera.setParameters(parameters);
        BitMatrix matrix = new QRCodeWriter().encode(IMEI, BarcodeFormat.QR_CODE, 200, 200);
        // 200*200*3/2 = 60000 bytes, the YUV420 preview size; only the first 40000 bytes, the
        // luminance plane, are filled, with dark modules as 0 and light ones as 255.
        byte[] frame = new byte[200 * 200 * 3 / 2];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                frame[y * 200 + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        // Decoding happens inside the preview callback, which finishes the screen and returns the
        // text under the result extra.
        shadowOf(activity.camera).invokePreviewCallback(frame);
        assertTrue(activity.isFinishing());
        assertEquals(IMEI, shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void gpsSettingsUnbindAndUpgradeForTheOwnerOnly() throws Exception {
        ApiServer.Car car = ownCar();
        car.imei = IMEI;
        ApiServer.gps.put(IMEI, new ApiServer.Gps());
        ApiServer.gps.get(IMEI).softVersion = "GPS_VER_13";
        ApiServer.latestGpsVersion = 14;
        MyApplication.imei = IMEI;
        String session = MyApplication.sessionId;
        // With an expired session the update request fails and shows the network-failure toast.
        MyApplication.sessionId = "expired";
        UnbindGPSActivity unknown = launch(UnbindGPSActivity.class);
        click(unknown, R.id.gps_update);
        confirm();
        waitForToast("操作失败，请检查网络后重试");
        MyApplication.sessionId = session;
        UnbindGPSActivity activity = launch(UnbindGPSActivity.class);
        // latestVersion is loaded at launch while the server says 14, yet after the server drops
        // to 13 the update reports already up to date, so the click asks the server again rather
        // than using the loaded value.
        waitUntil(() -> activity.latestVersion != null);
        ApiServer.latestGpsVersion = 13;
        click(activity, R.id.gps_update);
        confirm();
        waitForToast("已是最新版本");
        // The pause lets any late request arrive before the check that no instruction was stored.
        Thread.sleep(300);
        assertNull(ApiServer.gps.get(IMEI).lastInstruct);
        ApiServer.latestGpsVersion = 14;
        click(activity, R.id.gps_update);
        confirm();
        // With a newer version on the server, the stored instruction must carry the download path
        // under ApiServer.BASE.
        waitUntil(() -> ApiServer.gps.get(IMEI).lastInstruct != null);
        assertEquals("TRVBP99:1," + ApiServer.BASE + "/download/gps.bin", ApiServer.gps.get(IMEI).lastInstruct);
        click(activity, R.id.unbind_gps_btn);
        confirm();
        waitUntil(activity::isFinishing);
        assertEquals("无", car.imei);
        // With role 2 the unbind button shows the driver refusal toast at once.
        MyApplication.role = "2";
        UnbindGPSActivity driver = launch(UnbindGPSActivity.class);
        click(driver, R.id.unbind_gps_btn);
        assertEquals("用车人不具备解绑权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void driversListAndRights() {
        ApiServer.Car car = ownCar();
        ApiServer.Driver driver = addDriver(car, "13700000003");
        CarContactActivity contacts = launch(CarContactActivity.class);
        ListView list = contacts.findViewById(R.id.liseView);
        // Two rows, owner first and driver second; the owner row only shows a toast, and the
        // driver row opens the details screen with the phone number.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(0);
        assertEquals("您是该车车主", ShadowToast.getTextOfLatestToast());
        shadowOf(list).performItemClick(1);
        Intent detail = nextStarted(contacts);
        assertEquals("13700000003", detail.getStringExtra("phone"));
        click(contacts, R.id.add);
        assertEquals(AddContactActivity.class.getName(), nextStarted(contacts).getComponent().getClassName());
        // The detail intent is reused to open the rights screen; switching setting_master on and
        // confirming gives the driver role 1, and the title button deletes the driver.
        JurisdictionActivity rights = launch(JurisdictionActivity.class, detail);
        assertEquals("13700000003", text(rights, R.id.phone));
        ((ToggleButton) rights.findViewById(R.id.setting_master)).performClick();
        confirm();
        waitUntil(rights::isFinishing);
        assertEquals("1", driver.role);
        JurisdictionActivity delete = launch(JurisdictionActivity.class, detail);
        click(delete, R.id.title_right);
        confirm();
        waitUntil(delete::isFinishing);
        assertFalse(car.drivers.contains(driver));
    }

    @Test
    public void brandPickerGroupsFiltersAndReturnsTheChoice() {
        loggedIn("13700000004");
        SortListActivity activity = launch(SortListActivity.class);
        ListView list = activity.findViewById(R.id.country_lvcountry);
        // The server's brands give 8 rows grouped by letter, the last under #; the filter text
        // xiao leaves one row, returned as 小牛 with ID 4 and result code 1.
        waitUntil(() -> list.getAdapter().getCount() == 8);
        assertEquals("爱玛", ((SortItem) list.getAdapter().getItem(0)).getName());
        assertEquals("B", ((SortItem) list.getAdapter().getItem(1)).getLetter());
        assertEquals("#", ((SortItem) list.getAdapter().getItem(7)).getLetter());
        ((EditText) activity.findViewById(R.id.filter_edit)).setText("xiao");
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        click(activity, R.id.title_right);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("小牛", shadowOf(activity).getResultIntent().getStringExtra("name"));
        assertEquals("4", shadowOf(activity).getResultIntent().getStringExtra("ID"));
        SortListActivity edited = launch(SortListActivity.class);
        ListView brands = edited.findViewById(R.id.country_lvcountry);
        waitUntil(() -> brands.getAdapter() != null && brands.getAdapter().getCount() == 8);
        // Typing a name after picking a row returns the typed name with an empty ID, so the filter
        // box text takes precedence over the pick.
        shadowOf(brands).performItemClick(3);
        ((EditText) edited.findViewById(R.id.filter_edit)).setText("雅迪");
        click(edited, R.id.title_right);
        assertEquals("雅迪", shadowOf(edited).getResultIntent().getStringExtra("name"));
        assertEquals("", shadowOf(edited).getResultIntent().getStringExtra("ID"));
        String brandUrl = ApiUrls.carBrandUrl;
        // An unreachable port makes the brand load fail; the URL is restored right after launch so
        // later tests use the server again, and the loading dialog must still close.
        ApiUrls.carBrandUrl = "http://127.0.0.1:1/api/car_brand";
        launch(SortListActivity.class);
        ApiUrls.carBrandUrl = brandUrl;
        waitUntil(() -> LoadingManager.dialog == null);
    }

    @Test
    public void nicknameSavesOnServerOrReturnsDeviceName() {
        loggedIn("13700000005");
        NickNameSettingActivity nick = launch(NickNameSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NickNameSettingActivity.class).putExtra("NAME", "nick_name"));
        EditText edit = nick.findViewById(R.id.nick_name_edit);
        // An empty name and a 21-character name are refused with toasts; a valid name is saved on
        // the server for this phone.
        click(nick, R.id.title_right);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        edit.setText("一二三四五六七八九十一二三四五六七八九十一");
        click(nick, R.id.title_right);
        assertEquals("您的昵称太长了", ShadowToast.getTextOfLatestToast());
        edit.setText("阿明");
        click(nick, R.id.title_right);
        waitUntil(nick::isFinishing);
        assertEquals("阿明", ApiServer.users.get("13700000005").nickName);
        // In device_name mode the name is handed back to the caller in the result intent under
        // nick_name instead.
        NickNameSettingActivity device = launch(NickNameSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NickNameSettingActivity.class).putExtra("NAME", "device_name"));
        ((EditText) device.findViewById(R.id.nick_name_edit)).setText("小绿");
        click(device, R.id.title_right);
        assertEquals("小绿", shadowOf(device).getResultIntent().getStringExtra("nick_name"));
    }
}
