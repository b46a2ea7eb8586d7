/*
 * Fired by a reminder alarm, it reads the reservation named in the intent and joins its guests'
 * display names. It computes the stay's start with SyncScheduler.stayStart and posts a
 * high-importance notification. If the row is missing, the method returns without showing
 * anything. The database helper is closed once the names are read, before the notification is
 * built.
 */
package sync;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.calc.AppointmentRepository;
import app.calc.DatabaseHelper;
import app.calc.DateFormats;
import app.calc.GuestStore;
import gmin.app.reservations.ds.free.R;

import java.util.Calendar;

/**
 * Announces a reservation when the alarm SyncScheduler armed for one of its reminders goes off: a
 * notification with its guests, first day and title, read from the database.
 */
public class ReminderReceiver extends BroadcastReceiver {
    /**
     * SyncScheduler puts these extras on the intents it arms, so both classes must use the same
     * keys.
     */
    static final String EXTRA_ID = "appointment_db_id";
    static final String EXTRA_SLOT = "slot";
    static final String CHANNEL = "reservation_reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The id is -1 when the extra is absent.
        long id = intent.getLongExtra(EXTRA_ID, -1);
        DatabaseHelper dbh = new DatabaseHelper(context);
        ContentValues row = AppointmentRepository.getReservation(id, context, dbh);
        // The helper is closed on this early return too, since nothing else closes it.
        if (row == null) {
            dbh.close();
            return;
        }
        StringBuilder guests = new StringBuilder();
        // Empty names are skipped, and the comma goes only between names: display names A, empty
        // and B give "A, B".
        for (long guest : AppointmentRepository.parseIds(row.getAsString(context.getString(R.string.fld_app_users)))) {
            String name = GuestStore.getDisplayName(context, dbh, guest, 2);
            if (!name.isEmpty()) guests.append(guests.length() == 0 ? "" : ", ").append(name);
        }
        dbh.close();
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(SyncScheduler.stayStart(context, row));
        String title = row.getAsString(context.getString(R.string.fld_app_name));

        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // The channel is created on each broadcast so that the notification always has one.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_HIGH)
                .setName(context.getString(R.string.reminder_channel_name)).build());
        // The notification id is the same formula as SyncScheduler's request code, id*2 + slot -
        // 1, so a reservation's two reminders do not replace each other: reservation 5 gives 10
        // for slot 1 and 11 for slot 2. A missing slot counts as 1. The title is the guest list,
        // or the reservation title when there are no guests. The text adds the title after the
        // date only when the title is non-empty.
        manager.notify((int) (id * 2 + intent.getIntExtra(EXTRA_SLOT, 1) - 1), new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_reminder)
                .setContentTitle(guests.length() > 0 ? guests.toString() : title)
                .setContentText(DateFormats.formatDate(context, start) + (title == null || title.isEmpty() ? "" : "  " + title))
                .setAutoCancel(true)
                .build());
    }
}
