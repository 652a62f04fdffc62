/*
 * Shows a settings screen with one row, the foreground-notification toggle. settingadapter builds
 * that row from a one-item array of labels, and the RecyclerView inflated from grid_recycler
 * becomes the whole content view.
 */
package status.saver.totalstatusdownloader;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import status.saver.totalstatusdownloader.adapters.settingadapter;

public class Setting extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) getLayoutInflater().inflate(R.layout.grid_recycler, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new settingadapter(new String[]{getString(R.string.foreground_notification)}, this));
        setContentView(recyclerView);
        setTitle(R.string.setting);
    }
}
