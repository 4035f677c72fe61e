/*
 * Drives a countdown on a button. The caller has to call start(), and the ticks arrive on the
 * thread that created the timer.
 */
package app.util;

import android.os.CountDownTimer;
import android.widget.Button;

/** Counts down on the get-code button and keeps it disabled until the time is up. */
public class VerifyCodeTimer extends CountDownTimer {

    public Button button;

    public VerifyCodeTimer(long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Shows whole seconds by integer division: 59,800 ms remaining shows 59.
        button.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText("获取验证码");
    }
}
