package formatting;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Locale;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Formats times of day following the device's 12/24-hour setting.
 */
public class TimeFormatter {

    /**
     * Full gives hours and minutes ("3:00 AM" or "3:00"); otherwise only the hour.
     */
    public static String formatTime(Context context, LocalTime time, boolean full) {
        boolean is24 = DateFormat.is24HourFormat(context);
        String pattern = full ? (is24 ? "H:mm" : "h:mm a") : (is24 ? "H" : "h");
        return DateTimeFormat.forPattern(pattern).withLocale(Locale.getDefault()).print(time);
    }
}
