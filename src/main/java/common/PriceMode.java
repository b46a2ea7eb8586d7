package common;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.calc.AppInfo;
import app.calc.SettingsStore;
import gmin.app.reservations.ds.free.R;
import ui.PopupWindowBuilder;

/** How a reservation's total is set, and the picker of the label its amounts are given in. */
public abstract class PriceMode {
    /** The total is the sum of the extras and the price list entry. */
    public static final int AUTO = 0;
    /** The total is typed. */
    public static final int MANUAL = 1;

    /**
     * Lists the words of the currency setting. The first one is the app's currency, whose totals
     * are computed (AUTO); any other is typed (MANUAL). Posts obj = the word, arg1 = the mode.
     */
    public static void showPicker(Activity activity, View anchor, SettingsStore settings, final Handler.Callback callback) {
        PopupWindowBuilder pcb = new PopupWindowBuilder();
        pcb.create(activity, R.layout.popup_pick_list);
        final PopupWindow popup = pcb.getWindow();
        pcb.setTitle(activity.getString(R.string.price_mode_title));
        LinearLayout list = pcb.getView().findViewById(R.id.popup_pick_items);
        String currencies = settings.getParam(activity.getString(R.string.default_currency));
        boolean first = true;
        for (final String word : (currencies == null ? "" : currencies).split("[,\\ ]")) {
            if (word.isEmpty()) continue;
            final int mode = first ? AUTO : MANUAL;
            first = false;
            Button btn = new Button(activity);
            btn.setText(word);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                    Message msg = new Message();
                    msg.arg1 = mode;
                    msg.obj = word;
                    new Handler(callback).sendMessage(msg);
                }
            });
            list.addView(btn);
        }
        pcb.show(activity, anchor, AppInfo.getPopupStyle(activity));
    }
}
