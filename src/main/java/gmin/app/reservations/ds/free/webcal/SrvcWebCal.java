package gmin.app.reservations.ds.free.webcal;

import android.content.Context;

/**
 * The web calendar / cloud sync of the reservations. No account can be connected in this build,
 * so sync is off; a change is only noted per channel ("GDC", "GDG").
 */
public abstract class SrvcWebCal {

    public static boolean isSyncEnabled(Context context) {
        return false;
    }

    public static void markChanged(Context context, String channel) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean(channel + "_changed", true).apply();
    }
}
