package gmin.app.reservations.ds.free;

import android.app.Activity;

/** The reservation search screen; only its search modes are here yet. */
public class SearchReservationActivity extends Activity {
    public static final int MODE_BY_GUEST = 1;
    public static final int MODE_BY_TEXT = 2;
}
