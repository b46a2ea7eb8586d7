package gmin.app.reservations.ds.free;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;

import app.calc.SyncState;

/**
 * STAND-IN. The real service uploads the pending channels to a cloud drive, a service that cannot
 * be had here. This one runs as a foreground service, records each pending channel (GDC, GDG) as
 * synced now, without uploading anything, and stops.
 */
public class ConnMonitorSrvc extends Service {

    private static final String CHANNEL_ID = "sync";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManagerCompat.from(this).createNotificationChannel(
                new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                        .setName(getString(R.string.sync_channel_name)).build());
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(getString(R.string.sync_running))
                .build();
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);

        long now = System.currentTimeMillis();
        SyncState state = new SyncState();
        if (SyncState.hasPendingGdc(this)) {
            state.saveGdcLocalTime(this, now);
        }
        if (SyncState.hasPendingGdg(this)) {
            state.saveGdgLocalTime(this, now);
        }

        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
