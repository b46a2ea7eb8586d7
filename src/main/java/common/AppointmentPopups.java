/*
 * Fills a popup with one button per room from ReservationQuery.getRooms and leaves out rows marked
 * inactive or marked as group headers. Each button is labelled with the room's name. A tap closes
 * the popup and passes that room's id to the caller's callback through a Handler message.
 */
package common;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.calc.AppInfo;
import app.calc.DatabaseHelper;
import app.calc.PersonRecord;
import app.calc.ReservationQuery;
import gmin.app.reservations.ds.free.R;
import ui.PopupWindowBuilder;

/** Picker of the rooms ("services") a reservation can take, in display order. */
public abstract class AppointmentPopups {

    /** Posts obj = the chosen room id (Long). Group headers and rooms not shown are left out. */
    public static void show(Activity activity, View anchor, DatabaseHelper dbh, final Handler.Callback callback) {
        PopupWindowBuilder pcb = new PopupWindowBuilder();
        pcb.create(activity, R.layout.popup_pick_list);
        final PopupWindow popup = pcb.getWindow();
        pcb.setTitle(activity.getString(R.string.room_popup_title));
        LinearLayout list = pcb.getView().findViewById(R.id.popup_pick_items);
        for (PersonRecord r : ReservationQuery.getRooms(activity, dbh)) {
            Integer shown = r.getValues().getAsInteger(activity.getString(R.string.fld_srv_active));
            Integer header = r.getValues().getAsInteger(activity.getString(R.string.fld_srv_group_header));
            // A missing field does not exclude the row: a row with active null and header 0 is
            // listed, but active 0 skips the row whatever the header value is.
            if ((shown != null && shown == 0) || (header != null && header == 1)) continue;
            addChoice(activity, list, popup, r.getId(), callback)
                    .setText(r.getValues().getAsString(activity.getString(R.string.fld_srv_name)));
        }
        // The popup is shown only after every button has been added, so the list is complete when
        // it opens.
        pcb.show(activity, anchor, AppInfo.getPopupStyle(activity));
    }

    /** A button in the pick list that closes the popup and posts obj = id. */
    static Button addChoice(Activity activity, LinearLayout list, final PopupWindow popup, final long id, final Handler.Callback callback) {
        Button btn = new Button(activity);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed before the message is sent, so it is already closed when
                // the callback runs.
                popup.dismiss();
                Message msg = new Message();
                // The long id is boxed to a Long here, which is the type the callback reads from
                // obj.
                msg.obj = id;
                // The Handler is tied to the clicking thread's looper, so sendMessage only queues
                // the message, and the callback runs after onClick returns.
                new Handler(callback).sendMessage(msg);
            }
        });
        list.addView(btn);
        return btn;
    }
}
