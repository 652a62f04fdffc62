/*
 * Shows the saved images and videos passed in its arguments as a two-column grid, with a centered
 * progress bar until the files are scanned. firstSetup scans on a worker thread: it keeps existing
 * files with known suffixes, reads video durations and then posts to the main thread to put either
 * the grid or a "no saved files" notice into root. A local broadcast receiver on the "saved"
 * action appends newly saved paths or clears the selection, then refreshes the grid, building it
 * first if the notice was showing. Selection is kept in files through addfile; addOptionMenu
 * overlays share, delete and status buttons that act on it, and hideoptionMenu hides them and
 * clears it, each telling the "home" channel.
 */
package status.saver.totalstatusdownloader.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import status.saver.totalstatusdownloader.R;
import status.saver.totalstatusdownloader.adapters.saved_adapter;

/**
 * Grid of saved image and video files with multi-select actions. paths, selected and time are
 * parallel lists: index i in each describes the same file, and all three are handed to
 * saved_adapter, so every insert must add to all of them.
 */
public class saved_fragment extends Fragment {
    /**
     * Activity set in onCreate; the receiver is registered and unregistered with this same
     * context.
     */
    private Context context;
    /**
     * Set while the option buttons are shown, so repeated addOptionMenu calls add only one
     * overlay.
     */
    private boolean optionMenu = false;
    /**
     * Overlay of option buttons; hideoptionMenu hides it and clears files only when it exists.
     */
    private LinearLayout optionlayout;
    /**
     * Paths chosen for the option actions; null until the first addfile call.
     */
    private ArrayList<String> files;
    /**
     * Container whose content is swapped between the progress bar, the grid and the empty notice.
     */
    private FrameLayout root;
    private saved_adapter saved_adapter;
    /**
     * True while the empty notice is shown; the receiver then has no adapter to notify and builds
     * the grid instead.
     */
    private boolean emptyshowing;
    private ArrayList<Boolean> selected;
    private ArrayList<String> time;
    private ArrayList<String> paths;
    private BroadcastReceiver broadcastReceiver;

