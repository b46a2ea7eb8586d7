/*
 * Builds a popup that shows one of several predefined button menus from one layout and reports the
 * tapped button back through a Handler.Callback. showChoicePopup inflates the layout and hides the
 * listed menu sections. It then makes visible the one section chosen by an OPTION_ value and wires
 * each direct Button child of that section, so a tap dismisses the popup and calls postViewChoice.
 * postViewChoice packs the view id into arg1 and the button text into obj, then queues the
 * message, so the callback runs after the click handler returns.
 */
package app.calc;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import gmin.app.reservations.ds.free.R;

import ui.PopupWindowBuilder;

public abstract class ChoicePopups {


    /** popup menu ids */
	public static int OPTION_1 = 1;
    public static int OPTION_2 = 2;
    public static int OPTION_3 = 3;
    public static int OPTION_4 = 4;
    public static int OPTION_5 = 5;
    public static int OPTION_6 = 6;
    public static int OPTION_7 = 7;
    public static int OPTION_8 = 8;
    public static int OPTION_9 = 9;
    public static int OPTION_10 = 10;
    public static int OPTION_11 = 11;
    public static int OPTION_12 = 12;
    public static int OPTION_13 = 13;
    public static int OPTION_14 = 14;
    public static int OPTION_15 = 15;

    /**
     * Wraps the clicked view as a Message for the callback: arg1 is the view id, and obj is the
     * button text, or an empty string for views that are not Buttons. Always returns true.
     */
    public static boolean postViewChoice(View v, Handler.Callback whom) {
        // The Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one, as the UI thread does; the callback then runs on that thread.
        Handler handler = new Handler(whom);
        Message msg = new Message();
        msg.arg1 = v.getId();
        msg.obj = "";

        if (v instanceof Button)
            msg.obj = ((Button)v).getText().toString();

        // The message is queued, not dispatched inline, so the callback sees it only after the
        // current event finishes.
        handler.sendMessage(msg);
        return true;
    } // postViewChoice


