package views;

import android.app.Activity;
import android.widget.Button;

/** One date of the chart's date strip. */
public class DateButton extends Button {
    public boolean isToday;

    public DateButton(Activity activity, boolean isToday) {
        super(activity);
        this.isToday = isToday;
    }
}
