package app.ui;

import android.app.Dialog;
import android.content.Context;

/** A Dialog drawn with the given theme (a dialog style of the app). */
public class ThemedDialog extends Dialog {

    public ThemedDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