	/**
     * show a popup menu to accept a choice
	 * @param title             title of the popup
	 * @param popup_menu        which menu to show, one of the OPTION_ values
	 * @param whom              receives the id and text of the clicked button
	 * */
	public static void showChoicePopup(Activity context, View view, String title, int popup_menu, Handler.Callback whom) {
        // Each call builds a fresh popup; pw is final so the click listeners below can dismiss
        // this same window.
        PopupWindowBuilder pcb = new PopupWindowBuilder();
        pcb.create(context, R.layout.popup_menu);
        View popupView = pcb.getView();
        final PopupWindow pw  = pcb.getWindow();
        pcb.setTitle(title);

        // hide all menus
        ((LinearLayout) popupView.findViewById(R.id.change_menu)).setVisibility(View.GONE);
        ((LinearLayout) popupView.findViewById(R.id.other_menu)).setVisibility(View.GONE);
        ((LinearLayout) popupView.findViewById(R.id.guest_menu)).setVisibility(View.GONE);
        ((LinearLayout) popupView.findViewById(R.id.guest_edit_menu)).setVisibility(View.GONE);
        ((LinearLayout) popupView.findViewById(R.id.guest_line_menu)).setVisibility(View.GONE);
        ((LinearLayout) popupView.findViewById(R.id.advanced_field_menu)).setVisibility(View.GONE);
        ((LinearLayout) popupView.findViewById(R.id.quickbtn_menu)).setVisibility(View.GONE);
        ((LinearLayout) popupView.findViewById(R.id.playlist_menu)).setVisibility(View.GONE);
        ((LinearLayout) popupView.findViewById(R.id.domainname_menu)).setVisibility(View.GONE);
        ((LinearLayout) popupView.findViewById(R.id.login_menu)).setVisibility(View.GONE);
        ((LinearLayout) popupView.findViewById(R.id.source_field_menu)).setVisibility(View.GONE);

        LinearLayout menu = null;

        // Maps the OPTION_ value to one menu section. OPTION_2 and OPTION_3 share other_menu, and
        // OPTION_7 and OPTION_8 share advanced_field_menu. Any value outside 1 to 15 returns
        // before anything is shown.
        if (popup_menu == OPTION_1)
            menu = (LinearLayout)popupView.findViewById(R.id.change_menu);

        else if (popup_menu == OPTION_2)
            menu = (LinearLayout)popupView.findViewById(R.id.other_menu);
        else if (popup_menu == OPTION_3)
        {
            // Same section as OPTION_2, minus the cancel button.
            menu = (LinearLayout)popupView.findViewById(R.id.other_menu);
            // suppress "cancel" button
            popupView.findViewById(R.id.cancelbtn).setVisibility(View.GONE);
        }
        else if (popup_menu == OPTION_4)
            menu = (LinearLayout)popupView.findViewById(R.id.guest_menu);
        else if (popup_menu == OPTION_5)
            menu = (LinearLayout)popupView.findViewById(R.id.guest_edit_menu);
        else if (popup_menu == OPTION_6)
            menu = (LinearLayout)popupView.findViewById(R.id.guest_line_menu);
        // OPTION_7 removes 2 of the buttons in the menu
        else if (popup_menu == OPTION_7 || popup_menu == OPTION_8) {
            menu = (LinearLayout)popupView.findViewById(R.id.advanced_field_menu);
            if (popup_menu == OPTION_7) {
                popupView.findViewById(R.id.guest_list_changemode_header_button).setVisibility(View.GONE);
                popupView.findViewById(R.id.guest_next_x).setVisibility(View.GONE);
            }
        }
        else if (popup_menu == OPTION_10)
            menu = (LinearLayout)popupView.findViewById(R.id.quickbtn_menu);
        else if (popup_menu == OPTION_9)
            menu = (LinearLayout)popupView.findViewById(R.id.guest_list_edit_menu);
        else if (popup_menu == OPTION_11)
            menu = (LinearLayout)popupView.findViewById(R.id.playlist_menu);
        else if (popup_menu == OPTION_12)
            menu = (LinearLayout)popupView.findViewById(R.id.domainname_menu);
        else if (popup_menu == OPTION_13)
            menu = (LinearLayout)popupView.findViewById(R.id.login_menu);
        else if (popup_menu == OPTION_14)
            menu = (LinearLayout)popupView.findViewById(R.id.search_field_menu);
        else if (popup_menu == OPTION_15)
            menu = (LinearLayout)popupView.findViewById(R.id.source_field_menu);
        else
            return;

        // A layout without the chosen section id yields null here, and the method returns without
        // showing anything.
        if (menu == null)
            return;
        // Only this section is made visible again; the sections hidden above stay GONE.
        menu.setVisibility(View.VISIBLE);

        // set cancel button
        if (popup_menu == OPTION_2) {
            // The cancel button gets a listener only for OPTION_2. Its tap is reported like any
            // other choice, with cancelbtn's id in arg1 and its text in obj.
            popupView.findViewById(R.id.cancelbtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pw.dismiss();
                    postViewChoice(view, whom);
                    return;
                } // onClick
            });
        }

        // for each view in menu, set their listeners
        for (int x = 0; x < menu.getChildCount(); x++) {
            // Only direct Button children get a listener; buttons nested inside inner layouts of
            // the section are left untouched.
            if (menu.getChildAt(x) instanceof Button)
                menu.getChildAt(x).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View button) {
                        // Dismissing before posting means the popup is already closed when the
                        // callback handles the choice.
                        pw.dismiss();
                        postViewChoice(button, whom);
                        return;
                    } // onClick
                });
        } // for

		// Nothing is on screen until this call, so every early return above leaves no popup at
		// all.
		pcb.show(context, view, AppInfo.getPopupStyle(context));
	} // showChoicePopup


} // end class ChoicePopups
