package views;

import android.app.Activity;
import android.widget.Button;

/** One room of the chart's room column. */
public class ServiceButton extends Button {
    public long serviceId;

    public ServiceButton(Activity activity, long serviceId) {
        super(activity);
        this.serviceId = serviceId;
    }
}
