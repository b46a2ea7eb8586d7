package gmin.app.reservations.ds.free;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import java.util.Locale;

import app.calc.SettingsStore;

/**
 * The launcher. Its first start creates and seeds the database; initDatabase leaves existing
 * tables as they are, so a later start keeps what is there.
 */
public class CsAppMl22Activity extends ComponentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SettingsStore(this).initDatabase(Locale.getDefault().getLanguage());
    }
}
