/*
 * Fills a pick-list popup with one coloured button per reservation type, read from the servants
 * table in _id order. When a button is tapped, the chosen id is posted through the callback.
 */
package common;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.calc.AppInfo;
import app.calc.ColorMapper;
import app.calc.DatabaseHelper;
import app.calc.PersonRecord;
import gmin.app.reservations.ds.free.R;
import ui.PopupWindowBuilder;

/** Picker of the reservation types that are shown, each in its colour. */
public abstract class ServantPopups {

    /** Posts obj = the chosen type id (Long). */
    public static void show(Activity activity, View anchor, DatabaseHelper dbh, final Handler.Callback callback) {
        PopupWindowBuilder pcb = new PopupWindowBuilder();
        pcb.create(activity, R.layout.popup_pick_list);
        final PopupWindow popup = pcb.getWindow();
        pcb.setTitle(activity.getString(R.string.servant_popup_title));
        LinearLayout list = pcb.getView().findViewById(R.id.popup_pick_items);
        for (PersonRecord r : PersonRecord.readRows(activity, dbh, R.string.servants_table, null, null, "_id")) {
            Integer shown = r.getValues().getAsInteger(activity.getString(R.string.fld_servant_viewon));
            // Only a stored 0 hides a type; a missing value counts as shown.
            if (shown != null && shown == 0) continue;
            Integer color = r.getValues().getAsInteger(activity.getString(R.string.fld_servant_color));
            // The button comes from addChoice, which is given the list, the popup, the type id and
            // the callback. Its label and colours are set here afterwards.
            Button btn = AppointmentPopups.addChoice(activity, list, popup, r.getId(), callback);
            btn.setText(r.getValues().getAsString(activity.getString(R.string.fld_servant_first_name))
                    + r.getValues().getAsString(activity.getString(R.string.fld_servant_name)));
            // A type with no stored colour is passed to ColorMapper as -1.
            btn.setBackgroundResource(ColorMapper.getBackgroundResource(activity, color == null ? -1 : color));
            btn.setTextColor(Color.WHITE);
        }
        // The popup is shown only after every button has been added, anchored to the given view.
        pcb.show(activity, anchor, AppInfo.getPopupStyle(activity));
    }
}
