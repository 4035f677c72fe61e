/*
 * Robolectric tests that drive the profile settings and about screens against the stub ApiServer:
 * each test logs a user in with the inherited loggedIn helper, launches the activity, then
 * simulates clicks or activity results. It then waits on or asserts the stub server's records, the
 * activity's views, toasts and the next started intent. The static helpers are public so other
 * tests can reuse them. confirm acts on whichever dialog was shown last, so it must run right
 * after the click that opens one. ApiServer, MyApplication and ApiUrls are static state shared
 * across tests; the tests change them and restore what they must.
 */
package com.renmetor.myapplication2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renmetor.myapplication2.AppTest;
import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.appliction.MyApplication;
import com.renmetor.myapplication2.service.DownloadApkService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import api.ApiUrls;
import app.util.BleBroadcastUtils;
import stub.ApiServer;

public class ProfileTest extends AppTest {

    /**
     * Reads a TextView's current text by id; throws ClassCastException if the view is another
     * type, and NullPointerException if the id is not in the layout.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the positive button of the latest dialog Robolectric recorded; if no dialog has been
     * shown, getLatestDialog returns null and this throws.
     */
    public static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** What the user grants in the system settings: storage and all-files access. */
    public static void grantStorage(Activity activity) {
        // Permissions are granted on the application's shadow, so they hold for every activity of
        // the app, not only the one passed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers an external directory so storage paths resolve under Robolectric before the
        // all-files app op is allowed for this uid and package.
        ShadowEnvironment.addExternalDir("sdcard");
        ((AppOpsManager) activity.getSystemService(Activity.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void profileShowsUserAndEditsNicknameAndSex() {
        loggedIn("13500000001");
        ApiServer.users.get("13500000001").nickName = "阿强";
        SettingActivity activity = launch(SettingActivity.class);
        // The nickname is loaded asynchronously from the stub server, so the test polls instead of
        // asserting right after launch.
        waitUntil(() -> text(activity, R.id.nick_name).equals("阿强"));
        assertEquals("13500000001", text(activity, R.id.phone_number));
        click(activity, R.id.nickname_relative);
        // The asserted NAME extra names the field the started edit screen is for.
        Intent nick = nextStarted(activity);
        assertEquals("nick_name", nick.getStringExtra("NAME"));
        // Delivers a result as if the edit screen returned with result code 1; the new nickname is
        // asserted at once, without waiting on the server.
        shadowOf(activity).receiveResult(nick, 1, new Intent().putExtra("nick_name", "强哥"));
        assertEquals("强哥", text(activity, R.id.nick_name));
        click(activity, R.id.gender_relative);
        // Picks list position 1 in the list inside activity.genderView, then waits for the stub
        // user's sex to change before checking the label, so the choice must reach the server.
        shadowOf((ListView) activity.genderView.findViewById(R.id.listview)).performItemClick(1);
        waitUntil(() -> "女".equals(ApiServer.users.get("13500000001").sex));
        assertEquals("女", text(activity, R.id.sex));
    }

    @Test
    public void headPictureIsPickedUploadedAndSet() throws Exception {
        loggedIn("13500000002");
        SettingActivity activity = launch(SettingActivity.class);
        grantStorage(activity);
        click(activity, R.id.head_picture);
        Intent picker = nextStarted(activity);
        // The picker must ask for mode 0; -1 is only the fallback that fails the assertion when
        // the extra is missing.
        assertEquals(0, picker.getIntExtra("select_count_mode", -1));
        String photo = PositionTest.picture("me.jpg");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo))));
        // The upload finishes asynchronously; it counts as done once the stub user's headPicture
        // is a URL under the stub's upload path.
        waitUntil(() -> ApiServer.users.get("13500000002").headPicture.startsWith(ApiServer.BASE + "/upload/F"));
        // The picked photo file is still present and non-empty after the upload.
        assertTrue(new File(photo).length() > 0);
    }

    @Test
    public void cancellingTheAccountLogsOutOrAsksForLogin() {
        // Without a login, cancellation opens VerificationCodeActivity instead of a confirmation
        // dialog.
        SettingActivity guest = launch(SettingActivity.class);
        click(guest, R.id.account_cancellation);
        assertEquals(VerificationCodeActivity.class.getName(), nextStarted(guest).getComponent().getClassName());
        // The second element of the returned array is checked later as a key of
        // ApiServer.sessions.
        String[] login = loggedIn("13500000003");
        // Seeds the car fields so the test can show that cancellation resets them to empty
        // strings, not null.
        MyApplication.bluetoothAddress = "AA:BB:CC:DD:EE:01";
        MyApplication.deviceName = "小蓝";
        SettingActivity activity = launch(SettingActivity.class);
        click(activity, R.id.account_cancellation);
        // Confirming triggers the cancellation; the assertions that follow do not poll, so the
        // clearing is expected to be done by the time the login screen is started.
        confirm();
        assertEquals(LoginTypeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("", MyApplication.memberId);
        assertEquals("", MyApplication.bluetoothAddress);
        assertEquals("", MyApplication.deviceName);
        assertEquals("", BleBroadcastUtils.getStringPref(activity, "sessionId"));
        // The server-side session is removed as well as the stored sessionId preference.
        assertTrue(!ApiServer.sessions.containsKey(login[1]));
    }

    @Test
    public void aboutShowsVersionAndOpensPages() {
        loggedIn("13500000004");
        AboutActivity activity = launch(AboutActivity.class);
        assertEquals("V 1.0", text(activity, R.id.version_name));
        // The dot's visibility is set after the asynchronous version check, so it is polled.
        waitUntil(() -> activity.findViewById(R.id.red_oval).getVisibility() == View.VISIBLE);
        click(activity, R.id.agreement);
        assertEquals(FunctionintroductionActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        click(activity, R.id.privacy);
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        click(activity, R.id.filings);
        // The filings row starts an intent whose data string must match exactly, trailing slash
        // included.
        assertEquals("http://beian.miit.gov.cn/", nextStarted(activity).getDataString());
        click(activity, R.id.clean);
        assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upToDateAppSaysSo() {
        // Points the version check at an unreachable local address for the first launch only; the
        // saved URL is put back right after launch, so the second activity and later tests use it
        // again.
        String versionUrl = ApiUrls.softwareVersionUrl;
        ApiUrls.softwareVersionUrl = "http://127.0.0.1:1/api/software_version";
        AboutActivity unchecked = launch(AboutActivity.class);
        ApiUrls.softwareVersionUrl = versionUrl;
        grantStorage(unchecked);
        click(unchecked, R.id.update_relative);
        // With no version fetched, tapping update gives the network-failure toast.
        assertEquals("操作失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        loggedIn("13500000005");
        // With the stub reporting latest version code 1, the test expects the up-to-date toast.
        ApiServer.latestVersionCode = 1;
        AboutActivity activity = launch(AboutActivity.class);
        grantStorage(activity);
        // latestVersionCode is a String field filled in asynchronously from the stub.
        waitUntil(() -> "1".equals(activity.latestVersionCode));
        click(activity, R.id.update_relative);
        assertEquals("当前是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateDownloadsTheApkAndInstallsIt() throws Exception {
        loggedIn("13500000006");
        AboutActivity activity = launch(AboutActivity.class);
        grantStorage(activity);
        // Lets the shadow package manager allow installs so the update path can go on to
        // installing.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Without a change the stub reports version 2, which leads to the update dialog.
        waitUntil(() -> "2".equals(activity.latestVersionCode));
        click(activity, R.id.update_relative);
        confirm();
        Intent[] service = new Intent[1];
        // A lambda cannot assign a local, so a one-element array carries the intent out of the
        // polling; getNextStartedService also consumes it.
        waitUntil(() -> (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        // 20 << 20 is 20 × 1,048,576 = 20,971,520 bytes, the length handed to the service.
        assertEquals(20 << 20, service[0].getIntExtra("download_file_length", 0));
        ServiceController<DownloadApkService> download = Robolectric.buildService(DownloadApkService.class, service[0]).create();
        // Pre-writes 1000 bytes of a partial app.apk before the service runs.
        Files.write(new File(DownloadApkService.getSavePath(), "app.apk").toPath(), new byte[1000]);
        // With ignoreRange set on the stub, the saved file must still come out at exactly
        // 20,971,520 bytes, so the partial bytes must not stay in front of a full response.
        ApiServer.ignoreRange = true;
        // Runs onStartCommand on this thread with flags 0 and start id 1; the install intent is
        // expected when it returns.
        download.startCommand(0, 1);
        Intent install = nextStarted(activity);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(20 << 20, new File(DownloadApkService.getSavePath()).length());
        int sdk = Build.VERSION.SDK_INT;
        // Forces SDK_INT to 25 for the INSTALL broadcast; the finally block restores the real
        // value even if the assertion fails, since the field is shared by every test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            // mFileLength is a long, 20L << 20, equal to the downloaded size.
            activity.sendBroadcast(new Intent("INSTALL").putExtra("file", DownloadApkService.getSavePath()).putExtra("mFileLength", 20L << 20));
            assertEquals("application/vnd.android.package-archive", nextStarted(activity).getType());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // An explicit broadcast to DownloadApkReceiver with action pause; isPaused is polled
        // rather than asserted at once.
        activity.sendBroadcast(new Intent(activity, DownloadApkService.DownloadApkReceiver.class).setAction("pause"));
        waitUntil(DownloadApkService::isPaused);
    }
}
