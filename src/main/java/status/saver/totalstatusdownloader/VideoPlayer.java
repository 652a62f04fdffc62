/*
 * Builds a video player screen in code. onCreate filters the incoming paths into videos, picks the
 * starting index into current, stacks a VideoView above the inflated sharing bar and calls play.
 * current is shared state: the completion listener advances it, and send and download read the
 * path at current. So each button acts on whatever video is playing at the moment of the tap.
 */
package status.saver.totalstatusdownloader;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Plays the chosen video of the list in the extras; at its end the next one follows. Mode 1 (saved
 * files) keeps only the videos of the list. The sharing bar acts on the video playing.
 */
public class VideoPlayer extends AppCompatActivity {
    private ArrayList<String> videos = new ArrayList<>();
    private int current;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> list = getIntent().getStringArrayListExtra("list");
        for (String s : list) {
            // Mode 1 example: the list [p.jpg, v.mp4] becomes [v.mp4]. Any other mode, or none,
            // keeps every entry.
            if (getIntent().getIntExtra("mode", 0) != 1 || s.endsWith(".mp4")) {
                videos.add(s);
            }
        }
        // indexOf gives -1 when the chosen path is absent or was filtered out, so playback then
        // starts at the first video.
        current = Math.max(0, videos.indexOf(getIntent().getStringExtra("video")));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        videoView = new VideoView(this);
        // A height of 0 with weight 1 lets the video take all the space the sharing bar leaves.
        layout.addView(videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        View sharing = getLayoutInflater().inflate(R.layout.sharing, layout, false);
        layout.addView(sharing);
        setContentView(layout);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Playback stops after the last video rather than wrapping round to the first.
                if (current + 1 < videos.size()) {
                    current++;
                    play();
                }
            }
        });
        // Both of these buttons send to the com.whatsapp package. share passes null, so any app
        // that accepts the intent can answer.
        sharing.findViewById(R.id.whats).setOnClickListener(v -> send("com.whatsapp"));
        sharing.findViewById(R.id.makestatus).setOnClickListener(v -> send("com.whatsapp"));
        sharing.findViewById(R.id.share).setOnClickListener(v -> send(null));
        sharing.findViewById(R.id.download).setOnClickListener(v -> download());
        play();
    }

    private void play() {
        videoView.setVideoPath(videos.get(current));
        videoView.start();
    }

    private void send(String app) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            // getUriForFile throws for a file outside the provider's configured paths. That
            // failure, like a missing target app, ends in the empty catch with nothing shown.
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), "status.saver.totalstatusdownloader.GFileProvider", new File(videos.get(current)));
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.setType("video/*");
            share.setPackage(app);
            startActivity(share);
        } catch (Exception e) {
        }
    }

    private void download() {
        File source = new File(videos.get(current));
        File folder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        folder.mkdirs();
        // Example: c.mp4 from a statuses folder is copied to c.mp4 in the folder named by
        // R.string.app_name at the storage root. Because the name is kept, a second save of the
        // same file is refused with Already downloaded.
        File target = new File(folder, source.getName());
        if (target.exists()) {
            Toast.makeText(this, "Already downloaded", Toast.LENGTH_SHORT).show();
            return;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            return;
        }
        Toast.makeText(this, "Downloaded", Toast.LENGTH_SHORT).show();
        // The home receiver takes refresh_download with a path to add this one file to the saved
        // page, as AppTest also drives it directly.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("home").putExtra("data", "refresh_download").putExtra("path", target.getPath()));
    }
}
