/*
 * Starts the FileWatcher service whenever a broadcast reaches this receiver, without checking the
 * intent's action.
 */
package status.saver.totalstatusdownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class receiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, FileWatcher.class));
    }
}
