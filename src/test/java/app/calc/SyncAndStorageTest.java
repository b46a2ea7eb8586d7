/*
 * Tests sync bookkeeping and the file folder move. SyncState keeps per-channel pending flags, and
 * startSyncIfPending starts ConnMonitorSrvc only when the device is online, sync is enabled and a
 * channel is pending. The service clears the flag it handled and stops itself. ChangeTracker keeps
 * modified and synced times in a shadow table row that data changes stamp while tracking is on.
 * SettingsStore.migrateStorageDir moves the configured files folder to app-specific external
 * storage and rewrites the stored path only when the move succeeds.
 */
package app.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import gmin.app.reservations.ds.free.ConnMonitorSrvc;
import gmin.app.reservations.ds.free.CsAppMl22Activity;
import gmin.app.reservations.ds.free.R;

/** Sync bookkeeping (SyncState, the sync service, ChangeTracker's shadow row) and the file folder's move. */
@RunWith(RobolectricTestRunner.class)
public class SyncAndStorageTest {

    private Activity activity;
    private DatabaseHelper dbh;
    private ShadowApplication app;

    @Before
    public void setUp() {
        // The chart's load task runs on the test thread, so no pool thread outlives the test.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(CsAppMl22Activity.class).setup().get();
        dbh = new DatabaseHelper(activity);
        app = shadowOf(activity.getApplication());
    }

    /**
     * Writes the sync switch into the package-named preferences with commit, so the value is
     * stored before the next call reads it.
     */
    private void setSyncEnabled(boolean on) {
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean(activity.getString(R.string.pref_sync_enabled), on).commit();
    }

    @Test
    public void pendingChannelStartsTheSyncServiceWhichMarksItSynced() {
        goOnline();
        setSyncEnabled(true);
        // Saving a remote time with 2 marks the gdg channel pending and leaves gdc clear.
        new SyncState().saveRemoteTime(activity, System.currentTimeMillis(), 2);
        assertTrue(SyncState.hasPendingGdg(activity));
        assertFalse(SyncState.hasPendingGdc(activity));

        // Online, enabled and pending, so the service is started with its start action.
        SyncState.startSyncIfPending(activity);
        Intent started = app.getNextStartedService();
        assertEquals(ConnMonitorSrvc.class.getName(), started.getComponent().getClassName());
        assertEquals("ConnMonitorSrvc:start", started.getAction());

        // One start command clears the pending flag and stops the service; the next check then
        // finds nothing to start.
        ConnMonitorSrvc service = Robolectric.buildService(ConnMonitorSrvc.class, started).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(SyncState.hasPendingGdg(activity));
        SyncState.startSyncIfPending(activity);
        assertNull(app.getNextStartedService());
    }

    @Test
    public void syncStartsOnlyWhenOnlineEnabledAndPending() {
        // Channel 1 is pending, and the test first removes connectivity, then the sync switch,
        // before all three conditions hold.
        new SyncState().saveRemoteTime(activity, System.currentTimeMillis(), 1);
        setSyncEnabled(true);
        SyncState.startSyncIfPending(activity);
        assertNull(app.getNextStartedService());                       // offline

        goOnline();
        setSyncEnabled(false);
        SyncState.startSyncIfPending(activity);
        assertNull(app.getNextStartedService());                       // sync off

        setSyncEnabled(true);
        SyncState.startSyncIfPending(activity);
        assertTrue(app.getNextStartedService() != null);               // all three hold
    }

    /** The device's default network, given internet access. */
    private void goOnline() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * Edits the lowest-id person row through raw SQL rather than through RecordStore.
     */
    private void touchGuests() {
        dbh.getWritableDatabase().execSQL("UPDATE " + activity.getString(R.string.table_person_info)
                + " SET " + activity.getString(R.string.field_name) + " = 'X' WHERE _id = (SELECT MIN(_id) FROM "
                + activity.getString(R.string.table_person_info) + ")");
    }

