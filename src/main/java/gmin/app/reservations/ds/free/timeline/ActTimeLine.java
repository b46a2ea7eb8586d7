/*
 * Lists the reservations of the person whose id arrives as "pi", passing ReservationUiHelper a
 * BY_USER search over a date range wide enough for every stay.
 */
package gmin.app.reservations.ds.free.timeline;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Calendar;

import app.calc.AppInfo;
import app.calc.DatabaseHelper;
import gmin.app.reservations.ds.free.R;
import gmin.app.reservations.ds.free.ReservationUiHelper;
import model.SearchMode;

/** The reservations of one person (extra "pi"), all dates, listed by ReservationUiHelper; a tapped row returns its y, m, d. */
public class ActTimeLine extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo.applyTheme(this);
        setTitle(R.string.timeline_title);
        setContentView(R.layout.activity_timeline);
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        // The range runs from the epoch to 100 years from now, so past and future stays both fall
        // inside it.
        from.setTimeInMillis(0);
        to.add(Calendar.YEAR, 100);
        // A missing "pi" extra passes -1 as the person id. The handler is bound to the main
        // looper.
        ReservationUiHelper.populateReservations(getIntent().getLongExtra("pi", -1), SearchMode.BY_USER,
                new Handler(Looper.getMainLooper()), this, new DatabaseHelper(this), null, from, to, "");
    }
}
