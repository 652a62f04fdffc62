/*
 * Registers two notification channels at process start, only on API 26 and up where channels
 * exist. channelId at default importance carries the new-status notification, and
 * foregroundchannelID uses low importance. Creating an existing channel again leaves it in place,
 * so this can run on every launch.
 */
package status.saver.totalstatusdownloader;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public class app extends Application {
    public static final String channelId = "new_status";
    public static final String foregroundchannelID = "status_watcher";

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(channelId, "New statuses", NotificationManager.IMPORTANCE_DEFAULT));
            manager.createNotificationChannel(new NotificationChannel(foregroundchannelID, "Status watcher", NotificationManager.IMPORTANCE_LOW));
        }
    }
}
