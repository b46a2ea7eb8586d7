/*
 * Lists every guest by display name, read once in onCreate with a helper that is closed right
 * after. In picker mode it returns the tapped guest's id.
 */
package gmin.app.reservations.ds.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import app.calc.AppInfo;
import app.calc.DatabaseHelper;
import app.calc.GuestStore;
import app.calc.PersonRecord;

/** The guests, by name. In picker mode (ppm) tapping one returns its id as pid. */
public class CustomersActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo.applyTheme(this);
        setContentView(R.layout.activity_customers);
        DatabaseHelper dbh = new DatabaseHelper(this);
        final ArrayList<PersonRecord> guests = GuestStore.getAll(this, dbh);
        ArrayList<String> names = new ArrayList<>();
        // names is built in the order of guests, so one list position indexes both.
        for (PersonRecord g : guests) names.add(GuestStore.getDisplayName(this, dbh, g.getId(), 2));
        dbh.close();

        ListView list = findViewById(R.id.customers_list);
        // Each guest gets one line, using the framework's simple item layout.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // Without ppm the rows take no taps.
        if (getIntent().getBooleanExtra("ppm", false)) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cast makes pid a long extra, to be read with getLongExtra.
                    setResult(RESULT_OK, new Intent().putExtra("pid", (long) guests.get(position).getId()));
                    finish();
                }
            });
        }
    }
}
