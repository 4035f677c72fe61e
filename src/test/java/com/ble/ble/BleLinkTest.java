/*
 * Drives the pairing and home-screen Bluetooth LE flows under Robolectric. Each test enables a
 * shadow adapter, hands a fake advertisement to the scan callbacks the screen registered, clicks
 * the listed car and confirms, then plays GATT connection changes on the shadow device. It then
 * waits for the app's flags, labels or broadcasts to follow. ApiServer decides whether a car may
 * be bound, and timeouts are triggered by running the timeout tasks directly instead of waiting
 * for their timers.
 */
package com.ble.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.renmetor.myapplication2.AppTest;
import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.activity.MainActivity;
import com.renmetor.myapplication2.activity.QuitActivity;
import com.renmetor.myapplication2.activity.QuitAgainActivity;
import com.renmetor.myapplication2.appliction.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.ble.BleProxy;
import app.util.BleBroadcastUtils;
import ble.gatt.ConnectTimeoutTask;
import stub.ApiServer;

public class BleLinkTest extends AppTest {

    /**
     * The one address every test advertises and connects to, so all shadow GATT checks look at the
     * same device.
     */
    public static final String CAR = "C0:11:22:33:44:55";

    /**
     * Set in bluetoothOn and used by advertise, by the adapter-off case and for getRemoteDevice.
     */
    public BluetoothAdapter adapter;

    @Before
    public void bluetoothOn() {
        // Location and Bluetooth permissions are granted up front so scanning and connecting pass
        // the permission checks; AppTest.cleanState has already run, since JUnit runs superclass
        // @Before methods first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // The proxy singleton and the notify flag are cleared so no test starts with a link or
        // flag left by an earlier one.
        BleProxy.instance = null;
        BleBroadcastUtils.isNotifyEnabled = false;
    }

    /** The pairing screens' 15 s connect timers would otherwise fire in a later test. */
    @After
    public void stopConnectTimers() {
        // JUnit runs this before AppTest.destroyScreens, so the timers are cancelled while the
        // screens still exist; a null timer means that screen never started one.
        for (ActivityController<?> controller : started) {
            if (controller.get() instanceof QuitActivity && ((QuitActivity) controller.get()).timer != null) {
                ((QuitActivity) controller.get()).timer.cancel();
            }
            if (controller.get() instanceof QuitAgainActivity && ((QuitAgainActivity) controller.get()).connectTimeoutTimer != null) {
                ((QuitAgainActivity) controller.get()).connectTimeoutTimer.cancel();
            }
        }
    }

