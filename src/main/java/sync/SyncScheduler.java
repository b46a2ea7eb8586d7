package sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import app.calc.AppointmentRepository;
import app.calc.DatabaseHelper;
import app.calc.ReminderOptions;
import app.calc.SettingsStore;
import gmin.app.reservations.ds.free.R;

import java.util.Calendar;

/**
 * Arms (action 1, after a reservation is written) or cancels (action 2, before it is rewritten or
 * deleted) the reservation's two reminders: one exact alarm each, at
 * ReminderOptions.reminderTimeMillis of the stay's start, which ReminderReceiver announces. A
 * reminder whose time has passed is not armed.
 */
public abstract class SyncScheduler {
    public static void schedule(long reservationId, int action, Context context, DatabaseHelper dbh) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ContentValues row = action == 1 ? AppointmentRepository.getReservation(reservationId, context, dbh) : null;
        for (int slot = 1; slot <= 2; slot++) {
            Intent intent = new Intent(context, ReminderReceiver.class)
                    .putExtra(ReminderReceiver.EXTRA_ID, reservationId).putExtra(ReminderReceiver.EXTRA_SLOT, slot);
            int code = (int) (reservationId * 2 + slot - 1);
            if (action == 2) {
                PendingIntent armed = PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
                if (armed != null) {
                    alarms.cancel(armed);
                    armed.cancel();
                }
            } else if (action == 1 && row != null) {
                Integer option = row.getAsInteger(context.getString(slot == 1 ? R.string.fld_reminderId1 : R.string.fld_reminderId2));
                long at = ReminderOptions.reminderTimeMillis(option == null ? -1 : option, stayStart(context, row));
                if (at > System.currentTimeMillis())
                    alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at,
                            PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }
    }

    /** The stay starts at 00:00:01 on its first day, at 12:00:01 in the half-day mode (the date_mode setting). */
    static long stayStart(Context context, ContentValues row) {
        Calendar start = Calendar.getInstance();
        start.set(row.getAsInteger(context.getString(R.string.fld_year)), row.getAsInteger(context.getString(R.string.fld_month)),
                row.getAsInteger(context.getString(R.string.fld_day)), 0, 0, 1);
        start.set(Calendar.MILLISECOND, 0);
        boolean entireDay = false;
        try {
            entireDay = Integer.parseInt(SettingsStore.getParamValue(context, context.getString(R.string.date_mode)))
                    == context.getResources().getInteger(R.integer.preffered_date_d1_m2);
        } catch (Exception e) {
            // half-day mode
        }
        if (!entireDay) start.add(Calendar.HOUR_OF_DAY, 12);
        return start.getTimeInMillis();
    }
}
