package gmin.app.reservations.ds.free.tdl;

import android.app.Activity;

import java.util.Calendar;

import app.calc.DateFormats;

/** The to-do list; only the period text its report needs is here yet. */
public class ToDoTasksActivity extends Activity {

    /** "Today" for 0 or less, otherwise "Today ... " and the date tillDay days ahead. */
    public static String getPeriodText(int tillDay, Activity act) {
        String text = act.getString(2131690412);
        if (tillDay <= 0) return text;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, tillDay);
        return text + " ... " + DateFormats.formatDate(act, c);
    }
}
