/*
 * Keeps one static ProgressDialog that showLoading replaces and dismissLoading closes.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.Context;

/** One modal loading dialog at a time. */
public class LoadingManager {

    public static ProgressDialog dialog;

    public static void showLoading(String message, Context context) {
        // Closes any earlier dialog first, so two never stack.
        dismissLoading();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Back can't close it; only dismissLoading does.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismissLoading() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
