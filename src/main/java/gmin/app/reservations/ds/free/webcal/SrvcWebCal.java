package gmin.app.reservations.ds.free.webcal;

import android.content.Context;
import android.content.SharedPreferences;

import gmin.app.reservations.ds.free.R;

/** The sync setting and the time of each channel's last local change, in the app's private preferences. */
public abstract class SrvcWebCal {

    /** The sync setting; off until it is set. */
    public static boolean isSyncEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(context.getString(R.string.pref_sync_enabled), false);
    }

    /** Records now as the time the channel ("GDC" or "GDG") last changed. */
    public static void markChanged(Context context, String channel) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        prefs.edit().putLong(context.getString(R.string.pref_sync_changed_prefix) + channel, System.currentTimeMillis()).commit();
    }
}
