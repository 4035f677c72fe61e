/*
 * Wraps the platform DatePickerDialog. show opens it on today's date, and when the user confirms,
 * the chosen day is passed to the listener as a Date. type is stored, but show behaves the same
 * whatever its value.
 */
package picker;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;

/** A year-month-day picker dialog that reports the chosen day. */
public class DatePicker {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface DateSelectListener {
        void onDateSelected(Date date);
    }

    public final Activity activity;
    public final Type type;
    public DateSelectListener listener;

    public DatePicker(Activity activity, Type type) {
        this.activity = activity;
        this.type = type;
    }

    public void setOnDateSelectListener(DateSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        Calendar today = Calendar.getInstance();
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
                // Starts from the current moment, so the Date keeps the time of day of the
                // confirmation. The month is zero-based in both the dialog and Calendar, so it
                // passes straight through.
                Calendar chosen = Calendar.getInstance();
                chosen.set(year, month, dayOfMonth);
                if (listener != null) {
                    listener.onDateSelected(chosen.getTime());
                }
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }
}
