package gui;

import android.app.Activity;

/** Screen measures for the views built in code. */
public abstract class HelperGUI {
    /** Width of the screen in pixels. */
    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