    /** An advertisement of the car as the scan delivers it: rssi at 17, the product mark 0xAA at 19. */
    public BluetoothDevice advertise(String name) {
        BluetoothDevice device = adapter.getRemoteDevice(CAR);
        shadowOf(device).setName(name);
        // Only bytes 17 and 19 are set; the rssi argument passed to the callback is -50 and is
        // separate from byte 17.
        byte[] record = new byte[31];
        record[17] = (byte) 0xC8;
        record[19] = (byte) 0xAA;
        // The screen starts scanning asynchronously, so delivery waits until some callback is
        // registered and then reaches every registered callback.
        waitUntil(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -50, record);
        }
        return device;
    }

    /**
     * Clicks the positive button of the newest dialog, the confirmation that follows choosing a
     * car from the list.
     */
    public static void pair() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void pairingScansChecksAndConnects() {
        // A different phone in each test gives each test its own member on the server.
        loggedIn("13300000001");
        QuitActivity activity = launch(QuitActivity.class);
        BluetoothDevice device = advertise("BaoBiao-01");
        ListView list = activity.findViewById(R.id.devicesListView_quit);
        // The list holds one entry before any car is seen, as the next test shows, so a count of 2
        // means the car is the entry at position 1, which is clicked.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(1);
        pair();
        // A GATT on the shadow device shows that a connection was opened, and the service's
        // foreground notification must be posted by then.
        waitUntil(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        assertNotNull(shadowOf(activity.bleManager.bleService).getLastForegroundNotification());
        // After the connected state the test waits for isSending, then checks that the screen
        // holds the GATT opened on this device.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
        waitUntil(() -> BleBroadcastUtils.isSending);
        assertEquals(shadowOf(device).getBluetoothGatts().get(0), activity.bleManager.gatt);
    }

    @Test
    public void otherProductsAreNotListedAndBoundCarsAreRefused() {
        loggedIn("13300000002");
        // CAR is bound on the server to another member first, so this user's pairing must end in
        // the already-bound toast with no GATT opened.
        ApiServer.addCar(CAR, ApiServer.login("13300000009")[0]);
        QuitActivity activity = launch(QuitActivity.class);
        // The same record under the name Headset leaves the list at one entry while Bao-02 is
        // listed, so the name takes part in the listing, not only the record.
        advertise("Headset");
        ListView list = activity.findViewById(R.id.devicesListView_quit);
        assertEquals(1, list.getAdapter().getCount());
        BluetoothDevice device = advertise("Bao-02");
        waitUntil(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(1);
        pair();
        waitForToast("该车辆已被绑定");
        assertTrue(shadowOf(device).getBluetoothGatts().isEmpty());
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() {
        // With the adapter off the screen asks the system to enable Bluetooth through
        // startActivityForResult and does not start receiving.
        shadowOf(adapter).setEnabled(false);
        QuitActivity activity = launch(QuitActivity.class);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertFalse(BleBroadcastUtils.isReceiving);
    }

    @Test
    public void connectTimeoutDropsTheLink() {
        loggedIn("13300000003");
        QuitActivity activity = launch(QuitActivity.class);
        advertise("BaoBiao-03");
        ListView list = activity.findViewById(R.id.devicesListView_quit);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(1);
        pair();
        // Waiting for the manager and its service ensures a connection attempt exists before the
        // screen's timeout task is run directly instead of its 15 s timer.
        waitUntil(() -> activity.bleManager != null && activity.bleManager.bleService != null);
        activity.new ConnectTimeoutTask().run();
        waitForToast(activity.getString(R.string.connect_time_out));
    }

    @Test
    public void addingFromTheCarListConnectsThroughTheHostLink() {
        loggedIn("13300000004");
        // MainActivity is launched first and its bound service awaited, so QuitAgainActivity
        // opened in carselect mode 1 has that service to connect through.
        MainActivity main = launch(MainActivity.class);
        waitUntil(() -> MainActivity.bleService.bleService != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuitAgainActivity.class).putExtra("carselect", "1");
        QuitAgainActivity activity = launch(QuitAgainActivity.class, intent);
        BluetoothDevice device = advertise("BaoBiao-04");
        ListView list = activity.findViewById(R.id.devicesListView_quit);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(1);
        pair();
        waitUntil(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
    }

    @Test
    public void reconnectWithoutAutoConnectReportsItsTimeout() {
        loggedIn("13300000006");
        // An empty saved address keeps MainActivity from connecting at launch, so the only
        // connection is the one connectDefault starts.
        MyApplication.bluetoothAddress = "";
        launch(MainActivity.class);
        waitUntil(() -> MainActivity.bleService.bleService != null);
        assertTrue(MainActivity.bleService.connectDefault(CAR));
        // Earlier broadcasts are cleared so the wait below only matches one sent after the timeout
        // task runs for the CAR connection: the connect STATE action carrying state 0; sending
        // must have stopped too.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        new ConnectTimeoutTask(MainActivity.bleService.bleService.connections.get(CAR)).run();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.tuner168.bodyguards.connect.STATE".equals(i.getAction()) && i.getIntExtra("state", -1) == 0));
        assertFalse(BleBroadcastUtils.isSending);
    }

    @Test
    public void homeLinkConnectsReportsAndReconnects() {
        loggedIn("13300000005");
        // With CAR saved as the bound address, MainActivity opens exactly one GATT at launch
        // without any scan.
        MyApplication.bluetoothAddress = CAR;
        BluetoothDevice device = adapter.getRemoteDevice(CAR);
        MainActivity main = launch(MainActivity.class);
        waitUntil(() -> shadowOf(device).getBluetoothGatts().size() == 1);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
        waitUntil(() -> ((TextView) main.findViewById(R.id.ble_signal_text)).getText().toString().equals("蓝牙已连接"));
        // Status 133 with a disconnect must flip the label back and stop sending; a second GATT on
        // the same device then shows the link reconnects by itself.
        shadowOf(device).simulateGattConnectionChange(133, BluetoothGatt.STATE_DISCONNECTED);
        waitUntil(() -> ((TextView) main.findViewById(R.id.ble_signal_text)).getText().toString().equals("蓝牙未连接"));
        assertFalse(BleBroadcastUtils.isSending);
        waitUntil(() -> shadowOf(device).getBluetoothGatts().size() == 2);
    }
}
