/*
 * Robolectric tests drive the reservation entry screen on seeded demo data and follow a reminder
 * through the whole path: the choice in its popup, the stored reminder column, the scheduled
 * alarm, the notification, and the permission checks that can stop a save. Every test starts from
 * seed(), which turns the network option on, allows exact alarms and grants the notification
 * permission; individual tests then revoke these to reach other branches. The helpers open the
 * activity through a kept controller and idle the main looper after each click so posted work
 * runs. They read back the newest reservation row, the shadow AlarmManager and the shadow
 * NotificationManager to see what a save produced.
 */
package gmin.app.reservations.ds.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.calc.DatabaseHelper;
import app.calc.DateFormats;
import app.calc.PersonRecord;
import app.calc.SettingsStore;

/** The reminders of the reservation screen on the seeded demo data: choice, storage, alarm, notification, permissions. */
@RunWith(RobolectricTestRunner.class)
public class ReservationRemindersTest {
    private Application app;
    private DatabaseHelper dbh;
    /**
     * Kept after open() so the permission test can pause and resume the same activity and run its
     * resume-time checks again.
     */
    private ActivityController<AddReservationActivity> controller;
    /**
     * One hour in milliseconds; expected trigger times are built from it, e.g. 12 * HOUR - HOUR is
     * one hour before noon.
     */
    private static final long HOUR = 3600_000L;

    @Before
    public void seed() {
        app = RuntimeEnvironment.getApplication();
        new SettingsStore(app).initDatabase("en");
        dbh = new DatabaseHelper(app);
        // With this flag "Y" the second reminder slot is shown; the second test sets it to "N" and
        // checks that the slot is hidden.
        SettingsStore.updateParam(app, app.getString(R.string.sub_settings_netop), "Y");
        // Exact alarms are allowed by default, so saves in the simpler tests are not stopped by
        // the exact-alarm branch of the permission chain.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private static void idle() {
        // Advances the main looper by 100 ms of simulated time, so delayed posts within that
        // window also run before the next assertion.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private AddReservationActivity open(Intent extras) {
        // setClass points the caller's intent at the activity, so callers only supply extras;
        // setup() runs create, start and resume before the looper is idled.
        controller = Robolectric.buildActivity(AddReservationActivity.class, extras.setClass(app, AddReservationActivity.class)).setup();
        idle();
        return controller.get();
    }

    private static Calendar day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        // Each day is set to 00:00:01, so expected trigger times subtract 1000 ms to get back to
        // midnight; e.g. day(20) + 12 * HOUR - HOUR - 1000 is 11:00:00 that day.
        c.set(Calendar.SECOND, 1);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private AddReservationActivity openNew(Calendar day) {
        // The month extra is Calendar's zero-based month, passed as is; the service id 4 is fixed
        // for every new reservation.
        return open(new Intent().putExtra("year", day.get(Calendar.YEAR)).putExtra("month", day.get(Calendar.MONTH))
                .putExtra("day", day.get(Calendar.DAY_OF_MONTH)).putExtra("srvc_id", 4L));
    }

    private static void click(AddReservationActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Clicks the button with this text in the popup last shown. */
    private void pick(String label) {
        // Reads the popup most recently shown by the application, so this must directly follow the
        // click that opened it.
        View content = shadowOf(app).getLatestPopupWindow().getContentView();
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text case-insensitively by containment, so the loop keeps only
        // a Button whose text equals the label exactly.
        content.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found)
            if (v instanceof Button && ((Button) v).getText().toString().equals(label)) {
                v.performClick();
                idle();
                return;
            }
        throw new AssertionError("no " + label + " in the popup");
    }

    private ContentValues newest() {
        // Ordering by _id descending puts the most recently inserted reservation at index 0; an
        // empty table would make get(0) throw.
        return PersonRecord.readRows(app, dbh, R.string.reservations_table, null, null, "_id DESC").get(0).getValues();
    }

