/*
 * Shows a popup whose listed child views each close the window and then report their own view id
 * to one caller-supplied callback. The report goes through a new Handler message, so every choice
 * is handled in one place.
 */
package app.calc;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;

import ui.PopupWindowBuilder;

public abstract class PopupClickHelper {

    /**
     * The message carries only the clicked view's id in arg1. The callback runs on the looper of
     * the thread that built the Handler, after this method returns. Always returns true, so it can
     * serve as a handled result.
     */
    public static boolean sendClickMessage(View view, Handler.Callback callback) {
        Handler handler = new Handler(callback);
        Message m = new Message();
        m.arg1 = view.getId();
        handler.sendMessage(m);
        return true;
    }

    public static void showClickablePopup(Activity activity, Handler.Callback callback, int popupId, int[] ids, String header, View v) {
        View dialogView;
        PopupWindowBuilder pdb = new PopupWindowBuilder();
        pdb.create(activity, popupId);
        dialogView = pdb.getView();
        final PopupWindow pw = pdb.getWindow();
        pdb.setTitle(header);
        for (int id : ids) {
            dialogView.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The window is closed before the id is posted.
                    pw.dismiss();
                    sendClickMessage(view, callback);
                }
            });
        }
        pdb.show(activity, v, AppInfo.getPopupStyle(activity));
    }
}
