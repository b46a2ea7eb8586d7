/*
 * Saves a volume integer in the shared preferences file named after the package, under a key made
 * of a string-resource prefix followed by the tag, so each tag keeps its own value.
 */
package audio;

import android.content.Context;
import android.content.SharedPreferences;

import gmin.app.reservations.ds.free.R;

/** Keeps a volume per tag in the app's private preferences. */
public class VolumeSaver {

    private final Context context;

    public VolumeSaver(Context context) {
        this.context = context;
    }

    public void saveVolume(int volume, String tag) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so this method does not block on storage.
        prefs.edit().putInt(context.getString(R.string.pref_volume_prefix) + tag, volume).apply();
    }
}