    private int reminder(ContentValues row, int slot) {
        // Slot 1 reads reminderId1 and any other slot reads reminderId2; -1 in either column is
        // the value a save writes when no reminder is chosen.
        return row.getAsInteger(app.getString(slot == 1 ? R.string.fld_reminderId1 : R.string.fld_reminderId2));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private String action(Intent started) {
        // A null intent means nothing was started, and yields a null action.
        return started == null ? null : started.getAction();
    }

    // ---- use cases ----

    @Test
    public void reminderOneStartsFromTheSettingIsChosenInItsPopupAndStored() {
        // first_notifier "11" is the option shown as "1 h before"; the label and drawable are
        // asserted before any click, so they come from this setting.
        SettingsStore.updateParam(app, app.getString(R.string.first_notifier), "11");
        AddReservationActivity a = openNew(day(30));
        assertEquals("1 h before", ((TextView) a.findViewById(R.id.lbsts1)).getText().toString());
        assertEquals(R.drawable.reminder_opt_11, shadowOf(((ImageView) a.findViewById(R.id.imgSts1)).getDrawable()).getCreatedFromResId());

        click(a, R.id.sts1_container);
        pick("15 min before");
        assertEquals("15 min before", ((TextView) a.findViewById(R.id.lbsts1)).getText().toString());
        assertEquals(R.drawable.reminder_opt_9, shadowOf(((ImageView) a.findViewById(R.id.imgSts1)).getDrawable()).getCreatedFromResId());
        click(a, R.id.reserv_add);
        assertTrue(a.isFinishing());
        // Picking "15 min before" stores option 9 in slot 1, while slot 2 stays -1 because no
        // second reminder is set.
        assertEquals(9, reminder(newest(), 1));
        assertEquals(-1, reminder(newest(), 2));
    }

    @Test
    public void reminderTwoIsOfferedOnlyWithNetworkFeaturesAndExactAlarms() {
        SettingsStore.updateParam(app, app.getString(R.string.sub_settings_netop), "N");
        // With the network option "N", slot 2 is GONE even though exact alarms are allowed.
        assertEquals(View.GONE, openNew(day(31)).findViewById(R.id.sts2_container).getVisibility());

        SettingsStore.updateParam(app, app.getString(R.string.sub_settings_netop), "Y");
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        AddReservationActivity a = openNew(day(31));
        assertEquals(View.VISIBLE, a.findViewById(R.id.sts2_container).getVisibility());
        click(a, R.id.sts2_container);
        // While exact alarms are refused, a tap on slot 2 opens no popup and starts the
        // exact-alarm settings screen instead.
        assertNull(shadowOf(app).getLatestPopupWindow());
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, action(shadowOf(app).getNextStartedActivity()));

        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        click(a, R.id.sts2_container);
        pick("4 h before");
        assertEquals("4 h before", ((TextView) a.findViewById(R.id.lbsts2)).getText().toString());
        click(a, R.id.reserv_add);
        assertTrue(a.isFinishing());
        // "4 h before" is stored as option 13 in the second reminder column.
        assertEquals(13, reminder(newest(), 2));
    }

