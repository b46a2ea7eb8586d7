package alarms;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/** Whether the app may start by itself to deliver its alarms (autostart). */
public class AlarmChecker {

    /** False when the user has restricted the app's background work (API 28 and up): its alarms would not start it. */
    public boolean isAllowed(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                || !((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isBackgroundRestricted();
    }

    /** Opens the app's settings, where its background restriction (a device's autostart switch) is lifted. */
    public void requestPermission(Context context) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
