/*
 * Hosts sendmessage_fragment in a FrameLayout that is given the id container in code, so the
 * transaction can find it. The fragment is added only on a first start, because after recreation
 * the fragment manager restores it itself.
 */
package status.saver.totalstatusdownloader;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import status.saver.totalstatusdownloader.fragments.sendmessage_fragment;

public class directChat extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.container);
        setContentView(frame);
        setTitle(R.string.direct_chat);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new sendmessage_fragment()).commit();
        }
    }
}
