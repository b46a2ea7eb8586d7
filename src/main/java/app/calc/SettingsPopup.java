/*
 * Shows a bottom-anchored main-menu popup and reports each choice to a Handler callback. Three
 * menu entries always post their own view id. In viewer mode, three extra checkboxes are shown,
 * set from shared preferences, and save any change before posting. Every choice goes through
 * sendChoice, which posts a Message with the choice in arg1 and then dismisses the popup. After
 * the popup is shown, the window behind it is dimmed.
 */
package app.calc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import java.util.Calendar;

public class SettingsPopup {

    /**
     * The Handler uses the calling thread's Looper, so the callback runs after the popup has been
     * dismissed, not during this call.
     */
    private void sendChoice(int choice, final PopupWindow popup, Handler.Callback callback)
    {
        Handler confirmHandler = new Handler(callback);
        Message msg = new Message();

        msg.arg1 = choice;
        confirmHandler.sendMessage(msg);
        popup.dismiss();
    }

    public void showSettingsPopup(final Activity activity, Handler.Callback callback, Calendar startDate, Calendar endDate, boolean isViewer)
    {
        LayoutInflater layoutInflater
                = (LayoutInflater)activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.dialog_main_menu, null, false);
        // The popup spans the full width, wraps its content height and is focusable, so it takes
        // key input while open.
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        if(!isViewer) {
            popupView.findViewById(R.id.lacp_linear).setVisibility(View.GONE);
        }
        else
        {
            popupView.findViewById(R.id.lacp_linear).setVisibility(View.VISIBLE);
            // Preferences live in a file named after the package in private mode, and each box
            // defaults to checked when its key has never been saved.
            SharedPreferences defPreferences = activity.getSharedPreferences(activity.getPackageName(), 0);


            ((CheckBox) popupView.findViewById(R.id.lacp_payments)).setChecked(defPreferences.getBoolean(activity.getString(R.string.pref_payments), true));
            ((CheckBox) popupView.findViewById(R.id.lacp_awaited)).setChecked(defPreferences.getBoolean(activity.getString(R.string.pref_awaitedPayment), true));
            ((CheckBox) popupView.findViewById(R.id.lacp_cashflow)).setChecked(defPreferences.getBoolean(activity.getString(R.string.pref_cashflow), true));

            ((CheckBox) popupView.findViewById(R.id.lacp_payments)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    SharedPreferences defPreferences = activity.getSharedPreferences(activity.getPackageName(), 0);
                    SharedPreferences.Editor ed = defPreferences.edit();

                    // commit writes synchronously, so the new value is already stored when the
                    // callback runs.
                    ed.putBoolean(activity.getString(R.string.pref_payments), b);
                    ed.commit();

                    sendChoice(R.id.lacp_payments, popupWindow, callback);
                }
            });

            ((CheckBox) popupView.findViewById(R.id.lacp_awaited)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // Same save-then-notify sequence as the payments box, stored under the
                // awaited-payment key.
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    SharedPreferences defPreferences = activity.getSharedPreferences(activity.getPackageName(), 0);
                    SharedPreferences.Editor ed = defPreferences.edit();

                    ed.putBoolean(activity.getString(R.string.pref_awaitedPayment), b);
                    ed.commit();

                    sendChoice(R.id.lacp_payments, popupWindow, callback);
                }
            });

            ((CheckBox) popupView.findViewById(R.id.lacp_cashflow)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // Same save-then-notify sequence, stored under the cash-flow key.
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    SharedPreferences defPreferences = activity.getSharedPreferences(activity.getPackageName(), 0);
                    SharedPreferences.Editor ed = defPreferences.edit();

                    ed.putBoolean(activity.getString(R.string.pref_cashflow), b);
                    ed.commit();

                    sendChoice(R.id.lacp_payments, popupWindow, callback);
                }
            });
        }

        int [] array = {R.id.menu_diag_cart, R.id.menu_diag_clear, R.id.menu_diag_settings};

        // The loop variable is final so each click listener keeps its own id, which is posted as
        // arg1.
        for(final int id : array)
        {
            View view = popupView.findViewById(id);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendChoice(id, popupWindow, callback);
                }
            });
        }

        popupWindow.setAnimationStyle(R.style.popup_window_animation);

        // The popup is anchored to the bottom of the home_search_root view, so that view must be
        // present in the activity's layout.
        popupWindow.showAtLocation((View) activity.findViewById(R.id.home_search_root), Gravity.BOTTOM, 0, 0);

        // The content view's parent window only exists once the popup is showing, so the dim is
        // applied after showAtLocation; if there is no parent, no dim is applied.
        View container = (View) popupWindow.getContentView().getParent();
        if (container != null) {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
            p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // With FLAG_DIM_BEHIND set, everything behind the popup is dimmed at 40 percent.
            p.dimAmount = 0.4f;
            wm.updateViewLayout(container, p);
        }
    }
}
