/*
 * Runs as a service that watches a status-media folder on external storage and posts a
 * notification whenever a file appears there. onCreate registers a local broadcast receiver for
 * action "watcher", whose "data" extra switches the persistent foreground notification on with
 * "start" and off with any other value, and goes foreground at once unless the "foreg" preference
 * is false. On API 23 and later each onStartCommand builds a new FileObserver for the folder in
 * the static field, and the START_STICKY result asks the system to restart the service after it is
 * killed. onDestroy stops the observer, unregisters the receiver and sends an explicit broadcast
 * to the receiver class.
 */
package status.saver.totalstatusdownloader;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;

public class FileWatcher extends Service
{
    /**
     * Static, so each onStartCommand stops and replaces the watcher from the previous start.
     * onBind and onDestroy stop whichever one is current.
     */
    private static observer observer;




    /**
     * A broadcast without a "data" extra makes equals throw a NullPointerException, which the
     * catch swallows, so such a broadcast changes nothing.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getStringExtra("data").equals("start"))
                {
                    startforeg();
                }
                else {

                    stopForeground(true);
                }
            }
            catch (Exception x){}
        }
    };
    @Override
    public IBinder onBind(Intent intent) {
        if (observer!=null)observer.stopWatching();

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Only intents sent through LocalBroadcastManager inside this process with action
        // "watcher" reach it; onDestroy unregisters the same receiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver,new IntentFilter("watcher"));

        if (isforegroundallowed())startforeg();

    }

    /**
     * Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent that opens MainActivity,
     * reusing an instance already on top through CLEAR_TOP and SINGLE_TOP. Because startForeground
     * always uses notification id 1, repeated "start" broadcasts replace that notification instead
     * of adding more.
     */
    private void startforeg() {

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        // Uses the foreground channel, separate from the channel that send() uses for new-status
        // alerts.
        Notification notification = new NotificationCompat.Builder(this, app.foregroundchannelID)
                .setContentTitle("Waiting for new status")
                .setContentText("Status saver service running")
                .setSmallIcon(R.drawable.notify)
                .setContentIntent(contentIntent).build();


        startForeground(1, notification);


    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Below API 23 no observer is built, since this is the only place one is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Stopping the previous observer before replacing it keeps a single observer at a time
            // delivering events for the folder.
            if (observer!=null)observer.stopWatching();
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){

                // The folder path is fixed relative to the external-storage root and is the same
                // in both branches.
                File path= new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses");
                observer = new observer(path.getAbsolutePath());
                observer.startWatching();

            }
            else  {
                File path= new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses");
                observer = new observer(path.getAbsolutePath());
                observer.startWatching();
            }

        }


        // START_STICKY makes the system recreate the service after a kill, calling onStartCommand
        // again, which rebuilds the observer.
        return START_STICKY;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (observer!=null)observer.stopWatching();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);

        // Sent last, after the observer and the local receiver have been released.
        this.sendBroadcast(new Intent(this, receiver.class));
    }

    private class observer extends FileObserver {

        public observer(String path) {
            // Subscribes to every event kind, but onEvent reacts only when the event value equals
            // CREATE or MOVED_TO exactly.
            super(path, FileObserver.ALL_EVENTS);
            Log.d("filedellog", "start");
        }

        @Override
        public void onEvent(int event, final String file) {

            // FileObserver delivers events on its own background thread, so this runs off the main
            // thread; send() only builds and posts a notification.
            if ((event == FileObserver.CREATE || event == FileObserver.MOVED_TO) && !".probe".equals(file)) { // new file in the status folder, ignoring .probe
                Log.d("filedellog", "create File path--> " + file);
                FileWatcher.this.send(FileWatcher.this.getApplicationContext(),"New status available","A new status is available to download");

            }
        }

    }

    /**
     * Request code 901 with FLAG_CANCEL_CURRENT replaces any earlier alert's PendingIntent, and
     * notification id 0 makes each new-status alert replace the last one instead of stacking; id 0
     * stays apart from the foreground notification's id 1.
     */
    public void send(Context context,String title,String msg)  {
        try {
        Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 901, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        NotificationCompat.Builder mBuilder = null;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder = new NotificationCompat.Builder(context,  app.channelId)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setSmallIcon(R.drawable.notify)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.tini_icon))
                        .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentIntent(contentIntent);


            }
            // Priority is HIGH, raised to MAX on API 24 and later; from API 26 the channel's
            // importance decides how the alert is shown.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                mBuilder.setPriority(Notification.PRIORITY_MAX);

            }
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

           mNotificationManager.notify(0, mBuilder.build());
            Log.d("notisendlog","snd");

        }
        catch (Exception e){
            // Any exception is logged under the tag "noerror" and that alert is dropped without
            // retry.
            Log.d("noerror",e.toString());
        }
    }

    /**
     * Defaults to true, so the service goes foreground unless "foreg" in the "FOREG" preferences
     * has been stored as false.
     */
    private boolean isforegroundallowed()
    {
        SharedPreferences sharedPreferences=  getSharedPreferences("FOREG",MODE_PRIVATE);
        return sharedPreferences.getBoolean("foreg",true);
    }


}
