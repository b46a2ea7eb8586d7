package app.calc;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;

/**
 * Runtime permissions by group. 1: Bluetooth send (BLUETOOTH_CONNECT, API 31+). 4: Bluetooth scan
 * and connect (BLUETOOTH_SCAN and BLUETOOTH_CONNECT on API 31+) plus ACCESS_FINE_LOCATION. 5:
 * READ_CONTACTS. 6: POST_NOTIFICATIONS (API 33+). The request code is the group number, except
 * group 6, whose result AddReservationActivity expects under 3894. The result reaches the
 * activity's onRequestPermissionsResult, which passes it to handlePermissionResult.
 */
abstract public class PermissionChecker {

    static final int NOTIFICATIONS_REQUEST = 3894;

    private static String[] groupPermissions(int group) {
        ArrayList<String> list = new ArrayList<>();
        switch (group) {
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) list.add(Manifest.permission.BLUETOOTH_CONNECT);
                break;
            case 4:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    list.add(Manifest.permission.BLUETOOTH_SCAN);
                    list.add(Manifest.permission.BLUETOOTH_CONNECT);
                }
                list.add(Manifest.permission.ACCESS_FINE_LOCATION);
                break;
            case 5:
                list.add(Manifest.permission.READ_CONTACTS);
                break;
            case 6:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) list.add(Manifest.permission.POST_NOTIFICATIONS);
                break;
        }
        return list.toArray(new String[0]);
    }

    /**
     * Requests the permissions of the group that are not granted yet. True when a request was
     * issued (the caller stops and waits for the result); false when all are granted or the API
     * level has nothing to ask. The handler is not used.
     */
    public static boolean requestPermission(Activity activity, Handler handler, int group) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : groupPermissions(group)) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (missing.isEmpty()) return false;
        activity.requestPermissions(missing.toArray(new String[0]),
                group == 6 ? NOTIFICATIONS_REQUEST : group);
        return true;
    }

    /**
     * 0 when every requested permission was granted; otherwise the number of denied ones, or -1
     * when the request was cancelled (no results).
     */
    public static int handlePermissionResult(Activity activity, Handler handler, int requestCode,
                                             String[] permissions, int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) return -1;
        int denied = 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) denied++;
        }
        return denied;
    }
}
