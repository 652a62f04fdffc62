package status.saver.totalstatusdownloader;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import store.AppStore;

public class updater {
    private MainActivity activity;

    public updater(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Asks the store for the newest version code; when it is above the installed one and offer is
     * true, MainActivity is told through "home" to show the update dialog.
     */
    public void check(boolean offer) {
        try {
            int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            if (offer && AppStore.newestVersionCode(activity.getPackageName()) > installed) {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("home").putExtra("data", "update"));
            }
        } catch (Exception e) {
        }
    }
}
