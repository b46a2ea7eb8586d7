/*
 * Locks an activity to the screen orientation it currently shows, or releases that lock.
 * applyRotationOrientation reads the current configuration orientation and the display rotation,
 * then requests the matching fixed orientation. resetOrientation hands the choice back to the
 * system. Any exception in either method is swallowed, so both are best-effort and report nothing.
 */
package app.calc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

abstract public class OrientationHelper {

    public static void applyRotationOrientation(Activity context)
    {
        try {

            final WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            final Configuration configuration = context.getResources().getConfiguration();
            final int rotation = windowManager.getDefaultDisplay().getRotation();

            // A landscape configuration at rotation 0 or 180, or a portrait one at 90 or 270,
            // means the display's natural orientation is landscape, so each rotation maps to a
            // different fixed orientation than on a portrait-natural display.
            boolean fixOrientation = (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                    && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
                    || configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                    && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270));
            if (fixOrientation) {
                // On a landscape-natural display, rotation 0 stays landscape and rotation 90
                // becomes reverse portrait, because the rotation is counted from the landscape
                // position.
                switch (rotation) {
                    case Surface.ROTATION_0:
                        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Surface.ROTATION_90:
                        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    case Surface.ROTATION_180:
                        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;
                    case Surface.ROTATION_270:
                        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                }
            } else {
                // On a portrait-natural display the mapping is direct: 0 portrait, 90 landscape,
                // 180 reverse portrait, 270 reverse landscape.
                switch (rotation) {
                    case Surface.ROTATION_0:
                        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case Surface.ROTATION_90:
                        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Surface.ROTATION_180:
                        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    case Surface.ROTATION_270:
                        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;
                }
            }
        }
        catch (Exception ignored)
        {
            //do nothing
        }
    }


    public static void resetOrientation(Activity context)
    {
        try {
            // UNSPECIFIED undoes any lock set by applyRotationOrientation and lets the system pick
            // the orientation again.
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        catch (Exception ignored)
        {
            //do nothing
        }
    }
}
