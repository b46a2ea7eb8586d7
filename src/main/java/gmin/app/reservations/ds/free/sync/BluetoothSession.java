package gmin.app.reservations.ds.free.sync;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import app.calc.DatabaseHelper;
import app.calc.SettingsStore;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * An RFCOMM link (serial port profile) to the paired peer, the first bonded device.
 * startSession makes this device connectable and discoverable and opens the link, connect
 * reopens it, sendData writes a frame to it and closeSession closes it. A closed or failed link
 * is replaced by a new socket to the same peer on the next connect.
 */
public class BluetoothSession {

    static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** null when the device has no Bluetooth. */
    public BluetoothAdapter adapter;
    private BluetoothDevice peer;
    private volatile BluetoothSocket socket;
    private volatile boolean closed = true;

    public BluetoothSession(Activity activity, DatabaseHelper dbHelper, SettingsStore settings) {
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = (null == manager) ? null : manager.getAdapter();
        if (null == adapter) return;
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            peer = device;
            break;
        }
        if (null == peer) return;
        try {
            socket = peer.createRfcommSocketToServiceRecord(SERIAL_PORT);
            closed = false;
        } catch (IOException e) {
            socket = null;
        }
    }

    /** The link's socket, null when no peer is paired. */
    public BluetoothSocket getConnection() {
        return socket;
    }

    /** Asks to make this device connectable and discoverable, unless it is, and opens the link. */
    public void startSession(Activity activity) {
        if (adapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE));
        }
        connect();
    }

    public boolean isConnected() {
        BluetoothSocket link = socket;
        return null != link && link.isConnected();
    }

    /** Opens the link on a worker thread; a closed link is replaced by a new socket first. */
    public void connect() {
        if (null == peer) return;
        if (closed) {
            try {
                socket = peer.createRfcommSocketToServiceRecord(SERIAL_PORT);
                closed = false;
            } catch (IOException e) {
                return;
            }
        }
        final BluetoothSocket link = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    link.connect();
                } catch (IOException e) {
                    close(link);
                }
            }
        }).start();
    }

    /** Writes the frame to the link; a failed write closes it. */
    public void sendData(byte[] data) {
        BluetoothSocket link = socket;
        try {
            OutputStream out = link.getOutputStream();
            out.write(data);
            out.flush();
        } catch (IOException e) {
            close(link);
        }
    }

    /** Closes the link. */
    public void closeSession(Context context, boolean notify) {
        if (null != socket) close(socket);
    }

    private void close(BluetoothSocket link) {
        try {
            link.close();
        } catch (IOException ignored) {
        }
        if (link == socket) closed = true;
    }
}
