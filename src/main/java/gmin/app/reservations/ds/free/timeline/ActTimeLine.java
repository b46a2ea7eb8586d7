package gmin.app.reservations.ds.free.timeline;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;

import app.calc.AppInfo;
import app.calc.AppointmentRepository;
import app.calc.DatabaseHelper;
import app.calc.DateFormats;
import app.calc.PersonRecord;
import gmin.app.reservations.ds.free.R;

/** The reservations of one person (extra "pi"), as "date  name" lines in date order. */
public class ActTimeLine extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo.applyTheme(this);
        setTitle(R.string.timeline_title);
        long personId = getIntent().getLongExtra("pi", -1);
        DatabaseHelper dbh = new DatabaseHelper(this);
        ArrayList<String> lines = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        for (PersonRecord r : AppointmentRepository.getReservationsInRange(this, dbh, -1, -1)) {
            ContentValues v = r.getValues();
            if (!AppointmentRepository.parseIds(v.getAsString(getString(R.string.AppointedPersonsField))).contains(personId)) continue;
            c.set(v.getAsInteger(getString(R.string.YearField)), v.getAsInteger(getString(R.string.MonthField)), v.getAsInteger(getString(R.string.DayField)));
            lines.add(DateFormats.formatDate(this, c) + "  " + v.getAsString(getString(R.string.fld_app_name)));
        }
        dbh.close();
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        setContentView(list);
    }
}
