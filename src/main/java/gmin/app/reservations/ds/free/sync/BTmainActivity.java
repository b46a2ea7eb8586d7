/*
 * Runs a Bluetooth screen with two buttons. The main button first checks location services and
 * permissions, then creates a BluetoothSession and starts it once the adapter is enabled. The send
 * button reconnects a dropped session, or sends a nine-byte buffer when connected. If location
 * services are off, the user is sent to system settings. On return with location on, the activity
 * restarts itself with an "rsc" extra, which onStart turns into a replayed main-button click. A
 * partial wake lock, the session and the database helper follow the start/stop lifecycle, with
 * onStop releasing or closing all three.
 */
package gmin.app.reservations.ds.free.sync;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.activity.ComponentActivity;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import app.calc.AppInfo;
import app.calc.DatabaseHelper;
import app.calc.OrientationHelper;
import app.calc.PermissionChecker;
import app.calc.SettingsStore;
import codec.ByteUtils;

import java.util.Calendar;

public class BTmainActivity extends ComponentActivity {

    /**
     * Alias for this, so the anonymous listeners and runnables below can reach the activity
     * instead of their own inner instance.
     */
    final ComponentActivity activity = this;
    SettingsStore settingsStore = null;
    DatabaseHelper dbHelper = null;
    private PowerManager.WakeLock wakeLock = null;
    /** Set once the scan permission was asked for, so a refusal is not asked again on resume. */
    private boolean scanPermissionRequested = false;
    /**
     * Stays null until the main button builds it, and is set back to null by connectBluetooth when
     * no connection exists, so the next click builds a fresh one.
     */
    BluetoothSession btSession;
    Handler handler;
    /**
     * Request code that onActivityResult matches to recognise the return from the location
     * settings screen.
     */
    final int LOCATION_SETTINGS_REQUEST = 18932;

    // call BluetoothSession.startSession() when conditions are satisfied
    private void connectBluetooth() {
        // Without a session or its connection there is nothing to start, so the user sees a
        // failure message and the session is dropped for a rebuild on the next click.
        if (btSession == null || btSession.getConnection() == null) {
            AppInfo.showMessage(activity,
                    getString(R.string.bt_mgmt_operation_status_failed));
            btSession = null;
        } else {
            btSession.startSession(activity);
        }
    }

    // true when no permission request had to be issued
    private boolean hasBluetoothPermission() {
        // requestPermission returns true when it had to issue a request; the click then stops here
        // and resumes through onRequestPermissionsResult.
        return true != PermissionChecker.requestPermission(activity,
                handler, 4);
    }

