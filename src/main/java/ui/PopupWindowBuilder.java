package ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import gmin.app.reservations.ds.free.R;

/**
 * Builds a PopupWindow around an inflated layout: focusable, wrapping its content, dismissed by
 * a touch outside. The layout's title is the TextView with id popup_title, if it has one.
 */
public class PopupWindowBuilder {

    private View view;
    private PopupWindow window;

    public void create(Activity activity, int layoutRes) {
        view = activity.getLayoutInflater().inflate(layoutRes, null);
        window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is what lets an outside touch reach the window and dismiss it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
    }

    /** The inflated content, for findViewById. */
    public View getView() {
        return view;
    }

    public PopupWindow getWindow() {
        return window;
    }

    /** Sets the title text; may be called again while the popup is shown. */
    public void setTitle(String title) {
        TextView titleView = view.findViewById(R.id.popup_title);
        if (titleView != null) titleView.setText(title);
    }

    /**
     * Shows the popup with the given animation style, below the anchor, or centred in the
     * activity's window when there is no anchor. Nothing is shown for a finishing activity.
     */
    public void show(Activity activity, View anchor, int style) {
        if (activity.isFinishing()) return;
        window.setAnimationStyle(style);
        if (anchor != null) {
            window.showAsDropDown(anchor);
        } else {
            window.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }
}
