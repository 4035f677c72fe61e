/*
 * Shows upgrade progress in a themed dialog whose layout holds a ProgressView and a text line,
 * both updated together through setProgress.
 */
package upgrade;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.view.ProgressView;

/** The firmware upgrade's progress: a pie and "current/total". */
public class ProgressDialog extends Dialog {

    public final ProgressView progressView;
    public final TextView progressText;

    public ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_progress);
        progressView = findViewById(R.id.progress_view);
        progressText = findViewById(R.id.progress_text);
    }

    /**
     * This method takes total before current, but ProgressView.setProgress takes current before
     * total, so the two calls must keep this mapping when either changes.
     */
    public void setProgress(int total, int current) {
        progressView.setProgress(current, total);
        progressText.setText("正在升级 " + current + "/" + total);
    }
}
