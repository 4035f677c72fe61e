/*
 * Turns server time strings into a minute count or calendar fields, giving zeros for unreadable
 * input instead of throwing.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Times as the server sends them: "yyyy-MM-dd HH:mm:ss". */
public class DateUtils {

    /**
     * A fresh formatter on every call, since SimpleDateFormat keeps parse state and is not
     * thread-safe.
     */
    public static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    }

    /** Whole minutes from start to end, 0 when either cannot be read. */
    public static long minutesBetween(String start, String end) {
        try {
            // Truncates toward zero: 10:00:00 to 10:02:59 is 179,000 ms, which gives 2. An end
            // before the start gives a negative count.
            return (format().parse(end).getTime() - format().parse(start).getTime()) / 60000;
        } catch (ParseException e) {
            return 0;
        }
    }

    /** {year, month (1-12), day, hour, minute, second}. */
    public static int[] toDateFields(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format().parse(time));
        } catch (ParseException e) {
            return new int[6];
        }
        // Calendar months count from 0, hence the +1.
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)};
    }
}
