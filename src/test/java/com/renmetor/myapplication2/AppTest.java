/*
 * Base for the Robolectric tests. It starts ApiServer once per class, resets the server and app
 * statics before each test, and binds a real BleService so screens find it. Every screen launched
 * through launch is recorded and torn down after the test. waitUntil keeps pumping the main looper
 * while server replies arrive on other threads, and nextStarted, waitForToast and loggedIn build
 * on it or on the same statics.
 */
package com.renmetor.myapplication2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ble.ble.BleService;
import com.renmetor.myapplication2.appliction.MyApplication;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.BleBroadcastUtils;
import stub.ApiServer;

/** Shared set-up: the stand-in server, a clean app state, and waiting for the server's replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once per class; each test gets a clean server from ApiServer.reset in
        // cleanState.
        ApiServer.start();
    }

    @Before
    public void cleanState() {
        // The host creates the manifest's providers and the BLE service that MainActivity binds.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.renmetor.myapplication2.com.squareup.picasso");
        // setupService creates the service, and registering its binder makes any bindService for
        // BleService in the app receive this instance.
        BleService service = Robolectric.setupService(BleService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BleService.class), service.onBind(null));
        ApiServer.reset();
        // Static fields survive from one test to the next in the same process, so they are cleared
        // by hand; subclasses clear their own extra statics in their own @Before, which JUnit runs
        // after this one.
        MyApplication.imei = "";
        MyApplication.role = "";
        BleBroadcastUtils.isSending = false;
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        // Each pass idles the main looper for 100 ms of looper time and then checks; the 8000 ms
        // deadline is wall-clock time, so a condition that never holds fails with "timed out"
        // after about 8 s.
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The short sleep gives server threads time to post their replies before the next
                // idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void waitForToast(String text) {
        // Only the newest toast is compared, and a null toast text simply fails the check until
        // the deadline.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup moves the activity through create, start and resume, so its onCreate work,
        // including server requests, has begun when this returns. Each controller is recorded in
        // the static started list, which destroyScreens empties after every test.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The screens a test started; the host destroys them after it, which stops their timers. */
    public static final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroyScreens() {
        // Screens are closed newest first; one that throws while closing is skipped so the rest
        // still close.
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // A screen that is already finished or gone.
            }
        }
        started.clear();
    }

    /** Waits for the activity to start another screen and returns its Intent. */
    public static Intent nextStarted(Activity activity) {
        // A one-element array lets the lambda keep the intent it found; getNextStartedActivity
        // consumes each intent, so successive calls return successive started screens.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Idles only once without waiting for the server, so just the work already posted on the
        // main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs a user in on the server and in the app, as the code login leaves it. */
    public static String[] loggedIn(String phone) {
        // The login array holds memberId at 0 and sessionId at 1; both go into the static fields
        // and into preferences, and the array is returned so tests can bind cars to this member.
        String[] login = ApiServer.login(phone);
        MyApplication.memberId = login[0];
        MyApplication.sessionId = login[1];
        BleBroadcastUtils.putStringPref(RuntimeEnvironment.getApplication(), "memberId", login[0]);
        BleBroadcastUtils.putStringPref(RuntimeEnvironment.getApplication(), "sessionId", login[1]);
        return login;
    }
}
