package common;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

/** Puts the ad banner into its container. */
public class AdBanner {
    public void show(Activity activity, LinearLayout container) {
        container.removeAllViews();
        container.addView(new AdView(activity));
    }
}