    /**
     * Instance method that builds a new fragment; the list is stored under "files", the key
     * firstSetup reads.
     */
    public saved_fragment newInstance(ArrayList<String> files) {
        saved_fragment saved_fragment = new saved_fragment();
        Bundle args = new Bundle();
        args.putStringArrayList("files", files);
        saved_fragment.setArguments(args);
        return saved_fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = new FrameLayout(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(layoutParams);
        ProgressBar progressBar = new ProgressBar(getContext());
        FrameLayout.LayoutParams lparamsprogress = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(lparamsprogress);
        // Gravity is set on the same params object after setLayoutParams, so it still applies when
        // the bar is laid out.
        lparamsprogress.gravity = Gravity.CENTER;
        root.addView(progressBar);
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Registered in onCreate so that "add" and "remove" messages are handled even before the
        // scan finishes.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A missing extra leaves data null, so the equals call throws and the outer
                    // catch drops the message.
                    String data = intent.getStringExtra("data");
                    Log.d("receivelogsaved", data);
                    if (data.equals("remove"))
                        removeSelected();
                    if (data.equals("add")) {
                        String path = intent.getStringExtra("path");
                        // A path already listed is not added again, but the grid is still
                        // refreshed below.
                        if (!paths.contains(path)) {
                            paths.add(path);
                            selected.add(false);
                            Log.d("savedref", "path added " + path);
                            // Only the .mp4 and .3gp suffixes are treated as video; any other path
                            // gets "00:00".
                            if (path.endsWith(".mp4") || path.endsWith(".3gp")) {
                                File file = new File(path);
                                String duration = null;
                                long minutes, seconds = 0;
                                MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                                // METADATA_KEY_DURATION is a millisecond count as text;
                                // extractMetadata may return null, and the item then gets
                                // "00:00", as in firstSetup. For "125000" the result is 125 s,
                                // giving "2:5", since seconds are not zero-padded.
                                try {
                                    try {
                                        metadataRetriever.setDataSource(context, Uri.fromFile(file));
                                        duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                    } finally {
                                        metadataRetriever.release();
                                    }
                                    seconds = Long.parseLong(duration) / 1000;
                                    if (seconds < 60)
                                        duration = "00:" + seconds;
                                    else {
                                        minutes = seconds / 60;
                                        seconds = seconds - (60 * minutes);
                                        duration = minutes + ":" + seconds;
                                    }
                                } catch (Exception e) {
                                    duration = "00:00";
                                }
                                time.add(duration);
                            } else
                                time.add("00:00");
                        }
                    }
                    // refresh the list for every received message
                    if (emptyshowing) {
                        // With the notice showing, no adapter exists, so a fresh grid replaces the
                        // notice rather than notifying.
                        emptyshowing = false;
                        root.removeAllViews();
                        RecyclerView recyclerView = new RecyclerView(context);
                        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        root.addView(recyclerView);
                        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
                        // The adapter gets these same list objects, so later inserts and removals
                        // here become visible on notify.
                        saved_adapter = new saved_adapter(paths, time, saved_fragment.this, selected);
                        recyclerView.setAdapter(saved_adapter);
                    } else saved_adapter.notifyDataSetChanged();
                } catch (Exception e) {

                }
            }
        }, new IntentFilter("saved"));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called here because the posted runnable writes into root, which onCreateView has already
        // created.
        firstSetup();
    }

    private void firstSetup() {
        Log.d("savedlogfinal", "first setup");
        try {


            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Fresh lists are created for each scan; the receiver and the option actions
                    // work on these same objects.
                    paths = new ArrayList<>();
                    selected = new ArrayList<>();
                    time = new ArrayList<>();
                    ArrayList<String> files = new ArrayList<>();
                    try {
                        // If getArguments() is null the exception is caught and the empty list is
                        // scanned, leading to the notice.
                        files = getArguments().getStringArrayList("files");
                    } catch (Exception e) {

                    }
                    for (String path : files) {
                        // Suffix checks are case-sensitive, so ".JPG" or ".png" files are not
                        // listed.
                        if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".mp4") || path.endsWith(".3gp")) {
                            File file = new File(path);
                            // Listed files no longer on disk are skipped, keeping all three lists
                            // the same length.
                            if (file.exists()) {
                                paths.add(path);
                                selected.add(false);
                                if (path.endsWith(".mp4") || path.endsWith(".3gp")) {
                                    long minutes, seconds;
                                    String duration = null;
                                    MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                                    try {
                                        try {
                                            metadataRetriever.setDataSource(context, Uri.fromFile(file));
                                            duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                        } finally {
                                            metadataRetriever.release();
                                        }
                                        // Example: a duration of "61000" gives 61 s, so minutes 1
                                        // and seconds 1, shown as "1:1"; "59000" gives "00:59".
                                        seconds = Long.parseLong(duration) / 1000;
                                        if (seconds < 60)
                                            duration = "00:" + seconds;
                                        else {
                                            minutes = seconds / 60;
                                            seconds = seconds - (60 * minutes);
                                            duration = minutes + ":" + seconds;
                                        }
                                        time.add(duration);
                                    } catch (Exception e) {
                                        Log.d("savederror", e.toString());
                                        time.add("00:00");
                                    }
                                } else
                                    time.add("00:00");
                            }
                        }
                    }
                    // Views are changed only on the main thread, after the scan has filled all
                    // three lists.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            root.removeAllViews();
                            // Any kept file shows the grid; none shows the notice and sets
                            // emptyshowing so the receiver can replace it later.
                            if (paths.size() > 0) {
                                RecyclerView recyclerView = new RecyclerView(context);
                                recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                root.addView(recyclerView);
                                recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
                                saved_adapter = new saved_adapter(paths, time, saved_fragment.this, selected);
                                recyclerView.setAdapter(saved_adapter);
                                emptyshowing = false;
                            } else {
                                // Given a parent, inflate attaches to it and returns that parent,
                                // so nofile is the new LinearLayout and findViewById searches the
                                // inflated children.
                                LinearLayout nofile = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.notification_view, new LinearLayout(context));
                                TextView textView = nofile.findViewById(R.id.text);
                                textView.setText(context.getString(R.string.nosaved));
                                ImageView imageView = nofile.findViewById(R.id.image);
                                imageView.setImageResource(R.drawable.gallery);
                                root.addView(nofile);
                                emptyshowing = true;
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, using the same context and receiver.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void removeSelected() {
        // Triggered by a "remove" message on the "saved" action.
        saved_adapter.clearselected();
    }

    /**
     * Toggles a path in the selection and returns its size. Example: adding A gives 1, then B
     * gives 2, then A again gives 1.
     */
    public int addfile(String path) {
        if (files == null)
            files = new ArrayList<>();
        if (files.contains(path)) {
            files.remove(path);
        } else
            files.add(path);
        return files.size();
    }

    /**
     * Adds the overlay only when it is not already shown, then tells the "home" channel with
     * "add_option".
     */
    public void addOptionMenu() {
        Log.d("optionmenulog", "addigng");
        if (!optionMenu) {
            optionMenu = true;
            // As with the notice, inflate returns the new LinearLayout parent that holds the
            // buttons.
            optionlayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.option_buttons, new LinearLayout(context));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            optionlayout.setLayoutParams(layoutParams);
            // Pinned to the bottom end corner; setMargins takes pixels.
            layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
            layoutParams.setMargins(0, 0, 10, 10);
            root.addView(optionlayout);
            optionlayout.setVisibility(View.VISIBLE);
            handleClick(optionlayout);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("home").putExtra("data", "add_option"));
        }
    }

    private void handleClick(LinearLayout layout) {
        // The save button is hidden; share, delete and status are the actions on the selection.
        layout.findViewById(R.id.save).setVisibility(View.GONE);
        layout.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ArrayList<Uri> uris = new ArrayList<>();
                    for (String file : files) {
                        File file1 = new File(file);
                        // getUriForFile builds a content URI through the app's FileProvider; it
                        // throws for a file outside its configured paths, and the catch then drops
                        // the whole share.
                        uris.add(FileProvider.getUriForFile(
                                context,
                                "status.saver.totalstatusdownloader.GFileProvider",
                                file1));
                    }
                    // One intent carries every selected file's URI.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    // The selection may mix images and videos.
                    sharingIntent.setType("*/*");
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, uris);
                    startActivity(sharingIntent);
                } catch (Exception e) {

                }
            }
        });
        layout.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each selected file is deleted from disk, and if it is in the grid a
                // "delete_saved" message with its path goes to "home" and the row is removed from
                // all three lists.
                for (String file : files) {
                    File file1 = new File(file);
                    if (file1.exists())
                        file1.delete();
                    if (paths.contains(file)) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("home").putExtra("data", "delete_saved").putExtra("path", file));
                        // The position is read before the path is removed from paths, so it
                        // still matches the adapter's row, and the parallel lists drop the same one.
                        int index = paths.indexOf(file);
                        saved_adapter.notifyItemRemoved(index);
                        paths.remove(file);
                        time.remove(index);
                        selected.remove(index);
                    }
                }
                // Clears the adapter's selection once every selected file has been handled.
                saved_adapter.clearselected();
            }
        });
        // Same as share, but setPackage limits the send to one app.
        layout.findViewById(R.id.makestatus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ArrayList<Uri> uris = new ArrayList<>();
                    for (String file : files) {
                        File file1 = new File(file);
                        uris.add(FileProvider.getUriForFile(
                                context,
                                "status.saver.totalstatusdownloader.GFileProvider",
                                file1));
                    }
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    sharingIntent.setType("*/*");
                    sharingIntent.setPackage("com.whatsapp");
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, uris);
                    startActivity(sharingIntent);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Always sends "remove_option" to "home", even when the overlay was never created.
     */
    public void hideoptionMenu() {
        optionMenu = false;
        Log.d("optionmenulog", "hiding");
        if (optionlayout != null) {
            optionlayout.setVisibility(View.GONE);
            Log.d("optionmenulog", "gone");
            files.clear();
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("home").putExtra("data", "remove_option"));
    }
}
