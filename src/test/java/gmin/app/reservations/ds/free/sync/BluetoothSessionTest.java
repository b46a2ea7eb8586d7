/*
 * Tests BluetoothSession on its own, hosted by a plain Activity with the Bluetooth permissions
 * granted in setUp. The two other constructor arguments are null in every test. The tests check
 * connect, sendData, startSession, isConnected and getConnection against peer sockets made as in
 * BTmainActivityTest, including how a dead link is dropped and replaced on a later connect.
 */
package gmin.app.reservations.ds.free.sync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BluetoothSessionTest {

    Activity activity;
    BluetoothAdapter adapter;
    BluetoothDevice peer;

    @Before
    public void setUp() {
        // A fully built plain Activity serves as the Context and as the activity startSession may
        // start the discoverability request from.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(BTmainActivityTest.BT_PERMISSIONS);
        adapter = activity.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        peer = adapter.getRemoteDevice("00:11:22:33:44:55");
    }

    BluetoothSocket peerLink() throws Exception {
        return peer.createRfcommSocketToServiceRecord(BluetoothSession.SERIAL_PORT);
    }

    @Test
    public void noPairedPeerGivesNoConnectionAndConnectDoesNothing() {
        // No device is bonded, so there is no connection and connect has nothing to connect to.
        BluetoothSession session = new BluetoothSession(activity, null, null);
        assertNull(session.getConnection());
        session.connect();
        assertFalse(session.isConnected());
        assertNull(session.getConnection());
    }

    @Test
    public void discoverabilityIsAskedOnlyWhenNotYetDiscoverable() throws Exception {
        shadowOf(adapter).setBondedDevices(Collections.singleton(peer));
        // Already discoverable, so startSession starts no activity but still opens the link.
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        new BluetoothSession(activity, null, null).startSession(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        BTmainActivityTest.awaitConnected(peerLink());
    }

    @Test
    public void aFailedWriteOrConnectIsReplacedByANewLinkOnTheNextConnect() throws Exception {
        shadowOf(adapter).setBondedDevices(Collections.singleton(peer));
        BluetoothSession session = new BluetoothSession(activity, null, null);
        BluetoothSocket first = peerLink();
        session.connect();
        BTmainActivityTest.awaitConnected(first);

        // Closing the peer's sink makes the write fail, after which the session reports not
        // connected.
        shadowOf(first).getOutputStreamSink().close(); // the peer stops reading
        session.sendData(new byte[]{1});
        assertFalse(session.isConnected());
        ShadowBluetoothDevice.reset();
        BluetoothSocket second = peerLink();
        session.connect();
        BTmainActivityTest.awaitConnected(second);
        // The next connect replaces the failed link with the new socket and hands it out.
        assertSame(second, session.getConnection());

        second.close(); // the peer is gone before the next link opens
        ShadowBluetoothDevice.reset();
        BluetoothSocket third = peerLink();
        // The first connect after the peer closed fails, so the loop retries every 10 ms for up to
        // about 3 s until the third socket connects.
        session.connect(); // fails on the dead link
        for (int i = 0; i < 300 && !third.isConnected(); i++) {
            Thread.sleep(10);
            session.connect();
        }
        assertTrue(third.isConnected());
        // The dead second link is no longer the one the session holds.
        assertNotSame(second, session.getConnection());
    }
}
