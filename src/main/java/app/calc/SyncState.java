/*
 * Tracks two separately synced data sets, Gdc and Gdg, each with a remote modification time and
 * the local time last applied, stored in the app's private preferences. A set is pending when its
 * remote time is greater than its local time. A missing key reads as -1, so a pair where neither
 * time is set is not pending. startSyncIfPending starts the monitor service in the foreground only
 * when the device is connected, sync is enabled and at least one set is pending.
 */
package app.calc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import gmin.app.reservations.ds.free.ConnMonitorSrvc;
import gmin.app.reservations.ds.free.R;
import gmin.app.reservations.ds.free.webcal.SrvcWebCal;

public class SyncState {

    /**
     * The Gdg getters read the keys whose names contain GFuture; the Gdc getters read the keys
     * whose names contain GSync.
     */
    private static long getGdgRemoteTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getLong(context.getString(R.string.GoogleDriveRemoteModifiedTimeInGFutureMs), -1);
    }

    private static long getGdcRemoteTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getLong(context.getString(R.string.GoogleDriveRemoteModifiedTimeInGSyncMs), -1);
    }

    private static long getGdcLocalTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getLong(context.getString(R.string.GoogleDriveCurrentModifiedTimeInGSyncMs), -1);
    }

    private static long getGdgLocalTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getLong(context.getString(R.string.GoogleDriveCurrentModifiedTimeInGFutureMs), -1);
    }

    public static boolean hasPendingGdc(Context context) {
        // Example: remote 2000 and local 1500 is pending. A remote time with no local time (-1) is
        // also pending, and equal times are not.
        return getGdcRemoteTime(context) > getGdcLocalTime(context);
    }

    public static boolean hasPendingGdg(Context context) {
        return getGdgRemoteTime(context) > getGdgLocalTime(context);
    }

    public static void startSyncIfPending(Context context) {
        if (!NetworkUtils.isConnected(context)) {
            return;
        }
        if (!SrvcWebCal.isSyncEnabled(context)) {
            return;
        }
        if (!hasPendingGdc(context) && !hasPendingGdg(context)) {
            return;
        }

        // The service receives this action string and the boolean extra "db". ContextCompat picks
        // the foreground start path on platform levels that require it.
        Intent intentService = new Intent(context, ConnMonitorSrvc.class);
        intentService.setAction("ConnMonitorSrvc:start");
        intentService.putExtra("db", true);
        ContextCompat.startForegroundService(context, intentService);
    }

    /**
     * flag 1 stores the Gdc remote time and flag 2 the Gdg one, and each also marks that set
     * changed through SrvcWebCal. Any other flag commits an empty edit.
     */
    public void saveRemoteTime(Context context, long timeInMs, int flag) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        if (flag == 1) {
            SrvcWebCal.markChanged(context, "GDC");
            edit.putLong(context.getString(R.string.GoogleDriveRemoteModifiedTimeInGSyncMs), timeInMs);
        } else if (flag == 2) {
            SrvcWebCal.markChanged(context, "GDG");
            edit.putLong(context.getString(R.string.GoogleDriveRemoteModifiedTimeInGFutureMs), timeInMs);
        }
        // commit writes synchronously, so an immediate hasPending check sees the new value.
        edit.commit();
    }

    /**
     * Storing a local time equal to the remote one clears the pending state for Gdc;
     * saveGdgLocalTime does the same for Gdg.
     */
    public void saveGdcLocalTime(Context context, long timeInMs) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putLong(context.getString(R.string.GoogleDriveCurrentModifiedTimeInGSyncMs), timeInMs);
        edit.commit();
    }

    public void saveGdgLocalTime(Context context, long timeInMs) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putLong(context.getString(R.string.GoogleDriveCurrentModifiedTimeInGFutureMs), timeInMs);
        edit.commit();
    }
}
