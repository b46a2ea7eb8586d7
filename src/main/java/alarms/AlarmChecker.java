package alarms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Whether the app may start by itself to deliver its alarms (autostart). */
public class AlarmChecker {

    /** Android itself sets no autostart limit. */
    public boolean isAllowed(Context context) {
        return true;
    }

    /** Opens the app's settings, where a device's autostart switch is found. */
    public void requestPermission(Context context) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
