/*
 * Shows a popup that lists the items of one room as full-width buttons and reports the chosen
 * item's id through a Handler.Callback. showItemsPopup stops early when the itemizer option is
 * empty. Otherwise it titles the popup with the room name when the room record has one, fills a
 * cleared list layout with one styled button and one spacer per item, and shows the popup anchored
 * to the given view. A tap dismisses the popup and calls postIdChoice, which queues a Message
 * whose obj is the item id as a Long.
 */
package app.calc;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import gmin.app.reservations.ds.free.R;

import ui.PopupWindowBuilder;

import java.util.ArrayList;

public abstract class ItemPopups {

    /**
     * A Button that also carries the id of the item it stands for. The click listener below posts
     * the captured item_id rather than reading this field.
     */
    static class ItemButton extends Button {
        long itemId;
        public ItemButton(Context c, long itemid) {
            super(c);
            itemId = itemid;
            return;
        }
    }

    /**
     * Only obj is set, and arg1 and arg2 stay 0, so the callback must read the id from obj. The
     * Handler uses the calling thread's Looper, and the message arrives after the current event.
     * Always returns true.
     */
    public static boolean postIdChoice(long item_id, Handler.Callback callback) {
        Handler handler = new Handler(callback);
        Message msg = new Message();
        msg.obj = new Long(item_id);
        handler.sendMessage(msg);
        return true;
    } // postIdChoice



    /** showItemsPopup
     * @param room_id
     * @param activity
     * @param v anchor of the popup
     * @param _Options
     * @param optionsDB
     * @param callback receives the id of the chosen item
     */
    public static void showItemsPopup(long room_id, final Activity activity, View v, SettingsStore _Options, DatabaseHelper optionsDB, final Handler.Callback callback) {
        // A null or empty value for this option returns before any popup is built, so nothing is
        // shown.
        String items_selection_string = _Options.getParam(activity.getString(R.string.options_itemizer_id_options_default));
        if (items_selection_string == null || items_selection_string.isEmpty())
            return;

        PopupWindowBuilder pcb = new PopupWindowBuilder();
        pcb.create(activity, R.layout.guest_items_popup);
        View popupView = pcb.getView();
        final PopupWindow popup = pcb.getWindow();

        // The title becomes the room field's value, then " / ", then the list title. When the
        // record is null or lacks that field, it is just the list title.
        ContentValues values = ReservationQuery.getRoom(room_id, activity, optionsDB);
        if (values != null && values.containsKey(activity.getString(R.string.constant_field_name_room)))
            pcb.setTitle(values.getAsString(activity.getString(R.string.constant_field_name_room)) + " / " + activity.getString(R.string.guest_addtl_list_title));
        else
            pcb.setTitle(activity.getString(R.string.guest_addtl_list_title));

        // Layout params for item buttons: full width, natural height, and margin_4 on all four
        // sides.
        LinearLayout.LayoutParams item_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        item_params.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.margin_4), activity.getResources().getDimensionPixelSize(R.dimen.margin_4)
                , activity.getResources().getDimensionPixelSize(R.dimen.margin_4), activity.getResources().getDimensionPixelSize(R.dimen.margin_4));

        // Layout params for spacers: full width, a fixed button_2_height_big height, and margin_7
        // on the left and right only.
        final LinearLayout.LayoutParams btn_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , activity.getResources().getDimensionPixelSize(R.dimen.button_2_height_big));
        btn_lp.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.margin_7), 0
                , activity.getResources().getDimensionPixelSize(R.dimen.margin_7), 0);

        int def_color = activity.getColor(R.color.windowBackgroundColor);

        final Button def_btn = new Button(activity);
        def_btn.setBackgroundColor(def_color);

        ((LinearLayout) popupView.findViewById(R.id.guest_items_list_linear_layout)).removeAllViews();

        // The list was cleared just above, so it ends up holding only what this loop adds: for n
        // items, 2n views, each a button followed by a spacer.
        ArrayList<PersonRecord> items = NoteFormatter.getItems(room_id, activity, optionsDB);
        for (int i = 0; i < items.size(); i++) {
            final long item_id = items.get(i).getId();
            final ItemButton btn = new ItemButton(activity, item_id);

            AppInfo.applyStyle(activity, btn, R.style.Button1Style);
            btn.setMinWidth(activity.getResources().getDimensionPixelSize(R.dimen.button_2_min_width));
            btn.setSingleLine();
            btn.setTextColor(AppInfo.getThemeColor(activity, R.attr.monthTextColor));

            btn.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.margin_7)
                    , activity.getResources().getDimensionPixelSize(R.dimen.margin_6)
                    , activity.getResources().getDimensionPixelSize(R.dimen.margin_7)
                    , activity.getResources().getDimensionPixelSize(R.dimen.margin_6));

            btn.setBackgroundResource(R.drawable.tw_list_item_bottom_padding);

            // The label comes from the record's item field.
            btn.setText(items.get(i).getValues().getAsString(activity.getString(R.string.constant_field_item_item)));

            // respond to item button clicked
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses before posting, so the popup is closed when the callback acts on
                    // item_id, which each iteration captures separately.
                    popup.dismiss();
                    postIdChoice(item_id, callback);
                }
            });

            ((LinearLayout) popupView.findViewById(R.id.guest_items_list_linear_layout)).addView(btn, item_params);
            // A plain Button in the window background colour serves as a spacer below each item.
            Button sep = new Button(activity);
            sep.setBackgroundColor(def_color);
            ((LinearLayout) popupView.findViewById(R.id.guest_items_list_linear_layout)).addView(sep, btn_lp);
        } // for

        // With no items, a single spacer at least button_2_min_width wide keeps the popup from
        // being empty.
        if (items.size() == 0) {
            Button sep = new Button(activity);
            sep.setBackgroundColor(def_color);
            sep.setMinimumWidth(activity.getResources().getDimensionPixelSize(R.dimen.button_2_min_width));
            ((LinearLayout) popupView.findViewById(R.id.guest_items_list_linear_layout)).addView(sep, btn_lp);
        }

		pcb.show(activity, v, AppInfo.getPopupStyle(activity));
    } // showItemsPopup


} // end class ItemPopups