    @Test
    public void trackedChangesStampTheShadowRowOnlyWhileTrackingIsOn() {
        long initial = ChangeTracker.getModifiedMillis(activity, dbh);
        // With tracking off (0) the edit leaves the modified time as it was and nothing is
        // pending.
        ChangeTracker.setEnabled(activity, dbh, 0);
        touchGuests();
        assertEquals(initial, ChangeTracker.getModifiedMillis(activity, dbh));
        assertFalse(ChangeTracker.hasPendingSync(activity, dbh));

        ChangeTracker.setEnabled(activity, dbh, 1);
        // Floors to the whole second, so a stamp stored with second precision still passes the
        // lower bound.
        long before = System.currentTimeMillis() / 1000 * 1000;
        touchGuests();
        long modified = ChangeTracker.getModifiedMillis(activity, dbh);
        assertTrue(modified >= before && modified <= System.currentTimeMillis());
        assertTrue(ChangeTracker.hasPendingSync(activity, dbh));
    }

    @Test
    public void pendingSyncComparesModifiedWithSynced() {
        touchGuests();
        long modified = ChangeTracker.getModifiedMillis(activity, dbh);
        // Pending means modified later than synced: synced 1 ms earlier is pending, while equal or
        // 5000 ms later is not.
        ChangeTracker.setSyncedMillis(activity, dbh, modified - 1);
        assertTrue(ChangeTracker.hasPendingSync(activity, dbh));
        ChangeTracker.setSyncedMillis(activity, dbh, modified);
        assertFalse(ChangeTracker.hasPendingSync(activity, dbh));
        ChangeTracker.setSyncedMillis(activity, dbh, modified + 5000);
        assertFalse(ChangeTracker.hasPendingSync(activity, dbh));

        // After the shadow table is dropped and a new helper is opened, nothing is pending and the
        // modified time reads -1.
        dbh.getWritableDatabase().execSQL("DROP TABLE " + activity.getString(R.string.table_shadow_info));
        dbh.close();
        dbh = new DatabaseHelper(activity);
        assertFalse(ChangeTracker.hasPendingSync(activity, dbh));
        assertEquals(-1, ChangeTracker.getModifiedMillis(activity, dbh));
    }

    @Test
    public void migrateMovesTheFileFolderToExternalStorageAndStoresItsPathOnlyWhenTheMoveWorks() throws IOException {
        String key = activity.getString(R.string.cfg_files_folder);
        // The old folder holds one report inside a subfolder, so the move has to carry nested
        // content.
        File old = new File(activity.getFilesDir(), "old_folder");
        File report = new File(old, "reports/r1.html");
        assertTrue(report.getParentFile().mkdirs());
        try (FileWriter w = new FileWriter(report)) {
            w.write("report");
        }
        SettingsStore.updateParam(activity, key, old.getPath());
        // The target is the named folder under the first external files directory.
        File moved = new File(ContextCompat.getExternalFilesDirs(activity, null)[0], activity.getString(R.string.storage_folder_name));

        // a file in the way makes the move fail: the stored path still leads to the files
        File blocker = new File(moved, "reports");
        // A plain file named reports in the target collides with the source's reports subfolder.
        assertTrue(moved.mkdirs() || moved.isDirectory());
        assertTrue(blocker.createNewFile());
        SettingsStore.migrateStorageDir(activity);
        // After the failed move, the stored path and the report are both unchanged.
        assertEquals(old.getPath(), SettingsStore.getParamValue(activity, key));
        assertTrue(report.isFile());
        assertTrue(blocker.delete());

        // With the blocker removed, the move succeeds: the new path is stored, the report is under
        // the target and the old folder is gone.
        SettingsStore.migrateStorageDir(activity);
        assertEquals(moved.getPath(), SettingsStore.getParamValue(activity, key));
        assertTrue(new File(moved, "reports/r1.html").isFile());
        assertFalse(old.exists());
    }
}
