/*
 * Checks the car-position map, trip history, fault reporting, the image selector and the FAQ
 * screens against ApiServer's data. gpsCar() logs in and binds a car with a MAC address, an IMEI,
 * an empty GPS record and role "1". That role is the one that may see tracks; role "2" is refused.
 * Gallery answers the image selector's media queries with a fixed list of picture files made by
 * picture(). Several tests repoint an ApiUrls field at a local port that never answers, to force a
 * network failure, and restore it at once. Static fields in MyApplication, LoadingManager and
 * Gallery are shared, so each test sets the ones it relies on.
 */
package com.renmetor.myapplication2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmetor.myapplication2.AppTest;
import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.appliction.MyApplication;
import com.renmetor.myapplication2.fragment.HomeTest;
import com.renmetor.myapplication2.utils.imageselector.MultiImageSelectorActivity;
import com.renmetor.myapplication2.utils.imageselector.view.GestureImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import api.ApiUrls;
import app.ble.ProtocolCommands;
import app.util.BleBroadcastUtils;
import app.util.LoadingManager;
import config.AppConstants;
import stub.ApiServer;
import util.MapNavUtils;

public class PositionTest extends AppTest {

    public static final String CAR = "AA:BB:CC:DD:EE:21";
    public static final String IMEI = "860000000000021";

    /** The phone's gallery (MediaStore is a host): a fixed list of picture files. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider. An empty array
         * yields an empty cursor.
         */
        public static String[] paths = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Each row holds only the path, so this works only when the caller asks for a single
            // column. MatrixCursor rejects rows whose length differs from the projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Read-only: insert, update and delete change nothing and report no rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Returns the car record so callers can adjust it, for example setting the device name. The
     * car is owned by the logged-in member, login[0].
     */
    public ApiServer.Car gpsCar() {
        String[] login = loggedIn("13600000001");
        ApiServer.Car car = ApiServer.addCar(CAR, login[0]);
        car.imei = IMEI;
        ApiServer.gps.put(IMEI, new ApiServer.Gps());
        // The position screen reads the car from these statics, not from the car record.
        MyApplication.bluetoothAddress = CAR;
        MyApplication.imei = IMEI;
        MyApplication.role = "1";
        return car;
    }

