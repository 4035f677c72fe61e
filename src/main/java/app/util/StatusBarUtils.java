/*
 * Sets the status bar to a colour scaled toward black.
 */
package app.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    /** Colours the status bar; alpha (0-255) darkens the colour towards black. */
    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Example: alpha 51 gives a factor of 0.8, so red 200 becomes 160. Alpha 0 keeps the
        // colour and 255 gives black, and the result is always opaque.
        float a = 1 - alpha / 255f;
        window.setStatusBarColor(Color.rgb((int) (Color.red(color) * a), (int) (Color.green(color) * a), (int) (Color.blue(color) * a)));
    }
}
