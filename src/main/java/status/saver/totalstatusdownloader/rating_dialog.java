/*
 * Builds and shows an exit prompt over MainActivity with three buttons, each of which finishes the
 * activity. Rate opens the app's Play Store page and records the rating flag, Don't Show records
 * the flag without opening anything, and Close App only finishes.
 */
package status.saver.totalstatusdownloader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class rating_dialog {
    public void show(MainActivity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Exit Dialog");
        builder.setMessage("If you liked the app, plese rate us or click close to close the app.");
        builder.setNegativeButton("Close App", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.finish();
            }
        });
        builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The page address is built from the running app's package name.
                    Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+context.getPackageName()));
                    context.startActivity(intent);
                    // Reached only if startActivity did not throw, so the flag is saved only when
                    // the store page could be opened.
                    saverating(context);
                    context.finish();
                }
                catch (Exception e){
                    // Reached when startActivity throws, for example when no app can handle the
                    // view intent. The flag stays unsaved, and the activity still finishes.
                    context.finish();
                }
            }
        });
        builder.setNeutralButton("Don't Show", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saverating(context);
                context.finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Writes true under key "rating" in the private RATING preferences. apply commits in the
     * background, so the call returns before the write reaches disk.
     */
    private void saverating(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences("RATING", Context.MODE_PRIVATE).edit();
        editor.putBoolean("rating", true);
        editor.apply();
    }
}
