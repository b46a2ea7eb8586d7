package gmin.app.reservations.ds.free;

import android.app.Activity;
import android.os.Bundle;

import app.calc.AppInfo;

/** The search screen (started with cid, a guest's id). Its list is not built yet. */
public class SearchReservationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo.applyTheme(this);
    }
}
