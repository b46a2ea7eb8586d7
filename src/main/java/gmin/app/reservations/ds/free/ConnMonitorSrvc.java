package gmin.app.reservations.ds.free;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service that runs a pending sync. No sync can be enabled in this build, so it stops at once. */
public class ConnMonitorSrvc extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
