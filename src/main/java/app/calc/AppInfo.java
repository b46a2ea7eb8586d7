package app.calc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Theme and small UI helpers shared by the screens, popups and dialogs. The app has one theme,
 * R.style.AppTheme, and every theme attribute read here is defined there.
 */
abstract public class AppInfo {

    /** Index of the only theme. Callers compare it with other theme numbers (4 and up). */
    private static final int THEME_INDEX = 0;

    /** Index of the current theme in the app's theme list. */
    public static int getThemeIndex(Context context) {
        return THEME_INDEX;
    }

    /** Style resource of the current theme, as passed to setTheme and to other screens. */
    public static int getThemeId(Context context) {
        return R.style.AppTheme;
    }

    /** The "thx" extra of the HTML viewer: the theme it should apply. */
    public static int getViewerExtra(Activity activity) {
        return getThemeId(activity);
    }

    /** Sets the app theme. Must run before setContentView. */
    public static void applyTheme(Activity activity) {
        activity.setTheme(getThemeId(activity));
    }

    /**
     * Colour of a theme attribute, whether it holds a colour value or refers to a colour (or
     * colour state list, whose default colour is used). 0 when the theme does not define it.
     */
    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) return 0;
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT)
            return value.data;
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }

    /** Resource id (drawable, style ...) a theme attribute refers to; 0 when it is not defined. */
    public static int getThemeResource(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) return 0;
        return value.resourceId;
    }

    /** Text size, colour and style of a text appearance style. */
    public static void applyTextAppearance(Context context, TextView view, int styleRes) {
        view.setTextAppearance(styleRes);
    }

    /** A style on a view made in code: its text appearance and its gravity, if it sets one. */
    public static void applyStyle(Context context, TextView view, int styleRes) {
        applyTextAppearance(context, view, styleRes);
        TypedArray a = context.obtainStyledAttributes(styleRes, new int[]{android.R.attr.gravity});
        if (a.hasValue(0)) view.setGravity(a.getInt(0, Gravity.NO_GRAVITY));
        a.recycle();
    }

    /**
     * Fits a dialog whose content is set: 90 % of the screen width (at most the content width
     * limit) and as tall as its content.
     */
    public static void applyStyle(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) return;
        DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
        int maxWidth = dialog.getContext().getResources().getDimensionPixelSize(R.dimen.content_max_width);
        window.setLayout(Math.min((int) (dm.widthPixels * 0.9f), maxWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Fits the root view of a screen to the current screen width. Called after setContentView and
     * again on each configuration change: a screen wider than the content width limit gets the
     * root centred at that width, a narrower one uses the full width.
     */
    public static void adjustLayout(Activity activity, int viewId) {
        View root = activity.findViewById(viewId);
        if (root == null || root.getLayoutParams() == null) return;
        int maxWidth = activity.getResources().getDimensionPixelSize(R.dimen.content_max_width);
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        lp.width = activity.getResources().getDisplayMetrics().widthPixels > maxWidth
                ? maxWidth : ViewGroup.LayoutParams.MATCH_PARENT;
        if (lp instanceof FrameLayout.LayoutParams) ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER_HORIZONTAL;
        root.setLayoutParams(lp);
    }

    /** Animation style for PopupWindow.setAnimationStyle. */
    public static int getPopupStyle(Activity activity) {
        return R.style.popup_window_animation;
    }

    /** A short toast. */
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A question with OK and Cancel. OK posts arg1 = 1 to the callback, Cancel posts arg1 = 0;
     * back or an outside touch posts nothing. A null title or message is left out.
     */
    public static void showDialog(Context context, String title, String message, final Handler.Callback callback) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Message msg = new Message();
                msg.arg1 = (which == DialogInterface.BUTTON_POSITIVE) ? 1 : 0;
                new Handler(callback).sendMessage(msg);
            }
        };
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
    }
}