    // asks the user to turn on location services when they are off
    private boolean promptLocationSettings() {
        // Below Android Q no prompt is shown and the click goes on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        if (LocationManagerCompat
                .isLocationEnabled((LocationManager)
                        getSystemService(Context.LOCATION_SERVICE))) {
            return false;
        }
        // Returning true makes the click stop. The settings screen opens only if the dialog
        // reports arg1 == 1.
        AppInfo.showDialog(activity, null, getString(R.string.msg_mygpsdata_location_disabled),
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.arg1 == 1)
                            startActivityForResult(
                                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                    LOCATION_SETTINGS_REQUEST);
                        return false;
                    }
                });
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOCATION_SETTINGS_REQUEST) {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // If location is still off after the settings screen, the activity gives up with
            // RESULT_CANCELED.
            if (false == LocationManagerCompat.isLocationEnabled(lm)) {
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            }
            // delay the call a little
            Handler hDelay = new Handler();
            // After 400 ms, this instance finishes and a new copy starts with rsc=1, which its
            // onStart turns into a main-button click.
            hDelay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(activity, activity.getClass());
                    i.putExtra("rsc", 1);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    activity.startActivity(i);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }, 400);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the same layout adjustment done in onCreate, so a rotation keeps that layout.
        AppInfo.adjustLayout(activity, 2131296299);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo.applyTheme(activity);
        // Hide the window title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bluetooth_mgmt);
        final Button mainButton = this.findViewById(R.id.btnBTcomm8555971);

        AppInfo.adjustLayout(activity, 2131296299);
        OrientationHelper.applyRotationOrientation(activity);

        settingsStore = new SettingsStore(this.getApplicationContext());
        dbHelper = new DatabaseHelper(this.getApplicationContext());
        handler = new Handler();
        // Without the WAKE_LOCK permission, onCreate ends here: wakeLock stays null and neither
        // button gets a click listener.
        if (checkSelfPermission(Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ds:lt:WL7A43k93aBT");
        if (null != wakeLock) {
            try {
                wakeLock.acquire();
            } catch (Exception ignored) {
            }
        }

        // In a freshly created instance btSession is still null, so the caption is set to the
        // start-scan text.
        if ((null == btSession || null == btSession.adapter)) {
            mainButton.setText(getString(R.string.btn_start_scan));
        }

        // process mainButton button click
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (promptLocationSettings() == true) {
                    return;
                }

                if (hasBluetoothPermission()) {
                    if (null == btSession || null == btSession.adapter) {
                        btSession = new BluetoothSession(activity, dbHelper, settingsStore);
                    }
                    // While the adapter is off, the click ends without starting anything.
                    if (btSession.adapter.isEnabled()) {
                        connectBluetooth();
                    }
                }
            }
        });

        // process btnSend button click
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null session means the main button has not set one up yet.
                if (null == btSession) return; //not bonded/connected
                if (!btSession.isConnected()) {
                    btSession.connect(); //reconnect
                } else {
                    // Request code 1 guards sending. While a request is pending, nothing is sent.
                    if (true == PermissionChecker.requestPermission(activity,
                            handler, 1))
                        return; //do not request permission again until results come back
                    Calendar.getInstance();
                    // Nine bytes filled with 2, then putLong writes 81139050L into the buffer; the
                    // byte layout is decided by ByteUtils.
                    byte[] buffer = new byte[9];
                    ByteUtils.fillBytes((byte) 2, buffer);
                    ByteUtils.putLong(81139050L, buffer);
                    btSession.sendData(buffer);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // restore relative button captions
    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Uses the same request code 4 as hasBluetoothPermission, so a grant leads back to the
        // main button click. It asks once; the permissions that the platform lacks are not asked.
        if (!scanPermissionRequested && PermissionChecker.requestPermission(activity,
                handler, 4)) {
            scanPermissionRequested = true;
            return;
        }
        // The caption becomes send-data only when a connection exists and the adapter is on,
        // connectable and discoverable.
        if ((null != btSession && null != btSession.getConnection()) &&
                (btSession.adapter.isEnabled() &&
                        btSession.adapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)) {
            ((Button) findViewById(R.id.btnBTcomm8555971)).setText(getString(R.string.btn_send_data));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A nonzero result from handlePermissionResult shows an error. Zero replays the
        // main-button click, which runs the location and permission checks again.
        if (0 != PermissionChecker.handlePermissionResult(this, new Handler(),
                requestCode, permissions, grantResults))
            AppInfo.showMessage(activity, getString(R.string.bt_error_arguments));
        else
            findViewById(R.id.btnBTcomm8555971).callOnClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The extra defaults to -1, so only the restart from onActivityResult triggers the click,
        // once.
        if (getIntent().getIntExtra("rsc", -1) > -1) { // restarted after location services were enabled
            // Removing the extra keeps later onStart calls, such as after returning from another
            // app, from repeating the click.
            getIntent().removeExtra("rsc");
            findViewById(R.id.btnBTcomm8555971).callOnClick();
        }
        // Pairs with the release in onStop when the activity comes back.
        if (null != wakeLock && !wakeLock.isHeld()) {
            try {
                wakeLock.acquire();
            } catch (Exception ignored) {
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The session is closed on every stop, so a running transfer does not outlive a visible
        // screen.
        if (null != btSession) {
        btSession.closeSession(this, false);
        }

        // Pairs with the acquire in onCreate, or in onStart after a restart.
        if (null != wakeLock) {
            try {
                wakeLock.release();
            } catch (Exception ignored) {
            }
        }
        // The helper is closed here, while onStart does not reopen it.
        if (null != dbHelper) {
            dbHelper.close();
        }
        // Undoes the orientation applied in onCreate.
        OrientationHelper.resetOrientation(activity);
    }

}