    /**
     * Writes a real 40x30 JPEG into the cache dir, so image views and the upload have decodable
     * bytes. It returns the absolute path, which is the form the selector and the report screen
     * pass around.
     */
    public static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /**
     * Coordinates are passed as strings; the address and map tests expect these exact digits.
     */
    public CarPositionActivity position() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarPositionActivity.class)
                .putExtra("latitude", "30.27415").putExtra("longitude", "120.15515");
        return launch(CarPositionActivity.class, intent);
    }

    @Test
    public void carPositionShowsMapAddressAndState() {
        gpsCar();
        CarPositionActivity activity = position();
        // A car with an IMEI loads the GPS point page keyed by IMEI and memberId.
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.map)).getLastLoadedUrl()
                .startsWith(ApiUrls.BASE_URL + "/Static/Map/TmapPoint.html?imei=" + IMEI + "&memberId="));
        TextView address = activity.findViewById(R.id.car_address);
        // The address falls back to rounded coordinates: 30.27415 becomes 30.2742 and 120.15515
        // becomes 120.1552, to four decimals.
        waitUntil(() -> address.getText().toString().equals("北纬30.2742 东经120.1552附近"));
        // A device-state broadcast with fortifi_STATE "1" must turn the state label to the armed
        // text, which shows the screen registered stateReceiver.
        activity.sendBroadcast(new Intent(AppConstants.DEVICE_STATE_ACTION).putExtra("fortifi_STATE", "1").putExtra("electric_STATE", "0"));
        waitUntil(() -> ((TextView) activity.findViewById(R.id.car_state)).getText().toString().equals("设防中"));
    }

    @Test
    public void bluetoothCarShowsPointMapAndFindsCar() {
        loggedIn("13600000002");
        MyApplication.bluetoothAddress = CAR;
        // Replaces the BLE service with a spy so the frame the screen sends can be inspected.
        // isSending is set to true before the screen opens.
        HomeTest.FrameSpy spy = new HomeTest.FrameSpy();
        MainActivity.bleService = spy;
        BleBroadcastUtils.isSending = true;
        CarPositionActivity activity = position();
        // Without an IMEI the screen loads the Bluetooth point page, passing the intent's latitude
        // and longitude unchanged.
        assertEquals(ApiUrls.BASE_URL + "/Static/Map/TmapBluePoint.html?lat=30.27415&lon=120.15515",
                shadowOf((WebView) activity.findViewById(R.id.map)).getLastLoadedUrl());
        click(activity, R.id.find_car_linear);
        // Compares by identity, so the screen must send the ProtocolCommands.setAlarmOn array
        // itself, not a copy.
        assertTrue(spy.frames.get(0) == ProtocolCommands.setAlarmOn);
    }

    @Test
    public void navigationHandsTheRouteToTheMapApp() {
        gpsCar();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.FOREGROUND_SERVICE);
        // Registering the map app's package makes the screen pick it as the navigation target.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        CarPositionActivity activity = position();
        LocationManager manager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Navigation waits for a phone fix, so the location is simulated only after the tap.
        click(activity, R.id.navigation_img);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(30.2);
        phone.setLongitude(120.1);
        shadowOf(manager).simulateLocation(phone);
        Intent route = nextStarted(activity);
        assertEquals("com.autonavi.minimap", route.getPackage());
        assertTrue(route.getDataString().startsWith("amapuri://route/plan/"));
        // The start point is the phone fix converted by MapNavUtils.convertCoordinate, so the
        // expected value is computed through the same method instead of being hard-coded.
        assertTrue(route.getDataString().contains("slat=" + MapNavUtils.convertCoordinate(30.2, 120.1)[0] + "&"));
    }

    @Test
    public void leavingThePositionScreenStopsItsUpdates() {
        gpsCar();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.FOREGROUND_SERVICE);
        CarPositionActivity activity = position();
        LocationManager manager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(activity, R.id.navigation_img);
        // Tapping navigation registers a location listener that must exist before the screen is
        // torn down.
        assertFalse(shadowOf(manager).getRequestLocationUpdateListeners().isEmpty());
        // Destroys the last launched activity. Afterwards no location listener may remain, and
        // stateReceiver must no longer be registered.
        started.remove(started.size() - 1).pause().stop().destroy();
        assertTrue(shadowOf(manager).getRequestLocationUpdateListeners().isEmpty());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(wrapper -> wrapper.broadcastReceiver == activity.stateReceiver));
    }

    @Test
    public void tripsOfTheDayWithDurationSpeedAndReplay() throws Exception {
        gpsCar();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // One trip from 08:00 to 09:30 covering 30 km over 90 minutes. The list shows 01:30 and 30
        // / 1.5 h = 20.0 km/h.
        ApiServer.tracks.put(IMEI, new ArrayList<>(Arrays.asList(new JSONObject().put("startTime", today + " 08:00:00")
                .put("endTime", today + " 09:30:00").put("distance", "30").put("time", "90")
                .put("startLocation", "家").put("endLocation", "公司"))));
        TrackListActivity activity = launch(TrackListActivity.class);
        ListView list = activity.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("01:30", ((TextView) row.findViewById(R.id.time)).getText().toString());
        assertEquals("20.0", ((TextView) row.findViewById(R.id.speed)).getText().toString());
        // Tapping the row starts the replay screen, with speed and distance given units in the
        // extras.
        row.findViewById(R.id.linear).performClick();
        Intent replay = nextStarted(activity);
        assertEquals("20.0km/h", replay.getStringExtra("speed"));
        assertEquals("30km", replay.getStringExtra("distance"));
        HistoricalActivity history = launch(HistoricalActivity.class, replay);
        // The replay page is keyed by IMEI and memberId.
        assertTrue(shadowOf((WebView) history.findViewById(R.id.webview)).getLastLoadedUrl()
                .contains("TmapTrajectoryNew.html?imei=" + IMEI + "&memberId=" + MyApplication.memberId));
        click(history, R.id.title_left);
        assertTrue(history.isFinishing());
    }

    @Test
    public void tripDatesStayWithinFifteenDaysAndDriversSeeNone() throws Exception {
        gpsCar();
        TrackListActivity activity = launch(TrackListActivity.class);
        // Moving past today is refused.
        click(activity, R.id.Afteroneday);
        assertEquals("选择时间不能超过当前时间", ShadowToast.getTextOfLatestToast());
        // Sixteen steps back always reach the fifteen-day limit, and the latest toast is the
        // refusal.
        for (int i = 0; i < 16; i++) {
            click(activity, R.id.Thedaybefore);
        }
        assertEquals("暂不支持15天以前的轨迹查询", ShadowToast.getTextOfLatestToast());
        // Role "2" is refused before any request is made, so no loading dialog remains.
        MyApplication.role = "2";
        launch(TrackListActivity.class);
        assertEquals("用车人无法查看GPS轨迹", ShadowToast.getTextOfLatestToast());
        assertEquals(null, LoadingManager.dialog);
        // With no IMEI the screen likewise ends with no loading dialog.
        MyApplication.imei = "";
        launch(TrackListActivity.class);
        assertEquals(null, LoadingManager.dialog);
        MyApplication.role = "1";
        MyApplication.imei = IMEI;
        // A trip with only startTime is malformed. The screen must close its dialog and show no
        // rows instead of a partial one.
        ApiServer.tracks.put(IMEI, new ArrayList<>(Arrays.asList(new JSONObject().put("startTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 08:00:00"))));
        TrackListActivity broken = launch(TrackListActivity.class);
        waitUntil(() -> LoadingManager.dialog == null);
        assertEquals(0, ((ListView) broken.findViewById(R.id.listview)).getCount());
    }

    @Test
    public void faultReportWithDatePlacePictureAndCar() throws Exception {
        gpsCar().deviceName = "小蓝";
        FailureReportingActivity activity = launch(FailureReportingActivity.class);
        ((EditText) activity.findViewById(R.id.phone)).setText("13600000001");
        ((EditText) activity.findViewById(R.id.connect)).setText("刹车异响");
        click(activity, R.id.time_relative);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months in DatePicker are zero-based, so 11 with day 1 is stored as "-12-01" in
        // recordDate.
        picker.updateDate(2026, 11, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(activity, R.id.fault_location_relative);
        // The chetou option in the popup is stored as faultLocation.
        activity.popupView.findViewById(R.id.chetou).performClick();
        click(activity, R.id.select_car_relative);
        waitUntil(() -> activity.popupView.findViewById(R.id.liseView) != null
                && ((ListView) activity.popupView.findViewById(R.id.liseView)).getAdapter() != null);
        // Picking the first car copies its device name into the model field; its MAC address
        // becomes equipmentCode.
        shadowOf((ListView) activity.popupView.findViewById(R.id.liseView)).performItemClick(0);
        assertEquals("小蓝", ((TextView) activity.findViewById(R.id.model)).getText().toString());
        ArrayList<String> pictures = new ArrayList<>(Arrays.asList(picture("a.jpg"), picture("b.jpg")));
        // Camera permission, an external dir and MANAGE_EXTERNAL_STORAGE are granted first so the
        // add-picture button opens the selector.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.addExternalDir("sdcard");
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Activity.APP_OPS_SERVICE);
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        activity.findViewById(R.id.action0).performClick();
        // Feeds the selector's result straight to the screen, as the two picture paths under
        // "select_result".
        shadowOf(activity).receiveResult(nextStarted(activity), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", pictures));
        waitUntil(() -> app.util.LoadingManager.dialog == null);
        // Each picked picture becomes an ImageView added before the add button, so two pictures
        // give three children with action0 last.
        waitUntil(() -> activity.linearLayout.getChildCount() == 3
                && ((ImageView) activity.linearLayout.getChildAt(0)).getDrawable() != null
                && ((ImageView) activity.linearLayout.getChildAt(1)).getDrawable() != null);
        assertEquals(R.id.action0, activity.linearLayout.getChildAt(2).getId());
        click(activity, R.id.escalation);
        waitUntil(activity::isFinishing);
        assertEquals("2026-12-01", ApiServer.faultReports.get(0).get("recordDate"));
        assertEquals("车头", ApiServer.faultReports.get(0).get("faultLocation"));
        assertEquals(CAR, ApiServer.faultReports.get(0).get("equipmentCode"));
        // pictureUrl is a comma-separated list with one entry per picture, and each entry must
        // name a file the server stored.
        String[] uploaded = ApiServer.faultReports.get(0).get("pictureUrl").split(",");
        assertEquals(2, uploaded.length);
        assertTrue(ApiServer.files.containsKey(uploaded[0]) && ApiServer.files.containsKey(uploaded[1]));
    }

    @Test
    public void failedPictureUploadClosesTheDialogAndClearsTheRow() throws Exception {
        gpsCar();
        FailureReportingActivity activity = launch(FailureReportingActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.addExternalDir("sdcard");
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Activity.APP_OPS_SERVICE);
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        activity.findViewById(R.id.action0).performClick();
        String upload = ApiUrls.UPLOAD_PICTURE;
        // The upload runs when the result arrives, so the URL stays broken only for receiveResult
        // and is restored right after.
        ApiUrls.UPLOAD_PICTURE = "http://127.0.0.1:1/api/upload_picture";
        shadowOf(activity).receiveResult(nextStarted(activity), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture("c.jpg")))));
        ApiUrls.UPLOAD_PICTURE = upload;
        waitUntil(() -> LoadingManager.dialog == null);
        // A failed upload removes the added picture, leaving only the add button, and closes the
        // loading dialog.
        waitUntil(() -> activity.linearLayout.getChildCount() == 1 && activity.linearLayout.getChildAt(0).getId() == R.id.action0);
        assertEquals("操作失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void faultReportNeedsAnElevenDigitPhoneAndText() {
        gpsCar();
        FailureReportingActivity activity = launch(FailureReportingActivity.class);
        ((EditText) activity.findViewById(R.id.phone)).setText("1360000");
        // A seven-digit phone is refused before the content field is checked.
        click(activity, R.id.escalation);
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.phone)).setText("13600000001");
        click(activity, R.id.escalation);
        assertEquals("请输入故障内容", ShadowToast.getTextOfLatestToast());
        // Neither refusal reaches the server.
        assertTrue(ApiServer.faultReports.isEmpty());
    }

    @Test
    public void imageSelectorPicksUpToTheMaximum() throws Exception {
        // The provider is registered under the "media" authority, so the selector's media queries
        // return these three paths.
        Gallery.paths = new String[]{picture("1.jpg"), picture("2.jpg"), picture("3.jpg")};
        Robolectric.setupContentProvider(Gallery.class, "media");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiImageSelectorActivity.class)
                .putExtra("show_camera", true).putExtra("max_select_count", 2).putExtra("select_count_mode", 1);
        MultiImageSelectorActivity multi = launch(MultiImageSelectorActivity.class, intent);
        GridView grid = multi.findViewById(R.id.grid);
        // show_camera adds a camera cell at position 0, so three pictures give four cells.
        assertEquals(4, grid.getAdapter().getCount());
        waitUntil(() -> grid.getChildCount() == 4 && ((ImageView) grid.getChildAt(1)).getDrawable() != null
                && ((ImageView) grid.getChildAt(3)).getDrawable() != null);
        // Positions 1 to 3 are the three pictures. With max_select_count 2 the third tap is
        // ignored, leaving the first two paths.
        for (int i = 1; i <= 3; i++) {
            shadowOf(grid).performItemClick(i);
        }
        click(multi, R.id.title_right);
        assertEquals(Arrays.asList(Gallery.paths[0], Gallery.paths[1]),
                shadowOf(multi).getResultIntent().getStringArrayListExtra("select_result"));
        GestureImageView zoom = new GestureImageView(multi, null);
        zoom.layout(0, 0, 120, 80);
        // The view's centre is half its laid-out width: 120 / 2 = 60.
        assertEquals(60, zoom.centerX);
        MultiImageSelectorActivity single = launch(MultiImageSelectorActivity.class,
                new Intent(intent).putExtra("select_count_mode", 0));
        // In single mode, select_count_mode 0, one tap on the third picture returns it at once,
        // with no confirm button.
        shadowOf((GridView) single.findViewById(R.id.grid)).performItemClick(3);
        assertEquals(Arrays.asList(Gallery.paths[2]), shadowOf(single).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void faqSearchesByTextOrPinyinAndOpensDetails() {
        loggedIn("13600000003");
        CommonProbleActivity activity = launch(CommonProbleActivity.class);
        ListView list = activity.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        ((EditText) activity.findViewById(R.id.title)).setText("ruhe");
        click(activity, R.id.title_right);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent detail = nextStarted(activity);
        // The detail screen shows the question and answer carried in the Intent from the list tap.
        ProblemDetailsActivity details = launch(ProblemDetailsActivity.class, detail);
        assertEquals("如何绑定GPS", ((TextView) details.findViewById(R.id.problem)).getText().toString());
        assertEquals("在车辆设置中扫描GPS设备上的二维码", ((TextView) details.findViewById(R.id.content)).getText().toString());
    }
}
