package app.calc;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;

/** Date and time texts. */
public abstract class DateFormats {

    /** Time of day in the device's 12/24-hour format. */
    public static String formatTime(Context context, int hourOfDay, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        return DateFormat.getTimeFormat(context).format(c.getTime());
    }

    /** A stored time given as minutes after midnight; -1, a time never set, gives an empty text. */
    public static String formatTime(Context context, int minutesOfDay) {
        return minutesOfDay == -1 ? "" : formatTime(context, minutesOfDay / 60, minutesOfDay % 60);
    }

    /** e.g. "22 Feb 2021". */
    public static String formatDate(Context context, Calendar calendar) {
        return String.format(Locale.getDefault(), "%te %tb %tY", calendar, calendar, calendar);
    }

    /** Two-letter weekday, e.g. "Mo". */
    public static String formatDay(Context context, Calendar calendar) {
        String day = String.format(Locale.getDefault(), "%ta", calendar);
        if (day.length() < 2) return day.toUpperCase();
        return day.substring(0, 1).toUpperCase() + day.substring(1, 2).toLowerCase();
    }

    /** e.g. "1 night", "3 nights". */
    public static String formatDayCount(Context context, int days) {
        return days + " " + context.getString(days == 1 ? 2131690520 : 2131690521);
    }

}
