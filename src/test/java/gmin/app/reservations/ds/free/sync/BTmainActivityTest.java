/*
 * Exercises BTmainActivity's Bluetooth flow against Robolectric's adapter, location and
 * power-manager shadows. setUp enables Bluetooth and location and creates the peer device, and
 * pairAndGrant adds the bond and runtime permissions a session needs. Tests click the start or
 * send button and drive dialogs, permission callbacks and activity results by hand. They then poll
 * the peer socket from peerLink until it reports connected. A test that opens a second link calls
 * ShadowBluetoothDevice.reset before preparing the next peer socket.
 */
package gmin.app.reservations.ds.free.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Collections;

/** BTmainActivity started from its manifest entry; the Bluetooth shadows play the other device. */
@RunWith(RobolectricTestRunner.class)
public class BTmainActivityTest {

    /**
     * Shared with BluetoothSessionTest; WAKE_LOCK is granted separately in setUp, as it is not one
     * of these.
     */
    static final String[] BT_PERMISSIONS = {Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION};

    Application app;
    BluetoothAdapter adapter;
    BluetoothDevice peer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted for every test, so the wake lock checked in the last test can be taken.
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // The same device later made the only bonded one, so the session can find it to connect
        // to.
        peer = adapter.getRemoteDevice("00:11:22:33:44:55");
    }

    /**
     * Without the bond no connection is made, as the first click in
     * startOpensSessionOrReportsNoConnectionAndCaptionTurnsToSend shows.
     */
    void pairAndGrant() {
        shadowOf(adapter).setBondedDevices(Collections.singleton(peer));
        shadowOf(app).grantPermissions(BT_PERMISSIONS);
    }

    /** The socket the peer answers the next link with. */
    BluetoothSocket peerLink() throws Exception {
        return peer.createRfcommSocketToServiceRecord(BluetoothSession.SERIAL_PORT);
    }

    static void awaitConnected(BluetoothSocket link) throws InterruptedException {
        // The link is opened off the test thread, so this polls up to 300 times every 10 ms, about
        // 3 s, before asserting.
        for (int i = 0; i < 300 && !link.isConnected(); i++) Thread.sleep(10);
        assertTrue(link.isConnected());
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, so toasts, dialogs and started
        // activities exist before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String caption(Activity a) {
        return ((Button) a.findViewById(R.id.btnBTcomm8555971)).getText().toString();
    }

    /**
     * Needs a dialog to be showing; it presses its positive button and runs whatever that posts.
     */
    static void pressOk() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locationOffOpensSettingsThenClosesOrRestartsAndStarts() throws Exception {
        pairAndGrant();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With location off, the start click asks to open location settings instead of making a
        // session.
        shadowOf(lm).setLocationEnabled(false);

        BTmainActivity first = Robolectric.buildActivity(BTmainActivity.class).setup().get();
        click(first, R.id.btnBTcomm8555971);
        assertNull(first.btSession);
        pressOk();
        ShadowActivity.IntentForResult settings = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // The activity starts the settings screen for a result, and the result below is delivered
        // back with this same request code.
        assertEquals(18932, settings.requestCode);
        // Coming back cancelled makes the activity finish with RESULT_CANCELED.
        shadowOf(first).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(first.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(first).getResultCode());

        BTmainActivity second = Robolectric.buildActivity(BTmainActivity.class).setup().get();
        click(second, R.id.btnBTcomm8555971);
        pressOk();
        settings = shadowOf(second).getNextStartedActivityForResult();
        // Location is turned on before the result arrives, so the activity finds it enabled when
        // it checks.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(second).receiveResult(settings.intent, Activity.RESULT_OK, null);
        // The activity does not finish at once; idling 400 ms of main-looper time runs the delayed
        // finish and the restart Intent it starts.
        assertFalse(second.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        Intent restart = shadowOf(second).getNextStartedActivity();
        assertEquals(BTmainActivity.class.getName(), restart.getComponent().getClassName());

        // Built from the restart Intent, the new instance opens a session during setup without any
        // click.
        BTmainActivity third = Robolectric.buildActivity(BTmainActivity.class, restart).setup().get();
        assertNotNull(third.btSession);
        awaitConnected(peerLink());
    }

    @Test
    public void startOpensSessionOrReportsNoConnectionAndCaptionTurnsToSend() throws Exception {
        shadowOf(app).grantPermissions(BT_PERMISSIONS);
        ActivityController<BTmainActivity> c = Robolectric.buildActivity(BTmainActivity.class).setup();
        BTmainActivity a = c.get();
        assertEquals(a.getString(R.string.btn_start_scan), caption(a));
        click(a, R.id.btnBTcomm8555971);
        // Permissions are granted but no device is bonded, so the click only shows the failure
        // toast.
        assertEquals(a.getString(R.string.bt_mgmt_operation_status_failed), ShadowToast.getTextOfLatestToast());
        assertNull(a.btSession);

        pairAndGrant();
        click(a, R.id.btnBTcomm8555971);
        // The adapter is not discoverable yet, so the start asks the user to make it discoverable.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(a).getNextStartedActivity().getAction());
        awaitConnected(peerLink());
        c.pause().resume();
        // After pause and resume the caption stays on start while the scan mode is not
        // discoverable, and turns to send once it is.
        assertEquals(a.getString(R.string.btn_start_scan), caption(a));
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        c.pause().resume();
        assertEquals(a.getString(R.string.btn_send_data), caption(a));
    }

    @Test
    public void sendReconnectsAClosedSessionThenSendsTheFrame() throws Exception {
        pairAndGrant();
        ActivityController<BTmainActivity> c = Robolectric.buildActivity(BTmainActivity.class).setup();
        BTmainActivity a = c.get();
        click(a, R.id.btnBTcomm8555971);
        awaitConnected(peerLink());
        // Stopping closes the session, as the last test shows, so the send below has to reconnect
        // first.
        c.pause().stop();
        // Cleared before preparing the next peer socket, so the reconnect is answered by this new
        // link.
        ShadowBluetoothDevice.reset();
        BluetoothSocket link = peerLink();
        c.restart().resume();

        click(a, R.id.btnSend);
        awaitConnected(link);
        // The first send only reconnects and writes nothing yet.
        assertEquals(0, shadowOf(link).getOutputStreamSink().available());

        click(a, R.id.btnSend);
        byte[] got = new byte[9];
        new DataInputStream(shadowOf(link).getOutputStreamSink()).readFully(got);
        // The second send writes a 9-byte frame: one byte followed by an 8-byte long.
        assertArrayEquals(ByteBuffer.allocate(9).put((byte) 2).putLong(81139050L).array(), got);
    }

    @Test
    public void refusedPermissionShowsErrorGrantedOneStarts() throws Exception {
        ActivityController<BTmainActivity> c = Robolectric.buildActivity(BTmainActivity.class).setup();
        BTmainActivity a = c.get();
        ShadowActivity.PermissionsRequest onResume = shadowOf(a).getLastRequestedPermission();
        // Nothing is granted here, so the resume inside setup already asks for the permissions
        // with request code 4.
        assertEquals(4, onResume.requestCode);
        c.pause().resume();                                         // a refusal is not asked again
        assertSame(onResume, shadowOf(a).getLastRequestedPermission());
        click(a, R.id.btnBTcomm8555971);
        assertEquals(4, shadowOf(a).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // The callback is called directly with every permission denied, which shows the arguments
        // error and makes no session.
        a.onRequestPermissionsResult(4, asked, results);
        assertEquals(a.getString(R.string.bt_error_arguments), ShadowToast.getTextOfLatestToast());
        assertNull(a.btSession);

        pairAndGrant();
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // After the bond and the grants, the same callback with granted results opens a session.
        a.onRequestPermissionsResult(4, asked, results);
        assertNotNull(a.btSession);
        awaitConnected(peerLink());
    }

    @Test
    public void leavingClosesSessionAndReleasesWakeLockAndOrientation() throws Exception {
        pairAndGrant();
        ActivityController<BTmainActivity> c = Robolectric.buildActivity(BTmainActivity.class).setup();
        BTmainActivity a = c.get();
        click(a, R.id.btnBTcomm8555971);
        BluetoothSocket link = peerLink();
        awaitConnected(link);
        // While connected, the activity holds a wake lock and locks the screen to portrait.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());

        // Pausing and stopping closes both ends of the link, releases the wake lock and unlocks
        // the orientation.
        c.pause().stop();
        assertFalse(link.isConnected());
        assertFalse(a.btSession.isConnected());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
    }
}
