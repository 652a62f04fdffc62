/*
 * Shows R.string.help_text in a TextView inside a ScrollView so that long help can scroll. The
 * padding is 32 pixels on every side.
 */
package status.saver.totalstatusdownloader;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class howtouse extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(R.string.help_text);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(text);
        setContentView(scrollView);
        setTitle(R.string.how_to_use);
    }
}
