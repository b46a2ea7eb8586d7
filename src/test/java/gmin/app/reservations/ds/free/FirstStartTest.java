/*
 * Robolectric tests of the app's first and later starts. Each test builds CsAppMl22Activity, then
 * reads back through DatabaseHelper and SettingsStore what that start wrote. The counts helper
 * returns the row counts of the five seeded tables, so one start's counts can be compared with
 * another's.
 */
package gmin.app.reservations.ds.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.calc.DatabaseHelper;
import app.calc.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /**
     * Table names are string resources, so the seeded tables are listed by resource id and
     * resolved with activity.getString inside counts.
     */
    private static final int[] SEEDED = {R.string.servants_table, R.string.rooms_table,
            R.string.price_list_table, R.string.guests_table, R.string.reservations_table};

    private static long[] counts(Activity activity) {
        DatabaseHelper dbh = new DatabaseHelper(activity);
        SQLiteDatabase db = dbh.getReadableDatabase();
        long[] n = new long[SEEDED.length];
        for (int i = 0; i < SEEDED.length; i++) {
            n[i] = DatabaseUtils.queryNumEntries(db, activity.getString(SEEDED[i]));
        }
        // Each call opens its own helper and closes it before returning, so two calls never share
        // a connection.
        dbh.close();
        return n;
    }

    @Before
    public void loadOnTheTestThread() {
        // The chart's load task runs on the test thread, so no pool thread outlives the test.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void firstStartSeedsAndSecondStartKeepsTheData() {
        Activity first = Robolectric.buildActivity(CsAppMl22Activity.class).setup().get();
        long[] seeded = counts(first);
        for (long n : seeded) {
            assertTrue(n > 0);
        }
        String key = first.getString(R.string.cfg_days_shown);
        // The first start writes 14 for days shown. Changing it to 21 lets the second start show
        // whether settings are reseeded or kept.
        assertEquals("14", SettingsStore.getParamValue(first, key));
        SettingsStore.updateParam(first, key, "21");
        assertEquals("21", new SettingsStore(first).getParam(key));

        Activity second = Robolectric.buildActivity(CsAppMl22Activity.class).setup().get();
        // The arrays are compared through their string forms, so every table must keep exactly its
        // first-start count in the same order.
        assertEquals(java.util.Arrays.toString(seeded), java.util.Arrays.toString(counts(second)));
        assertEquals("21", SettingsStore.readAllParams(second).getAsString(key));
    }

    @Test
    @Config(qualifiers = "en")
    public void aLanguageWithoutCountryStillSeedsEveryTable() {
        // With only the language qualifier en and no country, every seeded table must still be
        // non-empty.
        Activity first = Robolectric.buildActivity(CsAppMl22Activity.class).setup().get();
        for (long n : counts(first)) {
            assertTrue(n > 0);
        }
        // The currency setting must equal the currency_list resource for this locale.
        assertEquals(first.getString(R.string.currency_list), SettingsStore.getParamValue(first, first.getString(R.string.settings_currency)));
    }
}
