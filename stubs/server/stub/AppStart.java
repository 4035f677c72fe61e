/*
 * Runs the app for five wall-clock seconds, advancing the main looper by 100 ms per poll and
 * following each started activity, then saves the last one's screen.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.renmetor.myapplication2.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * The start command's runner (stand-in for the Android host): starts the stand-in server, then the
 * launcher activity under Robolectric, does what the system would (the connectivity broadcast,
 * creating each started activity), and saves the screen it reaches as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer.start();
        Activity top = Robolectric.buildActivity(StartActivity.class).setup().get();
        top.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null) {
                // The new activity is set up while the old one stays resumed, unlike Android,
                // which pauses and stops the previous activity when another starts over it.
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            Thread.sleep(20);
        }
        File png = new File("target/start.png");
        save(top, png);
        System.out.println("Top activity: " + top.getClass().getName() + "; screen saved to " + png.getPath());
    }

    /** Draws the activity's window and every window on top of it (dialogs, popups). */
    public static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        for (Object view : (List<?>) views.get(global)) {
            View root = (View) view;
            if (root != decor && root.getWidth() > 0 && root.getParent() != null) {
                canvas.save();
                canvas.drawColor(0x66000000);
                canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
                root.draw(canvas);
                canvas.restore();
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
