/*
 * Starts MainActivity under Robolectric on a folder of status files and reports what the app
 * shows. start() makes the "statuses" folder external storage. It registers each .mp4/.3gp file's
 * duration, read by durationMs, with the shadow MediaMetadataRetriever, and grants write
 * permission, all before the activity is built. It then runs the main looper, draws frames into a
 * 1080x1920 bitmap that is saved as a PNG, and prints the visible texts (printTexts) and each
 * tab's list size (find). durationMs walks the MP4 box tree, recursing into moov.
 */
package status.saver.totalstatusdownloader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Starts the app as its users do, with Robolectric as host: -Dstatuses names the folder used as
 * external storage, -Dscreenshot the PNG written of the screen. Run through the README.
 * The host reads no video, so each video's duration is read here from its own header, as a
 * device would, and handed to the host's MediaMetadataRetriever.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Without -Dstatuses the property is null and Paths.get throws, so the run stops here.
        Path statuses = Paths.get(System.getProperty("statuses"));
        ShadowEnvironment.setExternalStorageDirectory(statuses);
        List<Path> videos;
        try (Stream<Path> files = Files.walk(statuses)) {
            // Files.walk descends into subfolders, and the suffix test is case-sensitive, so a
            // file ending ".MP4" gets no duration.
            videos = files.filter(p -> p.toString().endsWith(".mp4") || p.toString().endsWith(".3gp")).collect(Collectors.toList());
        }
        for (Path video : videos) {
            try (RandomAccessFile file = new RandomAccessFile(video.toFile(), "r")) {
                long ms = durationMs(file, 0, file.length());
                // A result of -1 means no moov/mvhd was found, and such a video gets no duration
                // registered.
                if (ms >= 0) {
                    // The entry is keyed by this file Uri, so only a retriever given that same Uri
                    // gets the duration.
                    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(video.toFile())),
                            MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
                }
            } catch (EOFException e) {
                // A file cut off before its duration gets none.
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Fifty rounds of a 100 ms real sleep followed by running due main-thread tasks, about 5 s
        // in all, give background loading time to post its results.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        // Frames as a device draws them, so that Glide gets view sizes and its pictures fade in.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Each of the 40 rounds also advances the looper clock 50 ms, about 2 s of animation in
        // total, and the one bitmap keeps only the last frame drawn.
        for (int i = 0; i < 40; i++) {
            // 1080x1920 px is the configured 360x640 dp at xxhdpi's factor of 3.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            root.getViewTreeObserver().dispatchOnPreDraw();
            root.draw(new Canvas(bitmap));
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // Without -Dscreenshot the file is screen.png in the working directory.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "screen.png"))) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(root);
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        System.out.println("tabs: " + tabs.getTabCount());
        // This expects at least three fragments; with fewer, get(page) throws. A fragment with no
        // view gives find(null), which returns null and prints 0 items.
        for (int page = 0; page < 3; page++) {
            androidx.recyclerview.widget.RecyclerView list = find(activity.getSupportFragmentManager().getFragments().get(page).getView());
            System.out.println("tab " + page + ": " + (list == null ? 0 : list.getAdapter().getItemCount()) + " items");
        }
    }

    /** The duration in ms of the mvhd box in an mp4/3gp file's moov box, or -1 without one. */
    private static long durationMs(RandomAccessFile file, long start, long end) throws IOException {
        // The loop only reads a box when its full 8-byte size-and-type header fits before end.
        for (long pos = start; pos + 8 <= end; ) {
            file.seek(pos);
            // The 32-bit size is read as unsigned.
            long size = file.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            file.readFully(type);
            int header = 8;
            // A size of 1 means a 64-bit size follows the type, which makes the header 16 bytes.
            if (size == 1) {
                size = file.readLong();
                header = 16;
            } else if (size == 0) {
                // A size of 0 means the box runs to the end of the enclosing range.
                size = end - pos;
            }
            // A size smaller than its own header would never move pos forward, so the walk gives
            // up.
            if (size < header) return -1;
            String name = new String(type, StandardCharsets.ISO_8859_1);
            // Only moov's children are searched, and whatever that search returns is final, even
            // -1.
            if (name.equals("moov")) return durationMs(file, pos + header, pos + size);
            if (name.equals("mvhd")) {
                int version = file.readUnsignedByte();
                // After the version byte, 3 flag bytes follow, then the creation and modification
                // times: 4 bytes each in version 0 (3+8=11), 8 each in version 1 (3+16=19).
                file.skipBytes(version == 1 ? 19 : 11);
                long timescale = file.readInt() & 0xffffffffL;
                long duration = version == 1 ? file.readLong() : file.readInt() & 0xffffffffL;
                // For example, a duration of 9000 at a timescale of 600 gives 9000*1000/600 =
                // 15000 ms, truncated toward zero.
                return timescale == 0 ? -1 : duration * 1000 / timescale;
            }
            pos += size;
        }
        return -1;
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped with its whole subtree, and the rest is printed
        // depth-first.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Returns the first RecyclerView in depth-first pre-order, the view itself included, or null
     * if there is none or view is null.
     */
    static androidx.recyclerview.widget.RecyclerView find(View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView) return (androidx.recyclerview.widget.RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
