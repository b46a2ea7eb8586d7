package views;

import android.app.Activity;
import android.widget.Button;

/** One parked reservation in the strip above the chart. */
public class CachedAppointmentButton extends Button {
    public long reservationId;
    public boolean selected;

    public CachedAppointmentButton(Activity activity, long reservationId) {
        super(activity);
        this.reservationId = reservationId;
    }
}
