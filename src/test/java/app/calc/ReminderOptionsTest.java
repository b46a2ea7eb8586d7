/*
 * Checks ReminderOptions' option numbers from three sides. reminderTimeMillis turns an option and
 * a stay start into a fire time. The scheduler arms an alarm for a stored reservation at that
 * time. Each button of the two reminder popup layouts maps to a distinct option, label and icon.
 * The middle test runs through SettingsStore's date mode, ItemLoader.insert and
 * SyncScheduler.schedule and reads the alarms Robolectric records, so the date mode must be
 * written before the row is scheduled.
 */
package app.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

import common.ItemLoader;
import gmin.app.reservations.ds.free.R;
import sync.SyncScheduler;

/** The reminder options: fire times, the stay start they count from, and the popup buttons' option numbers. */
@RunWith(RobolectricTestRunner.class)
public class ReminderOptionsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Builds a local-time instant with milliseconds zeroed and a zero-based month, as the Calendar
     * constants are, so it compares exactly with the computed times.
     */
    private static long at(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, hour, minute, second);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void eachOptionFiresAtItsHourOrOffsetAcrossTheMonthStart() {
        // a stay from 1 March 2024 (leap year) at 12:00:01
        long noon = at(2024, Calendar.MARCH, 1, 12, 0, 1);
        // Options 1 to 3 fire on the stay's own day at 7, 8 and 11 o'clock, whatever the start's
        // seconds.
        int[] sameDayHours = {7, 8, 11};
        for (int i = 1; i <= 3; i++)
            assertEquals(at(2024, Calendar.MARCH, 1, sameDayHours[i - 1], 0, 0), ReminderOptions.reminderTimeMillis(i, noon));
        // Options 4 to 7 fire the day before at 8, 11, 16 and 19; the day before 1 March 2024 is
        // 29 February, so the month start in a leap year is covered.
        int[] dayBeforeHours = {8, 11, 16, 19};
        for (int i = 4; i <= 7; i++)
            assertEquals(at(2024, Calendar.FEBRUARY, 29, dayBeforeHours[i - 4], 0, 0), ReminderOptions.reminderTimeMillis(i, noon));
        // Options 8 to 13 subtract 5 to 240 minutes from the start with the stray second dropped,
        // so option 11 on 12:00:01 gives 11:00:00.
        int[] minutesBefore = {5, 15, 30, 60, 120, 240};
        for (int i = 8; i <= 13; i++)
            assertEquals(at(2024, Calendar.MARCH, 1, 12, 0, 0) - minutesBefore[i - 8] * 60_000L, ReminderOptions.reminderTimeMillis(i, noon));
        // none, and numbers of no option
        assertEquals(-1, ReminderOptions.reminderTimeMillis(-1, noon));
        // Option 0 and the out-of-range 14 both yield the start itself without its seconds, while
        // -1 (none) yields -1.
        assertEquals(at(2024, Calendar.MARCH, 1, 12, 0, 0), ReminderOptions.reminderTimeMillis(0, noon));
        assertEquals(at(2024, Calendar.MARCH, 1, 12, 0, 0), ReminderOptions.reminderTimeMillis(14, noon));
        // from midnight, the hours before reach into the previous day
        assertEquals(at(2024, Calendar.FEBRUARY, 29, 20, 0, 0), ReminderOptions.reminderTimeMillis(13, at(2024, Calendar.MARCH, 1, 0, 0, 1)));
    }

    /**
     * Stores a two-day reservation on the given day with reminder option reminder1 under the given
     * date mode, then schedules it. Returns the trigger time of the added alarm, or -1 if the
     * alarm count did not grow. Calling schedule with 2 must remove the alarm again, so each call
     * starts from the same count.
     */
    private long armed(int reminder1, Calendar day, String dateMode) {
        SettingsStore.updateParam(ctx, ctx.getString(R.string.date_mode), dateMode);
        ContentValues cv = new ContentValues();
        cv.put(ctx.getString(R.string.fld_year), day.get(Calendar.YEAR));
        cv.put(ctx.getString(R.string.fld_month), day.get(Calendar.MONTH));
        cv.put(ctx.getString(R.string.fld_day), day.get(Calendar.DAY_OF_MONTH));
        cv.put(ctx.getString(R.string.fld_days), 2);
        cv.put(ctx.getString(R.string.fld_reminderId1), reminder1);
        DatabaseHelper dbh = new DatabaseHelper(ctx);
        long id = ItemLoader.insert(cv, ctx, dbh);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        int before = alarms.getScheduledAlarms().size();
        SyncScheduler.schedule(id, 1, ctx, dbh);
        if (alarms.getScheduledAlarms().size() == before) return -1;
        ShadowAlarmManager.ScheduledAlarm last = null;
        // The newly armed alarm is taken as the last element of the scheduled list.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) last = a;
        SyncScheduler.schedule(id, 2, ctx, dbh);
        assertEquals(before, alarms.getScheduledAlarms().size());
        return last.getTriggerAtMs();
    }

    @Test
    public void theStayStartsAtNoonInHalfDayModeAndAtMidnightInEntireDayModeAndAPastReminderIsNotArmed() {
        // Seeds the settings store in English before updateParam overwrites the date mode.
        new SettingsStore(ctx).initDatabase("en");
        // With exact alarms allowed, a missing alarm below can only come from the option or the
        // date.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        String entireDay = "" + ctx.getResources().getInteger(R.integer.preffered_date_d1_m2);
        String halfDay = "" + ctx.getResources().getInteger(R.integer.reservation_mode_half_day);
        Calendar day = Calendar.getInstance();
        // Ten days ahead keeps every reminder in the future.
        day.add(Calendar.DAY_OF_MONTH, 10);
        int y = day.get(Calendar.YEAR), m = day.get(Calendar.MONTH), d = day.get(Calendar.DAY_OF_MONTH);
        // Option 11 is one hour before the stay start: noon in half-day mode gives 11:00, midnight
        // in entire-day mode gives 23:00 the day before.
        assertEquals(at(y, m, d, 11, 0, 0), armed(11, day, halfDay));
        assertEquals(at(y, m, d, 0, 0, 0) - 3600_000L, armed(11, day, entireDay));
        assertEquals(at(y, m, d, 7, 0, 0), armed(1, day, entireDay));
        // Option -1 arms nothing, and neither does a stay two days in the past, although its
        // reservation is stored.
        assertEquals(-1, armed(-1, day, halfDay));
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_MONTH, -2);
        assertEquals(-1, armed(11, past, halfDay));
    }

    /**
     * Collects every Button in the tree depth-first, leaving out the remove button, which is
     * checked on its own at the end.
     */
    private static void buttons(View v, ArrayList<Button> out) {
        if (v instanceof Button && v.getId() != R.id.reminder_remove_button) out.add((Button) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) buttons(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void everyButtonOfBothPopupsPostsItsOwnOptionWithItsOwnLabelAndIcon() {
        for (int layout : new int[]{R.layout.item_text_light, 2131493016}) {
            ArrayList<Button> found = new ArrayList<>();
            buttons(LayoutInflater.from(ctx).inflate(layout, null), found);
            HashSet<Integer> options = new HashSet<>();
            HashSet<String> labels = new HashSet<>();
            HashSet<Integer> icons = new HashSet<>();
            for (Button b : found) {
                int option = ReminderOptions.reminderIndexFromId(ctx, b.getId());
                options.add(option);
                labels.add(ReminderOptions.reminderLabel(ctx, option));
                icons.add(ReminderOptions.getIcon(ctx, option));
            }
            // Each layout holds 14 option buttons with 14 distinct options, among them -1, 1 and
            // 13, and 14 distinct labels and icons, so no two buttons share any of them.
            assertEquals(14, found.size());
            assertEquals(14, options.size());
            assertTrue(options.contains(-1) && options.contains(1) && options.contains(13));
            assertEquals(14, labels.size());
            assertEquals(14, icons.size());
        }
        assertEquals(-1, ReminderOptions.reminderIndexFromId(ctx, R.id.reminder_remove_button));
    }
}
