/*
 * Robolectric tests for the launch screen's routing: each test primes login, consent or network
 * state, starts StartActivity and checks which activity it starts next. startOnline sends a
 * connectivity-change broadcast right after launch, which the tests use to trigger the start-up
 * flow. Whether the network counts as connected comes from the shadow ConnectivityManager, so the
 * offline test goes through startOnline too. State lives in MyApplication statics and
 * BleBroadcastUtils string preferences.
 */
package com.renmetor.myapplication2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.renmetor.myapplication2.AppTest;
import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.appliction.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import app.util.BleBroadcastUtils;

public class StartActivityTest extends AppTest {

    /**
     * Only sends the broadcast; the network's state is whatever the shadow ConnectivityManager
     * holds.
     */
    public StartActivity startOnline() {
        StartActivity activity = launch(StartActivity.class);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return activity;
    }

    @Test
    public void offlineShowsDialogAndGoesToLogin() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a disconnected Wi-Fi network as active before launch, so the broadcast from
        // startOnline finds no connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        StartActivity activity = startOnline();
        // The dialog appears asynchronously, so it is polled before its button is clicked.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginTypeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Going to login clears the token to an empty string.
        assertEquals("", MyApplication.token);
    }

    @Test
    public void firstLaunchAsksConsentAndAgreeOpensLogin() {
        StartActivity activity = startOnline();
        // With no Privacy preference the consent popup appears; popupWindow is created later, so
        // null is checked before isShowing.
        waitUntil(() -> activity.popupWindow != null && activity.popupWindow.isShowing());
        TextView text = activity.popupView.findViewById(R.id.connect);
        assertTrue(text.getText().toString().contains("《隐私政策》"));
        ((Button) activity.popupView.findViewById(R.id.agree)).performClick();
        assertEquals(LoginTypeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Agreeing stores Privacy as the string 1, the same value repeatedConnectivityLogsInOnce
        // seeds to skip the popup.
        assertEquals("1", BleBroadcastUtils.getStringPref(activity, "Privacy"));
    }

    @Test
    public void repeatedConnectivityLogsInOnce() {
        BleBroadcastUtils.putStringPref(RuntimeEnvironment.getApplication(), "Privacy", "1");
        StartActivity activity = startOnline();
        // A second connectivity broadcast must not start a second screen: one start is recorded
        // and the next lookup returns null.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(LoginTypeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // Launches another instance and runs its pending main-looper tasks before tearing it down.
        StartActivity closed = startOnline();
        shadowOf(Looper.getMainLooper()).idle();
        // Tears down the most recently launched controller; idling 2 seconds of fake time
        // afterwards shows that nothing delayed navigates from the destroyed activity.
        started.remove(started.size() - 1).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(null, shadowOf(closed).getNextStartedActivity());
    }

    @Test
    public void savedLoginIsRenewed() {
        // The first element of the returned array serves as the saved token.
        String[] login = loggedIn("13800000001");
        MyApplication.token = login[0];
        StartActivity activity = startOnline();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Renewal replaces the session, so MyApplication.sessionId must differ from the one
        // loggedIn created.
        assertTrue(!login[1].equals(MyApplication.sessionId));
    }

    @Test
    public void expiredSessionGoesToLogin() {
        // A token and sessionId the stub does not accept; the start flow must clear the token and
        // route to login.
        MyApplication.token = "999";
        MyApplication.sessionId = "expired";
        StartActivity activity = startOnline();
        assertEquals(LoginTypeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("", MyApplication.token);
    }
}
