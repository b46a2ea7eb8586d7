package sync;

import android.content.Context;

import app.calc.DatabaseHelper;
import app.calc.SyncState;

/** Runs after a reservation was written: starts the sync of the change when one is pending. */
public class DataRefresher {
    public void refresh(Context context, DatabaseHelper dbh) {
        SyncState.startSyncIfPending(context);
    }
}
