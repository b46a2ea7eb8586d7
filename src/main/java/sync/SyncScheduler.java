package sync;

import android.content.Context;

import app.calc.DatabaseHelper;

/**
 * Arms (action 1, after a reservation is written) or cancels (action 2, before it is rewritten or
 * deleted) the reservation's reminders. Reminders are not delivered yet, so there is nothing to
 * arm or cancel.
 */
public abstract class SyncScheduler {
    public static void schedule(long reservationId, int action, Context context, DatabaseHelper dbh) {
    }
}
