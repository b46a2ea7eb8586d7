/*
 * Shows an action popup for one item and reports which action button was tapped, together with the
 * item id, through a Handler.Callback. showReservationPopup hides actions that the settings,
 * device abilities or the item's permission bits do not allow. It passes the remaining containers
 * to setBtns, which wires their Button children to dismiss the popup and call postLongChoice.
 * postLongChoice queues a Message with the button id in arg1 and the item id as a Long in obj. The
 * search-reservations button instead starts SearchReservationActivity directly with the item id.
 */
package app.calc;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import gmin.app.reservations.ds.free.R;

import ui.PopupWindowBuilder;

import gmin.app.reservations.ds.free.SearchReservationActivity;

public abstract class ReservationPopups {

    /**
     *
     * @param view a choice button that was clicked
     * @param callback receives the button id and the item id
     * @param item_id the identifier of the item
     * @return always true
     */
    public static boolean postLongChoice(View view, Handler.Callback callback, long item_id)
    {
        // The Handler uses the calling thread's Looper, so the message reaches the callback after
        // the current click finishes.
        Handler handler = new Handler(callback);
        Message msg = new Message();
        msg.arg1 = view.getId();
        msg.obj = new Long(item_id);
        handler.sendMessage(msg);
        return true;
    } // postLongChoice


    /**
     * set click listeners on the buttons of the layout res
     */
    private static void setBtns(View view, final PopupWindow popup, final Handler.Callback callback, int res, final long item_id)
    {
        // Does nothing unless res resolves to a LinearLayout in view, and only its direct Button
        // children get a listener. A res that is itself a Button, or an id that is missing, is
        // left without a listener.
        if (view.findViewById(res) instanceof LinearLayout) {
            for (int i = 0; i < ((LinearLayout) view.findViewById(res)).getChildCount(); i++) {

                if (((LinearLayout) view.findViewById(res)).getChildAt(i) instanceof Button) {
                    ((Button) ((LinearLayout) view.findViewById(res)).getChildAt(i)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Here view is the tapped child button, so arg1 carries the child's
                            // id, not res.
                            popup.dismiss();
                            postLongChoice(view, callback, item_id);
                        }
                    }); // setOnClickListener
                }
            }
        }
    } // setBtns

    /**
     * show the reservation information in a menu
     * @param activity
     * @param optionsDB
     * @param guestname
     * @param guest_contact_numbers
     * @param item_id
     * @param full
     * @param callback
     * @param view anchor of the popup, its text is the popup title
     */
    public static void showReservationPopup(final Activity activity, final DatabaseHelper optionsDB, String guestname, String guest_contact_numbers, final long item_id, boolean full, final Handler.Callback callback, TextView view) {

        PopupWindowBuilder pcb = new PopupWindowBuilder();
        pcb.create(activity, R.layout.guest_short_popup);
        View popupView = pcb.getView();
        final PopupWindow popup = pcb.getWindow();
        pcb.setTitle(view.getText().toString());

        popupView.findViewById(R.id.guest_popup_notes_button).setVisibility(View.VISIBLE);

        // Email and SMS sending both require the setting to read exactly Y after trimming. Any
        // other value hides both buttons, regardless of what the device supports.
        boolean send_sms_option = SettingsStore.getParamValue(activity, activity.getString(R.string.options_field_messages_include_sms)).trim().equals("Y");

        if (!send_sms_option || !NetworkUtils.canSendEmail(activity))
            popupView.findViewById(R.id.guest_popup_send_email_button).setVisibility(View.GONE);

        if (!send_sms_option || !NetworkUtils.canSendSms(activity))
            popupView.findViewById(R.id.guest_popup_send_sms_button).setVisibility(View.GONE);

        // bit flags of the options allowed for this item
        int max_options = GuestStore.getPermissions(item_id, activity, optionsDB);

        // Search button
        popupView.findViewById(R.id.guest_popup_search_button).setVisibility(View.GONE);

        // Each entry is passed to setBtns unless the permission bits hide it. Bit value 2 gates
        // the sms entry. Bit value 1 gates send_sms and send_email, which also need full, and
        // sweep, which also needs ContactShareDialog.isAppInstalled. For example, max_options 2
        // keeps sms and hides send_sms, send_email and sweep. Edit, call and notes always go to
        // setBtns.
        int sweepres[] = new int[]{
                R.id.guest_popup_edit_button,
                R.id.guest_popup_call_button,
                R.id.guest_popup_sms_button,
                R.id.guest_popup_send_sms_button,
                R.id.guest_popup_send_email_button,
                R.id.guest_popup_sweep_button,
                R.id.guest_popup_notes_button
        };

        for (int x = 0; x < sweepres.length; x++) {
            int res = sweepres[x];

            if (res == R.id.guest_popup_sms_button) {
                if ((max_options & 2) != 0) {
                    setBtns(popupView, popup, callback, res, item_id);
                }
                else
                    popupView.findViewById(res).setVisibility(View.GONE);
            }
            else if (res == R.id.guest_popup_send_sms_button
                    || res == R.id.guest_popup_send_email_button) {
                // Passing this check does not undo a GONE set earlier by the setting or device
                // checks, because setBtns only adds listeners.
                if (full && (max_options & 1) != 0) {
                    setBtns(popupView, popup, callback, res, item_id);
                }
                else
                    popupView.findViewById(res).setVisibility(View.GONE);
            }
            else if (res == R.id.guest_popup_sweep_button) {
                if (ContactShareDialog.isAppInstalled(activity) && (max_options & 1) != 0) {
                    // Sweep is the only entry set VISIBLE here; the others keep whatever
                    // visibility they already have.
                    popupView.findViewById(R.id.guest_popup_sweep_button).setVisibility(View.VISIBLE);
                    setBtns(popupView, popup, callback, res, item_id);
                }
                else
                    popupView.findViewById(res).setVisibility(View.GONE);
            }
            else
                setBtns(popupView, popup, callback, res, item_id);
        } // for

        // The search row is shown for every item, independent of the permission bits.
        popupView.findViewById(R.id.guest_popup_search_rsv_row).setVisibility(View.VISIBLE);

        popupView.findViewById(R.id.guest_popup_search_rsv_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // This button bypasses the callback: it closes the popup and opens
                // SearchReservationActivity with the item id as the long extra cid.
                popup.dismiss();
                Intent intent = new Intent(activity, SearchReservationActivity.class);
                intent.putExtra("cid", item_id);
                activity.startActivity(intent);
                return;
            } // onClick
		});

		pcb.show(activity, view, AppInfo.getPopupStyle(activity));

    } // showReservationPopup

} // end class ReservationPopups
