package views;

import android.app.Activity;
import android.view.View;

/** Blank cell of a chart with no rooms. */
public class EmptySlotView extends View {
    public EmptySlotView(Activity activity, long id) {
        super(activity);
    }
}
