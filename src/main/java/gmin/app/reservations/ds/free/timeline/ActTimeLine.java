package gmin.app.reservations.ds.free.timeline;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import app.calc.AppInfo;
import app.calc.DatabaseHelper;
import app.calc.GuestStore;

/** A guest's timeline (pi = the guest's id). For now it shows the guest's name only. */
public class ActTimeLine extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo.applyTheme(this);
        DatabaseHelper dbh = new DatabaseHelper(this);
        TextView name = new TextView(this);
        name.setText(GuestStore.getDisplayName(this, dbh, getIntent().getLongExtra("pi", -1), 2));
        dbh.close();
        setContentView(name);
    }
}