    @Test
    public void aSavedReminderRingsAsANotificationAndEditOrDeleteCancelsIt() {
        // the seeded half-day mode: the stay starts at noon of its first day
        SettingsStore.updateParam(app, app.getString(R.string.first_notifier), "11");
        Calendar first = day(20);
        AddReservationActivity a = openNew(first);
        ((TextView) a.findViewById(R.id.toTitle)).setText("Lake view");
        // The guest is chosen by calling the autocomplete's item-click listener with the adapter
        // position of "Clara Miller"; the notification title is later checked against this name.
        android.widget.AutoCompleteTextView guest = a.findViewById(R.id.search_customer_field);
        for (int i = 0; i < guest.getAdapter().getCount(); i++)
            if ("Clara Miller".equals(guest.getAdapter().getItem(i))) guest.getOnItemClickListener().onItemClick(null, null, i, 0);
        idle();
        click(a, R.id.reserv_add);
        long id = newest().getAsLong("_id");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // Option 11 is one hour before a noon start: first + 12h - 1h - 1000 ms, the 1000 ms
        // removing day()'s extra second.
        assertEquals(first.getTimeInMillis() + 12 * HOUR - HOUR - 1000, alarm.getTriggerAtMs());
        assertEquals(1, alarms().getScheduledAlarms().size());

        // the alarm goes off: the reservation is announced
        alarms().fireAlarm(alarm);
        idle();
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("Clara Miller", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification text is the formatted first day, two spaces, then the title typed into
        // toTitle.
        assertEquals(DateFormats.formatDate(app, first) + "  Lake view", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // new dates: the old alarm goes, one at the new start comes
        AddReservationActivity b = open(new Intent().putExtra("appointment_db_id", id));
        // The first-day box starts DatePickerAct for a result; the test builds that activity from
        // the same intent, sets the date, presses OK and passes its result back with
        // receiveResult.
        click(b, R.id.reserv_first_day_box);
        Intent toPicker = shadowOf(b).getNextStartedActivity();
        DatePickerAct picker = Robolectric.buildActivity(DatePickerAct.class, toPicker).setup().get();
        Calendar moved = day(25);
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(moved.get(Calendar.YEAR), moved.get(Calendar.MONTH), moved.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.date_ok).performClick();
        shadowOf(b).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        click(b, R.id.reserv_add);
        assertTrue(b.isFinishing());
        // The count staying at 1 shows that the old alarm was cancelled, not kept next to the new
        // one.
        assertEquals(1, alarms().getScheduledAlarms().size());
        // Same one-hour-before-noon rule on the moved day: moved + 11h - 1000 ms.
        assertEquals(moved.getTimeInMillis() + 11 * HOUR - 1000, alarms().peekNextScheduledAlarm().getTriggerAtMs());

        // deleted: no alarm is left
        AddReservationActivity c = open(new Intent().putExtra("appointment_db_id", id));
        click(c, R.id.delete_btn);
        // The delete only goes through once the OK button of the confirmation dialog is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dia_okbtn).performClick();
        idle();
        assertTrue(c.isFinishing());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void aReminderChangedAloneOnASavedReservationRearmsItsAlarms() {
        // Both reminders are set from the settings, so the first save schedules two alarms.
        SettingsStore.updateParam(app, app.getString(R.string.first_notifier), "6");
        SettingsStore.updateParam(app, app.getString(R.string.second_notifier), "10");
        Calendar first = day(20);
        click(openNew(first), R.id.reserv_add);
        long id = newest().getAsLong("_id");
        assertEquals(2, alarms().getScheduledAlarms().size());

        // reminder 1 removed: only reminder 2's alarm stays
        AddReservationActivity a = open(new Intent().putExtra("appointment_db_id", id));
        click(a, R.id.sts1_container);
        pick("No reminder");
        click(a, R.id.reserv_add);
        assertEquals(-1, reminder(newest(), 1));
        assertEquals(1, alarms().getScheduledAlarms().size());
        // Option 10 triggers half an hour before the noon start: first + 12h - 30 min - 1000 ms.
        assertEquals(first.getTimeInMillis() + 12 * HOUR - HOUR / 2 - 1000, alarms().peekNextScheduledAlarm().getTriggerAtMs());

        // reminder 2 changed: its alarm moves to the new option
        AddReservationActivity b = open(new Intent().putExtra("appointment_db_id", id));
        click(b, R.id.sts2_container);
        pick("5 min before");
        click(b, R.id.reserv_add);
        assertEquals(1, alarms().getScheduledAlarms().size());
        // "5 min before" moves the remaining alarm to first + 12h - 5 min - 1000 ms, still with
        // one alarm scheduled.
        assertEquals(first.getTimeInMillis() + 12 * HOUR - HOUR / 12 - 1000, alarms().peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void thePermissionChainStopsTheSaveAtEachRefusedStepAndLetsAGrantedOneThrough() {
        SettingsStore.updateParam(app, app.getString(R.string.first_notifier), "8");
        // Both the notification permission and exact alarms start refused, so the chain stops at
        // its first step.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        AddReservationActivity a = openNew(day(33));
        // Row count before any save attempt; it is compared again later to prove that the blocked
        // saves wrote nothing.
        int rows = PersonRecord.readRows(app, dbh, R.string.reservations_table, null, null, null).size();

        // exact alarms refused: their settings screen, already on resume, and again at save
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, action(started));
        // The settings intent targets this app through a "package:" data URI.
        assertEquals("package:" + app.getPackageName(), started.getDataString());
        click(a, R.id.reserv_add);
        assertFalse(a.isFinishing());
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, action(shadowOf(a).getNextStartedActivity()));
        // The progress bar vpbar stays GONE after a blocked save.
        assertEquals(View.GONE, a.findViewById(R.id.vpbar).getVisibility());

        // allowed; the notification permission is asked for (request 3894), a refusal opens the app's notification settings
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        click(a, R.id.reserv_add);
        assertFalse(a.isFinishing());
        // With exact alarms allowed, the next step asks for the notification permission with
        // request code 3894; the denial is simulated by calling the result callback directly.
        assertEquals(3894, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(3894, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", action(shadowOf(a).getNextStartedActivity()));

        // granted, but the app's notifications are off
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The permission alone is not enough: notifications turned off for the app send the save
        // back to the app's notification settings.
        shadowOf((NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        click(a, R.id.reserv_add);
        assertFalse(a.isFinishing());
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", action(shadowOf(a).getNextStartedActivity()));

        // on, but the app's background work is restricted: the autostart warning leads to the app's settings
        shadowOf((NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(true);
        shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setBackgroundRestricted(true);
        // The background-restriction check runs on resume, so the test pauses and resumes the
        // activity to bring up the warning dialog.
        controller.pause().resume();
        idle();
        android.app.Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        ((android.app.AlertDialog) warning).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, action(shadowOf(app).getNextStartedActivity()));
        click(a, R.id.reserv_add);
        assertFalse(a.isFinishing());
        // Even after the warning has been followed, the save stays blocked while background work
        // is restricted, and no row has been added.
        assertEquals(rows, PersonRecord.readRows(app, dbh, R.string.reservations_table, null, null, null).size());

        // the whole chain granted: saved, with its alarm
        shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setBackgroundRestricted(false);
        click(a, R.id.reserv_add);
        assertTrue(a.isFinishing());
        // Once every step passes, option 8 is stored in slot 1 and an alarm is scheduled.
        assertEquals(8, reminder(newest(), 1));
        assertNotNull(alarms().peekNextScheduledAlarm());
    }
}
