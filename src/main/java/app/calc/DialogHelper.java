/*
 * Shows a themed confirmation dialog and reports which button was pressed through a Handler
 * callback. showConfirmDialog builds the dialog from the generic layout, centres it, fills in the
 * message and wires the OK and Cancel buttons. Both buttons go through sendResult, which posts one
 * Message and then dismisses the dialog. In that Message, arg1 is the id of the pressed button and
 * arg2 is the checkbox state, so the callback tells OK from Cancel by comparing arg1 with the
 * button ids.
 */
package app.calc;

import android.app.Dialog;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import app.ui.ThemedDialog;

abstract public class DialogHelper {


    /**
     * The Handler is bound to the calling thread's Looper, so the callback runs on a later loop
     * pass after the dialog is dismissed, not inside this call; the result is always true.
     */
    public static boolean sendResult(View view, final Dialog dialog, final Callback callback)
    {

        Handler confirmHandler = new Handler(callback);
        Message msg = new Message();

        // The checkbox is read even when its container is GONE, because hidden views can still be
        // found by id, so arg2 also carries its state when it is not shown.
        CheckBox cb = (CheckBox) dialog.findViewById(R.id.dia_check);
        boolean cbval = cb.isChecked();

        msg.arg1 = view.getId();
        msg.arg2 = (cbval)? 1 : 0;
        confirmHandler.sendMessage(msg);
        dialog.dismiss();

        return true;
    }

    public static void showConfirmDialog(final View position,
                                         final String title,
                                         final String message,
                                         final Callback callback,
                                         boolean hasCheckBox)
    {
        final Dialog dialog = new ThemedDialog(position.getContext(), R.style.ThemedDialogStyle);
        dialog.setContentView(R.layout.dialog_generic);
        dialog.setTitle(title);
        AppInfo.applyStyle(dialog);

        // Cancelling with the back key dismisses the dialog without calling sendResult, so the
        // callback receives no message in that case.
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity=Gravity.CENTER;


        // Clearing the flag means the content behind the dialog is not blurred, whatever the theme
        // sets.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;

        window.setAttributes(wlp);


        // For a null or empty message, the label keeps whatever text the layout gives it.
        if(message != null && !message.isEmpty())
        {

            TextView messageLabel = (TextView) dialog.findViewById(R.id.dia_label);

            messageLabel.setText(message);
        }

        //handle button gestures
        View okButton = dialog.findViewById(R.id.dia_okbtn);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogHelper.sendResult(view, dialog, callback);
            }
        });

        View cancelButton = dialog.findViewById(R.id.dia_cancelbtn);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogHelper.sendResult(view, dialog, callback);
            }
        });

        if(hasCheckBox)
        {
            dialog.findViewById(R.id.dia_check_container).setVisibility(View.VISIBLE);
        }
        else
        {
            dialog.findViewById(R.id.dia_check_container).setVisibility(View.GONE);
        }

        dialog.show();

    }
}
