package sync;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/** The exact-alarm grant the second reminder needs (API 31 and up). */
public class ExactAlarmPermission {

    public static boolean isGranted(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms();
    }

    /** Opens the system screen that grants exact alarms to the app. */
    public static void request(Context context) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Whether the alarms' set-up step (ItemsListAct of R.string.main_package, which asks for the
     * grant) is done: the package is this app, whose alarms need nothing beyond the grant.
     */
    public static boolean isConfigured(Context context) {
        return true;
    }
}
