/*
 * Loads one reservation type by the id in the "servant_id" extra and fills a form with its prefix,
 * name and shown flag. Save writes those three fields back to the servants table by _ID, sets
 * RESULT_OK and finishes; cancel only finishes. The DatabaseHelper opened in onCreate serves both
 * the load and the save listener, and onDestroy closes it.
 */
package gmin.app.reservations.ds.free;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import app.calc.AppInfo;
import app.calc.ColorMapper;
import app.calc.DatabaseHelper;

/** Edits the reservation type servant_id: its prefix, name and whether it is offered. */
public class UpdateServantActivity extends Activity {
    private DatabaseHelper dbh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo.applyTheme(this);
        setContentView(R.layout.activity_update_servant);
        dbh = new DatabaseHelper(this);
        // A missing extra gives -1, which goes to the lookup like any other id. A null result ends
        // the screen before any listener is set.
        final long servantId = getIntent().getLongExtra("servant_id", -1);
        ContentValues type = ColorMapper.getType(servantId, this, dbh);
        if (type == null) {
            finish();
            return;
        }
        // The fields are filled only on a fresh start. After recreation the views restore what the
        // user typed, and a refill would overwrite it.
        if (savedInstanceState == null) {
            ((EditText) findViewById(R.id.servant_prefix)).setText(type.getAsString(getString(R.string.fld_servant_first_name)));
            ((EditText) findViewById(R.id.servant_name)).setText(type.getAsString(getString(R.string.fld_servant_name)));
            // A missing flag counts as shown; only a stored 0 leaves the box unticked.
            Integer shown = type.getAsInteger(getString(R.string.fld_servant_viewon));
            ((CheckBox) findViewById(R.id.servant_viewon)).setChecked(shown == null || shown != 0);
        }

        findViewById(R.id.servant_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentValues values = new ContentValues();
                values.put(getString(R.string.fld_servant_first_name), ((EditText) findViewById(R.id.servant_prefix)).getText().toString());
                values.put(getString(R.string.fld_servant_name), ((EditText) findViewById(R.id.servant_name)).getText().toString());
                // Stored as 1 or 0, which the load above reads back as unticked only for 0.
                values.put(getString(R.string.fld_servant_viewon), ((CheckBox) findViewById(R.id.servant_viewon)).isChecked() ? 1 : 0);
                // The id is bound as text to the _ID placeholder. The count of updated rows is not
                // used, so RESULT_OK is set whether or not a row matched.
                dbh.getWritableDatabase().update(getString(R.string.servants_table), values,
                        BaseColumns._ID + " = ?", new String[]{String.valueOf(servantId)});
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.servant_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // dbh is assigned before the early finish in onCreate, so it is set by the time the
        // activity is destroyed.
        dbh.close();
        super.onDestroy();
    }
}
