/*
 * Runs the app under Robolectric and checks each user-facing job end to end. Tests start
 * activities or the FileWatcher service, click real views, then inspect started intents, files on
 * disk, toasts, dialogs and notifications. setUp rebuilds a fake external storage before every
 * test, with two images and one video in a statuses folder, so those counts hold unless a test
 * adds files. Scans and loads finish off the main thread, so waitFor polls conditions while
 * advancing the main looper. list and item reach a page's RecyclerView and lay it out so that its
 * rows exist.
 */
package status.saver.totalstatusdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ortiz.touchview.TouchImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/** One test a job of the app, through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private Application application;
    /**
     * Root of the fake external storage; it is wiped and refilled before each test.
     */
    private File storage;
    private File statuses;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // One storage folder for all tests: FileProvider keeps the first root it sees.
        storage = new File(System.getProperty("java.io.tmpdir"), "statussaver-test-storage");
        // Files.walk is only reached when the folder exists, since it throws on a missing start
        // path. Reverse order puts every child path before its parent, so .Statuses/a.jpg goes
        // before .Statuses and each folder is empty when it is deleted.
        try (Stream<Path> old = storage.exists() ? Files.walk(storage.toPath()) : Stream.empty()) {
            old.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        // This is the folder the home screen scans. Three bytes per file are not real media, so
        // images only decode where a test rewrites them, and videos have no readable duration.
        statuses = new File(storage, "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.mp4"}) {
            Files.write(new File(statuses, name).toPath(), new byte[]{1, 2, 3});
        }
        // Set only after seeding, so Environment.getExternalStorageDirectory in app code, as in
        // VideoPlayer.download, resolves under the fake root.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
    }

    @After
    public void tearDown() {
        // System properties outlive a test in the same JVM. Clearing store.newestVersion keeps an
        // offered update from reaching later tests.
        System.clearProperty("store.newestVersion");
    }

    /**
     * Runs up to 200 rounds. Each round advances the main looper's clock 50 ms to run posted and
     * delayed work, then sleeps 10 ms so background threads progress: about 10 s of looper time
     * and 2 s of real sleep at most. The last check asserts, so a condition that never holds fails
     * the test here.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Granting the storage permission first makes MainActivity scan at once instead of showing the
     * permission prompt. The method returns only once the image and video pages both have lists.
     */
    private MainActivity startMain() throws InterruptedException {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> list(activity, 0) != null && list(activity, 1) != null);
        return activity;
    }

    /**
     * Returns null while the pager, its adapter or the page's view is missing, so waitFor can poll
     * it. The list is whatever StartApp.find returns for the page view.
     */
    private static RecyclerView list(MainActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        if (pager == null || pager.getAdapter() == null) return null;
        View view = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView();
        return view == null ? null : StartApp.find(view);
    }

    /**
     * A list that was never laid out has no view holders, so it is measured and laid out in a 1080
     * by 1920 area first. The position must be among the rows bound in that area.
     */
    private static View item(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Depth-first search that checks the root itself first and returns the first view of the given
     * type, or null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Takes the next started intent off the shadow's queue, so each call consumes one; it returns
     * null when none is left.
     */
    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void scanFindsImagesAndVideosInEveryStatusesFolder() throws Exception {
        // A second statuses folder elsewhere on the storage, which the scan has to cover as well.
        File other = new File(storage, "Other/.Statuses");
        other.mkdirs();
        Files.write(new File(other, "d.jpg").toPath(), new byte[]{1});
        // Neither video has a readable duration; both are listed all the same.
        Files.write(new File(other, "e.mp4").toPath(), new byte[]{1});
        MainActivity activity = startMain();
        // The images are a.jpg, b.jpg and d.jpg; the videos are c.mp4 and e.mp4.
        assertEquals(3, list(activity, 0).getAdapter().getItemCount());
        assertEquals(2, list(activity, 1).getAdapter().getItemCount());
        // Row 1 is one of the two unreadable videos, so its label shows a zero duration as 00:00.
        assertEquals("00:00", ((TextView) item(list(activity, 1), 1).findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void imageOpensInViewerWithZoomableImage() throws Exception {
        // Rewrites a.jpg as a real 8 by 8 JPEG so it can be decoded and shown; b.jpg stays three
        // bytes.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(statuses, "a.jpg"));
        MainActivity activity = startMain();
        item(list(activity, 0), 0).findViewById(R.id.imageView).performClick();
        Intent intent = started(activity);
        assertEquals(ImageViewer.class.getName(), intent.getComponent().getClassName());
        // The tapped row's full path travels as the image extra.
        assertEquals(new File(statuses, "a.jpg").getPath(), intent.getStringExtra("image"));
        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, intent).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null && find(pager, TouchImageView.class) != null);
        // Two pages, one per seeded image, whether or not each file decodes.
        assertEquals(2, pager.getAdapter().getCount());
        // The progress view goes once Glide has put the picture into the zoomable view.
        waitFor(() -> viewer.findViewById(R.id.progress).getVisibility() == View.GONE);
        // The share bar hides itself after 4 s; one tap on the picture brings it back.
        View bar = (View) viewer.findViewById(R.id.whats).getParent().getParent();
        // Five seconds of looper time passes the hide delay with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, bar.getVisibility());
        find(pager, TouchImageView.class).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void savedImagesViewerKeepsOnlyImagesAndStartsAtTheTappedOne() throws Exception {
        ArrayList<String> saved = new ArrayList<>(Arrays.asList("a.jpg", "b.mp4", "c.jpeg", "d.png"));
        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, new Intent(application, ImageViewer.class)
                .putStringArrayListExtra("list", saved).putExtra("image", "c.jpeg").putExtra("mode", 1)).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
        // Two pages, with the tapped c.jpeg at index 1. So one entry before it survives the mode 1
        // filter, and d.png, which comes after it, does not.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Without a list there is no pager, and leaving the screen still saves its state.
        Robolectric.buildActivity(ImageViewer.class, new Intent(application, ImageViewer.class)).setup()
                .pause().saveInstanceState(new Bundle()).stop().destroy();
    }

    @Test
    public void videoOpensInPlayer() throws Exception {
        MainActivity activity = startMain();
        item(list(activity, 1), 0).findViewById(R.id.imageView).performClick();
        Intent intent = started(activity);
        assertEquals(VideoPlayer.class.getName(), intent.getComponent().getClassName());
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
        // VideoPlayer builds its VideoView in code with no id, so the test finds it by type in the
        // window.
        assertNotNull(find(player.getWindow().getDecorView(), android.widget.VideoView.class));
    }

    @Test
    public void savingAnImageAddsItToTheSavedTab() throws Exception {
        MainActivity activity = startMain();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        ArrayList<String> images = new ArrayList<>(Arrays.asList(new File(statuses, "a.jpg").getPath()));
        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, new Intent(application, ImageViewer.class)
                .putStringArrayListExtra("list", images).putExtra("image", images.get(0))).setup().get();
        waitFor(() -> viewer.findViewById(R.id.download) != null && ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter() != null);
        viewer.findViewById(R.id.download).performClick();
        // Saves go to a Total Status Saver folder at the storage root, and the file name is kept.
        File saved = new File(storage, "Total Status Saver/a.jpg");
        waitFor(() -> saved.exists() && list(activity, 2) != null && list(activity, 2).getAdapter().getItemCount() == 1);

        // A status that is gone by the time it is saved is reported, and nothing is saved.
        ArrayList<String> gone = new ArrayList<>(Arrays.asList(new File(statuses, "gone.jpg").getPath()));
        ImageViewer other = Robolectric.buildActivity(ImageViewer.class, new Intent(application, ImageViewer.class)
                .putStringArrayListExtra("list", gone).putExtra("image", gone.get(0))).setup().get();
        waitFor(() -> other.findViewById(R.id.download) != null && ((ViewPager) other.findViewById(R.id.pager)).getAdapter() != null);
        other.findViewById(R.id.download).performClick();
        waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        // A failed save leaves no file behind.
        assertFalse(new File(storage, "Total Status Saver/gone.jpg").exists());
    }

    @Test
    public void savedVideoOpensInPlayerKeepingOnlyVideosAndCanBeDeleted() throws Exception {
        // The saved folder gets one video and one picture before startup, so the saved page lists
        // both on its first scan.
        File folder = new File(storage, "Total Status Saver");
        folder.mkdirs();
        File video = new File(folder, "v.mp4");
        Files.write(video.toPath(), new byte[]{1});
        Files.write(new File(folder, "p.jpg").toPath(), new byte[]{1});
        MainActivity activity = startMain();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        waitFor(() -> list(activity, 2) != null);
        RecyclerView saved = list(activity, 2);
        // The test does not fix the row order on the saved page, so it clicks every row and
        // remembers the one that starts VideoPlayer. started consumes each intent, which leaves
        // the queue empty.
        int position = -1;
        for (int i = 0; i < saved.getAdapter().getItemCount(); i++) {
            item(saved, i).findViewById(R.id.imageView).performClick();
            Intent intent = started(activity);
            if (intent.getComponent().getClassName().equals(VideoPlayer.class.getName())) position = i;
        }
        // Clicked again for a fresh intent, since the loop consumed the earlier ones.
        item(saved, position).findViewById(R.id.imageView).performClick();
        Intent intent = started(activity);
        // Mode 1 marks a list of saved files; VideoPlayer then keeps only the .mp4 entries,
        // dropping p.jpg.
        assertEquals(1, intent.getIntExtra("mode", 0));
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
        player.findViewById(R.id.share).performClick();
        // share passes no package, so this is a plain ACTION_SEND carrying the video type.
        Intent share = started(player);
        assertEquals("video/*", share.getType());

        item(saved, position).findViewById(R.id.imageView).performLongClick();
        // The long press selects the row. The delete action then removes both the file and its
        // row, leaving only the picture.
        activity.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        assertEquals(1, saved.getAdapter().getItemCount());
    }

    @Test
    public void longPressSelectsSharesAndBackLeavesSelection() throws Exception {
        MainActivity activity = startMain();
        RecyclerView images = list(activity, 0);
        // A long press starts selection: the save action appears and the row's select mark shows.
        item(images, 0).findViewById(R.id.imageView).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.save));
        assertEquals(View.VISIBLE, item(images, 0).findViewById(R.id.select).getVisibility());
        activity.findViewById(R.id.share).performClick();
        Intent share = started(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Shared files go out as content URIs under the same provider authority that
        // VideoPlayer.send uses.
        assertEquals("status.saver.totalstatusdownloader.GFileProvider", uris.get(0).getAuthority());
        item(images, 0).findViewById(R.id.imageView).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, item(images, 0).findViewById(R.id.select).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void moreRowsOpenTheirScreens() throws Exception {
        MainActivity activity = startMain();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3);
        waitFor(() -> list(activity, 3) != null);
        // The order must match the rows of the last page, top to bottom: row i opens screens[i].
        Class<?>[] screens = {EmptyMessages.class, directChat.class, repeatedText.class, howtouse.class, Setting.class};
        for (int i = 0; i < screens.length; i++) {
            item(list(activity, 3), i).performClick();
            // started consumes each intent, so every round of the loop checks only its own click.
            assertEquals(screens[i].getName(), started(activity).getComponent().getClassName());
        }
    }

    @Test
    public void emptyMessageIsSentSharedAndCopied() {
        EmptyMessages activity = Robolectric.setupActivity(EmptyMessages.class);
        activity.findViewById(R.id.whats).performClick();
        Intent sent = started(activity);
        // The send button targets the com.whatsapp package; share below leaves the package unset.
        assertEquals("com.whatsapp", sent.getPackage());
        String blank = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("", blank.trim().replace("\u2063", ""));
        assertFalse(blank.isEmpty());
        activity.findViewById(R.id.share).performClick();
        assertNull(started(activity).getPackage());
        activity.findViewById(R.id.download).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The download button copies the same text to the clipboard rather than saving a file.
        assertEquals(blank, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void directChatOpensTheNumberWithItsDialCodeAndRefusesAShortOne() throws Exception {
        directChat activity = Robolectric.setupActivity(directChat.class);
        waitFor(() -> activity.findViewById(R.id.spin) != null && ((Spinner) activity.findViewById(R.id.spin)).getAdapter() != null);
        Spinner spinner = activity.findViewById(R.id.spin);
        // Looks up the entry 91,IN in the CountryCodes array so it can be selected by index.
        int india = Arrays.asList(activity.getResources().getStringArray(R.array.CountryCodes)).indexOf("91,IN");
        spinner.setSelection(india);
        EditText number = activity.findViewById(R.id.input_number);
        activity.findViewById(R.id.send).performClick();
        assertNotNull(number.getError());
        // An empty number sets an error and starts nothing.
        assertNull(started(activity));
        number.setText("9876543210");
        activity.findViewById(R.id.send).performClick();
        // The dial code is put in front of the number: 91 and 9876543210 give phone=919876543210.
        assertEquals("https://api.whatsapp.com/send?phone=919876543210", started(activity).getDataString());
        assertEquals(india, activity.getSharedPreferences("SELECTED_COUNTR", 0).getInt("position", -1));
    }

    @Test
    public void repeatedTextRepeatsAndRefusesEmptyInput() throws Exception {
        repeatedText activity = Robolectric.setupActivity(repeatedText.class);
        EditText text = activity.findViewById(R.id.edit);
        EditText count = activity.findViewById(R.id.editText2);
        // Bad fields are reported in turn: the text first, then the count.
        activity.findViewById(R.id.repeat).performClick();
        assertNotNull(text.getError());
        text.setText("ab");
        activity.findViewById(R.id.repeat).performClick();
        assertNotNull(count.getError());
        // Clears the old error so the next assertion sees only the new one.
        count.setError(null);
        // Eleven digits, more than the largest int, 2147483647; such a count is refused as well.
        count.setText("99999999999");
        activity.findViewById(R.id.repeat).performClick();
        assertNotNull(count.getError());
        count.setText("3");
        ((Switch) activity.findViewById(R.id.switch2)).setChecked(true);
        activity.findViewById(R.id.repeat).performClick();
        TextView result = activity.findViewById(R.id.text);
        waitFor(() -> result.getText().toString().equals("\nab\nab\nab"));
        activity.findViewById(R.id.share).performClick();
        assertEquals("\nab\nab\nab", started(activity).getStringExtra(Intent.EXTRA_TEXT));
        // One back press is handled once.
        int[] backs = {0};
        activity.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backs[0]++;
            }
        });
        // The test callback, added last, is the one a back press reaches. A count of one shows the
        // press was dispatched a single time.
        activity.onBackPressed();
        assertEquals(1, backs[0]);
    }

    @Test
    public void settingSwitchStopsAndStartsTheForegroundNotification() throws Exception {
        // Creating FileWatcher is enough to put it in the foreground with a notification.
        FileWatcher service = Robolectric.buildService(FileWatcher.class).create().get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        Setting activity = Robolectric.setupActivity(Setting.class);
        RecyclerView list = (RecyclerView) find(activity.getWindow().getDecorView(), RecyclerView.class);
        // Row 0 is the settings screen's only row, the foreground toggle, and it starts checked.
        Switch toggle = item(list, 0).findViewById(R.id.switch2);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Turning it off takes the running service out of the foreground and stores false under
        // foreg in FOREG. Turning it on puts the service back.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(activity.getSharedPreferences("FOREG", 0).getBoolean("foreg", true));
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void fileWatcherNotifiesOfANewStatusAndIsRestartedWhenDestroyed() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ServiceController<FileWatcher> controller = Robolectric.buildService(FileWatcher.class).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // A file written after the service has started must raise a notification with id 0 on
        // channelId, the channel that app.onCreate registers.
        Files.write(new File(statuses, "new.jpg").toPath(), new byte[]{1});
        waitFor(() -> shadowOf(manager).getNotification(0) != null);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals(app.channelId, notification.getChannelId());
        assertNotNull(manager.getNotificationChannel(app.channelId));
        // Earlier started services are cleared, so the next one read is the restart request made
        // on destroy.
        shadowOf(application).clearStartedServices();
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FileWatcher.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void helpOpensFromTheMenuAndShowsHowToUse() throws Exception {
        MainActivity activity = startMain();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.question));
        Intent intent = started(activity);
        assertEquals(howtouse.class.getName(), intent.getComponent().getClassName());
        howtouse help = Robolectric.buildActivity(howtouse.class, intent).setup().get();
        // The first TextView found depth-first in the window holds the help text.
        TextView text = (TextView) find(help.getWindow().getDecorView(), TextView.class);
        assertTrue(text.getText().toString().contains("Saved tab"));
    }

    @Test
    public void menuAndDrawerItems() throws Exception {
        MainActivity activity = startMain();
        Files.write(new File(statuses, "e.jpg").toPath(), new byte[]{1});
        // refresh rescans and picks up e.jpg, written after startup: three images instead of two.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        waitFor(() -> list(activity, 0) != null && list(activity, 0).getAdapter().getItemCount() == 3);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.privacy));
        assertEquals(Intent.ACTION_VIEW, started(activity).getAction());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.setting));
        assertEquals(Setting.class.getName(), started(activity).getComponent().getClassName());
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.saved));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.chat));
        assertEquals(directChat.class.getName(), started(activity).getComponent().getClassName());
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.contact));
        assertEquals("mailto", started(activity).getData().getScheme());
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.share));
        assertTrue(started(activity).getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));
    }

    @Test
    public void backAsksForARatingOnceThenFinishes() throws Exception {
        MainActivity activity = startMain();
        // The first back shows a rating dialog instead of leaving. text5 in it opens a view
        // intent, and a second back finishes the activity.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.text5).performClick();
        assertEquals(Intent.ACTION_VIEW, started(activity).getAction());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateIsOfferedOnlyWhenTheStoreHasANewerVersion() throws Exception {
        startMain();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Without the property, the only dialog shown, if any, is not the update dialog, which is
        // the one with R.id.button.
        assertTrue(dialog == null || dialog.findViewById(R.id.button) == null);

        // Setting store.newestVersion to 2 makes an update available. The dialog then shows, and
        // its button opens a link ending with id= and the package name.
        System.setProperty("store.newestVersion", "2");
        MainActivity activity = startMain();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        assertTrue(started(activity).getDataString().endsWith("id=" + activity.getPackageName()));
    }

    @Test
    public void permissionDeniedShowsThePromptAndGrantingScans() throws Exception {
        // Started without the storage permission, MainActivity asks first; refusing leaves the
        // stub panel with its allow button.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View allow = activity.findViewById(R.id.allow);
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.stub)).getVisibility());
        allow.performClick();
        // The allow button requests the permission with request code 101, the code passed back
        // below.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A granted result removes the stub, starts FileWatcher and scans, finding two images.
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertNull(activity.findViewById(R.id.stub));
        assertEquals(FileWatcher.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());
        waitFor(() -> list(activity, 0) != null && list(activity, 0).getAdapter().getItemCount() == 2);
    }

    @Test
    public void failedAdsHideTheBannerAndTheAppGoesOn() throws Exception {
        MainActivity activity = startMain();
        // After twenty seconds of looper time, the ad load has failed under test and the banner
        // container is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.video));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        // Drawer navigation still works after the failure: video moves the pager to page 1 and
        // starts nothing.
        assertNull(started(activity));
    }

    @Test
    public void recreatedHomeKeepsItsStatusesAndTheOldOneStopsListening() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> list(controller.get(), 0) != null);
        MainActivity old = controller.get();
        // recreate destroys the old activity and builds a new one from its saved state.
        controller.recreate();
        MainActivity activity = controller.get();
        // The restored pages show at once; pages built again later get the kept list.
        ViewPager pager = activity.findViewById(R.id.viewpager);
        waitFor(() -> StartApp.find(pager) != null && StartApp.find(pager).getAdapter().getItemCount() == 2);
        pager.setCurrentItem(3, false);
        pager.setCurrentItem(0, false);
        waitFor(() -> list(activity, 0) != null && list(activity, 0).getAdapter().getItemCount() == 2);
        // This is the same update broadcast that updater.check sends, so only a receiver that is
        // still registered can show a dialog.
        LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent("home").putExtra("data", "update"));
        shadowOf(Looper.getMainLooper()).idle();
        int updates = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog wraps its activity's context in a themed wrapper, so the base context names
            // the activity that showed it. No dialog may belong to old, and exactly one must
            // belong to the new activity.
            Context owner = ((ContextWrapper) dialog.getContext()).getBaseContext();
            assertTrue(owner != old);
            if (owner == activity) updates++;
        }
        assertEquals(1, updates);
    }

    @Test
    public void savingSelectedFilesReportsOnesThatAreGoneAndSavesTheRest() throws Exception {
        MainActivity activity = startMain();
        RecyclerView images = list(activity, 0);
        item(images, 0).findViewById(R.id.imageView).performLongClick();
        item(images, 1).findViewById(R.id.imageView).performLongClick();
        // a.jpg is removed after being selected, so saving must fail for it and still copy b.jpg.
        new File(statuses, "a.jpg").delete();
        ((View) images.getParent()).findViewById(R.id.save).performClick();
        waitFor(() -> "Some files could not be saved".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(storage, "Total Status Saver/b.jpg").exists());
        // After a partial failure the selection stays.
        assertEquals(View.VISIBLE, item(images, 1).findViewById(R.id.select).getVisibility());

        RecyclerView videos = list(activity, 1);
        item(videos, 0).findViewById(R.id.imageView).performLongClick();
        // The list's parent view holds this page's share and save buttons.
        View bar = (View) videos.getParent();
        bar.findViewById(R.id.share).performClick();
        assertEquals("video/*", started(activity).getType());
        // Reset so the wait below sees a new toast, not the same text left over from the image
        // save.
        ShadowToast.reset();
        new File(statuses, "c.mp4").delete();
        bar.findViewById(R.id.save).performClick();
        waitFor(() -> "Some files could not be saved".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deletingASavedFileKeepsTheDurationsOfTheOthers() throws Exception {
        MainActivity activity = startMain();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
        waitFor(() -> pages.getItem(2).getView() != null);
        File folder = new File(storage, "Total Status Saver");
        folder.mkdirs();
        File picture = new File(folder, "p.jpg");
        File video = new File(folder, "v.mp4");
        Files.write(picture.toPath(), new byte[]{1});
        Files.write(video.toPath(), new byte[]{1});
        // Gives v.mp4 a duration of 12500 ms in the fake metadata retriever before the saved page
        // reads it.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(application, Uri.fromFile(video)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "12500");
        // Files written after startup reach the saved page through the same refresh_download
        // broadcast that VideoPlayer.download sends, one path each.
        for (File file : new File[]{picture, video}) {
            LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent("home")
                    .putExtra("data", "refresh_download").putExtra("path", file.getPath()));
        }
        waitFor(() -> list(activity, 2) != null && list(activity, 2).getAdapter().getItemCount() == 2);
        RecyclerView saved = list(activity, 2);
        item(saved, 0).findViewById(R.id.imageView).performLongClick();
        ((View) saved.getParent()).findViewById(R.id.delete).performClick();
        assertEquals(1, saved.getAdapter().getItemCount());
        // The row left is the video, and its 12500 ms still shows as a label ending in :12,
        // counting whole seconds only.
        assertTrue(((TextView) item(saved, 0).findViewById(R.id.textView)).getText().toString().endsWith(":12"));
    }
}
