/*
 * Edits a guest in four text fields, each mapped to a guests table column by index. On save it
 * inserts or updates the row and hands the row's id back to the caller. The database helper opened
 * in onCreate serves both the load and the save, and is closed in onDestroy.
 */
package gmin.app.reservations.ds.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.EditText;

import app.calc.AppInfo;
import app.calc.DatabaseHelper;
import app.calc.GuestStore;
import common.ServiceDefaults;

/**
 * Creates a guest (user_db_id -1; the last name may come under the fld_lastname key) or edits
 * one; saving returns its id as user_db_id.
 */
public class CreateUserActivity extends Activity {
    /**
     * FIELDS and COLUMNS are read in step: entry i of one belongs to entry i of the other, so both
     * must change together.
     */
    private static final int[] FIELDS = {R.id.user_given_name, R.id.user_last_name, R.id.user_phone, R.id.user_email};
    private static final int[] COLUMNS = {R.string.fld_given_name, R.string.fld_lastname, R.string.contact_no, R.string.guest_email};

    private DatabaseHelper dbh;
    private long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo.applyTheme(this);
        setContentView(R.layout.activity_create_user);
        dbh = new DatabaseHelper(this);
        userId = getIntent().getLongExtra("user_db_id", -1);

        // When no guest row comes back, only the last name can be prefilled, and it comes from the
        // intent extra.
        ContentValues guest = GuestStore.getGuest(userId, this, dbh);
        // On a recreate the fields keep their restored text, so they are filled only on the first
        // start.
        if (savedInstanceState == null) {
            if (guest != null) {
                for (int i = 0; i < FIELDS.length; i++)
                    ((EditText) findViewById(FIELDS[i])).setText(guest.getAsString(getString(COLUMNS[i])));
            } else if (getIntent().hasExtra(getString(R.string.fld_lastname))) {
                ((EditText) findViewById(R.id.user_last_name)).setText(getIntent().getStringExtra(getString(R.string.fld_lastname)));
            }
        }

        findViewById(R.id.user_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentValues values = new ContentValues();
                for (int i = 0; i < FIELDS.length; i++)
                    values.put(getString(COLUMNS[i]), ((EditText) findViewById(FIELDS[i])).getText().toString().trim());
                String table = getString(R.string.guests_table);
                // userId -1 means a new guest; the insert sets userId to the new row id, which the
                // result then returns.
                if (userId == -1) {
                    // a new guest gets the default type, whose colour marks it in the lists
                    values.put(getString(R.string.fld_servant_id), ServiceDefaults.getDefaultServantId(CreateUserActivity.this));
                    // the guest card and the guest list read the notes, which this screen does not ask for
                    values.put(getString(R.string.fld_contact_notes), "");
                    userId = dbh.getWritableDatabase().insertOrThrow(table, null, values);
                } else {
                    // An update writes only the four fields, so the type and notes set at creation
                    // stay as they are.
                    dbh.getWritableDatabase().update(table, values, BaseColumns._ID + " = ?", new String[]{String.valueOf(userId)});
                }
                setResult(RESULT_OK, new Intent().putExtra("user_db_id", userId));
                finish();
            }
        });
        findViewById(R.id.user_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing without setResult leaves the caller with RESULT_CANCELED and no id.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        dbh.close();
        super.onDestroy();
    }
}
