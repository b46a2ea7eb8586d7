package gmin.app.reservations.ds.free;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import sync.ExactAlarmPermission;

/**
 * Where the reservation screen sends the user to set up the alarms of its second reminder. With
 * the extra "po" (permission only) it opens the system screen that allows the app exact alarms;
 * it takes the caller's theme ("thi") and closes.
 */
public class ItemsListAct extends ComponentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getIntent().getIntExtra("thi", R.style.AppTheme));
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("po", false)) ExactAlarmPermission.request(this);
        finish();
    }
}
