/*
 * Lists the status videos passed in as arguments, lets the user select some of them, and acts on
 * that selection. onCreateView shows a spinner, and onActivityCreated starts a background thread
 * that filters the paths by extension and reads each duration. It then posts back to the main
 * thread to swap in a two-column grid, or a "no video" notice. The adapter reports taps through
 * addfile and addOptionMenu, and those build up the shared files selection. The option buttons
 * then save, share, delete or send that selection, and hideoptionMenu resets it. A local "video"
 * broadcast clears the selection, and "home" broadcasts tell the host screen about changes.
 */
package status.saver.totalstatusdownloader.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import status.saver.totalstatusdownloader.R;
import status.saver.totalstatusdownloader.adapters.video_adapter;

public class video_fragment extends Fragment {

    private Context context;

    /**
     * Although it is an instance method, it builds and returns a fresh fragment, with the paths
     * stored under "list". onActivityCreated reads them back from the arguments under that key.
     */
    public video_fragment newInstance(ArrayList<String> list) {
        video_fragment video_frag = new video_fragment();
        Bundle args = new Bundle();
        args.putStringArrayList("list", list);
        video_frag.setArguments(args);
        return video_frag;
    }

    private FrameLayout root;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle state) {
        // Placeholder shown until the background scan posts its result.
        root = new FrameLayout(getContext());
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(layoutParams);
        ProgressBar progressBar=new ProgressBar(getContext());
        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(lp);
        // lp is the same object already handed to the progress bar, so setting gravity afterwards
        // still centres it.
        lp.gravity=Gravity.CENTER;
        root.addView(progressBar);
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept as context because the background thread, the click handlers and
        // the broadcasts use it after this call.
        context = getActivity();

    }

    private ArrayList<String> videospath;
    private ArrayList<Boolean> selected;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        try {

            // Any local broadcast with action "video" reaches broadcastReceiver, which clears the
            // adapter's selection.
            LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, new IntentFilter("video"));

            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // videospath, selected and time gain one entry each per matching file, so
                        // the same index refers to the same video in all three.
                        videospath = new ArrayList<>();
                        time = new ArrayList<>();

                        selected = new ArrayList<>();

                        // If there are no arguments, this throws and the outer catch ends the
                        // scan. videospath is already an empty list at that point, so the posted
                        // step shows the "no video" notice.
                        ArrayList<String> list = getArguments().getStringArrayList("list");

                        for (String path : list) {
                            // The match is case-sensitive, so "clip.mp4" is listed but "clip.MP4"
                            // is not. Other extensions are dropped entirely.
                            if (path.endsWith(".mp4") || path.endsWith(".3gp")) {

                                videospath.add(path);
                                selected.add(false);

                                File f = new File(path);

                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                String returnVal;
                                try {
                                    String durationStr;
                                    try {
                                        // The finally block releases the retriever even when
                                        // setDataSource or extractMetadata throws.
                                        retriever.setDataSource(context, Uri.fromFile(f));
                                        durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                    } finally {
                                        retriever.release();
                                    }
                                    // METADATA_KEY_DURATION is in milliseconds, so this is whole
                                    // seconds.
                                    long seconds = Long.parseLong(durationStr) / 1000;
                                    if (seconds < 60) {
                                        // Seconds are not padded here either, so a 7 s clip shows
                                        // "00:7".
                                        returnVal = "00:" + seconds;
                                    } else {
                                        // Minutes and leftover seconds, with no zero padding: 125000
                                        // ms gives 125 s, then "2:5".
                                        returnVal = seconds / 60 + ":" + (seconds - seconds / 60 * 60);

                                    }
                                } catch (Exception e) {
                                    // A video whose duration cannot be read gets "00:00", as on the
                                    // saved page, so time stays in step with videospath.
                                    returnVal = "00:00";
                                }

                                time.add(returnVal);
                            }
                        }

                    } catch (Exception e) {
                    }

                    // Show whatever was collected, even if reading a file failed
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // This removes the spinner added in onCreateView before the grid
                                // or the notice goes in.
                                root.removeAllViews();
                                if (videospath.size() > 0) {
                                    RecyclerView recyclerView = new RecyclerView(context);
                                    recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    root.addView(recyclerView);

                                    recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
                                    // The adapter gets the three parallel lists and this fragment,
                                    // and the same list objects are then edited in place by the
                                    // delete handler.
                                    video_adapter = new video_adapter(videospath,time, video_fragment.this,selected);
                                    recyclerView.setAdapter(video_adapter);
                                } else {
                                    // With a parent given and no attach flag, inflate attaches the
                                    // layout to that new LinearLayout and returns the parent. That
                                    // is why the cast holds and the views are found inside it.
                                    LinearLayout nofile = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.notification_view, new LinearLayout(context));

                                    TextView text = nofile.findViewById(R.id.text);
                                    text.setText(context.getString(R.string.novideo));
                                    ImageView icon=nofile.findViewById(R.id.image);
                                    icon.setImageResource(R.drawable.image_icon);
                                    root.addView(nofile);

                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }).start();



        } catch (Exception e) {
        }
    }

    /**
     * The broadcast's own context parameter shadows the field but is not used.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            removeSelected();
        }
    };

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onActivityCreated, which runs again for a new view.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    /**
     * video_adapter is assigned only when the scan found at least one video.
     */
    private void removeSelected() {
        video_adapter.clearselected();
    }

    /**
     * Holds the paths the user has selected. It is created on the first addfile call and read by
     * the save, share, delete and send buttons.
     */
    private ArrayList<String> files;

    /**
     * Toggles a path in the selection and returns the new count. For example, addfile("a") gives
     * 1, a second addfile("a") gives 0, and addfile("a") then addfile("b") gives 2.
     */
    public int addfile(String path) {
        if (files == null) {
            files = new ArrayList<>();
        }

        if (files.contains(path)) {
            files.remove(path);
        } else {
            files.add(path);
        }

        return files.size();

    }

    /**
     * Set while the option buttons are shown, so repeated calls to addOptionMenu add only one
     * layout.
     */
    private boolean optionMenu = false;

    /**
     * Inflates the option buttons into a wrapper, pins it to the bottom-end corner of root, and
     * wires its clicks. It then tells the host screen through a "home" broadcast with data
     * "add_option".
     */
    public void addOptionMenu() {
        Log.d("optionmenulog", "addigng");

        if (!optionMenu) {
            optionMenu = true;
            optionlayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.option_buttons, new LinearLayout(context));

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            optionlayout.setLayoutParams(layoutParams);
            // The gravity and margins are set on the params object already attached, so they still
            // apply. setMargins takes pixels, so the 10 px gap varies with screen density.
            layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
            layoutParams.setMargins(0, 0, 10, 10);
            root.addView(optionlayout);
            optionlayout.setVisibility(View.VISIBLE);
            handleClick(optionlayout);

            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("home").putExtra("data", "add_option"));

        }
    }

    private LinearLayout optionlayout;
    private video_adapter video_adapter;
    private ArrayList<String> time;

    /**
     * Wires the save, share, delete and send-as-status buttons. All four work from the files
     * selection at the moment of the click.
     */
    private void handleClick(LinearLayout optionlayout) {

        optionlayout.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean failed = false;
                        // Files are copied by name into a folder named after the app. A name that
                        // already exists there is skipped, not overwritten. A file that fails
                        // leaves no part copy, and the others are still copied. The loop reads a
                        // copy of the selection, which taps may change meanwhile.
                        for (String path : new ArrayList<>(files)) {
                            try {
                                File video = new File(path);

                                // The destination folder is recomputed for each file and created
                                // on first use.
                                File myDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));

                                if (!myDir.exists()) {
                                    myDir.mkdirs();
                                }


                                File saveVideo = new File(myDir.getPath() + "/" + video.getName());
                                if (!saveVideo.exists()) {
                                    try (InputStream in = new FileInputStream(path);
                                         OutputStream out = new FileOutputStream(saveVideo)) {

                                        // Copy the bits from instream to outstream
                                        byte[] buf = new byte[1024];
                                        int len;
                                        while ((len = in.read(buf)) > 0) {
                                            out.write(buf, 0, len);
                                        }
                                    } catch (IOException x) {
                                        saveVideo.delete();
                                        throw x;
                                    }


                                    // Only a file that was actually copied produces this
                                    // broadcast. Names skipped because they already exist send
                                    // nothing.
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("home").
                                            putExtra("data", "refresh_download").putExtra("path", saveVideo.getPath()));

                                }
                            } catch (Exception e) {
                                failed = true;
                            }
                        }
                        // The value is copied into a final local so the main-thread Runnable can
                        // read it.
                        final boolean saved = !failed;
                        // After a failure the selection stays, so saving can be tried again.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                if (saved) {
                                    // On full success, removeSelected clears the adapter's
                                    // selection, then hideoptionMenu hides the buttons and empties
                                    // files.
                                    Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show();
                                    removeSelected();
                                    hideoptionMenu();
                                } else {
                                    Toast.makeText(context, "Some files could not be saved", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                    }
                }).start();
            }
        });


        // Builds content URIs through FileProvider for each selected file and opens the system
        // chooser for a multi-file video send. Any exception, such as a path outside the
        // provider's configured roots, is swallowed, and nothing is shown.
        optionlayout.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                try {

                    ArrayList<Uri> uris = new ArrayList<>();
                    for (String path : files) {
                        File fileToShare = new File(path);
                        // The authority string must match a FileProvider declared for the app, or
                        // getUriForFile throws.
                        Uri uri = FileProvider.getUriForFile(context, "status.saver.totalstatusdownloader.GFileProvider", (fileToShare));
                        uris.add(uri);
                    }
                    Intent shareintent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    shareintent.setType("video/*");
                    shareintent.putExtra(Intent.EXTRA_STREAM, uris);
                    startActivity(shareintent);


                } catch (Exception e) {
                }
            }
        });
        // Deletes each selected file from storage and, for files listed in the grid, removes its
        // row. It also sends a "delete_image" broadcast so the host can update.
        optionlayout.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                for (String path : files) {
                    File myFile = new File(path);
                    if (myFile.exists()) myFile.delete();
                    if (videospath.contains(path)) {
                        // The index is captured before removal, so the adapter is told the row
                        // and the matching duration in time is dropped at the same position.
                        int i = videospath.indexOf(path);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("home").
                                putExtra("data", "delete_image").putExtra("path", path));
                        // The row is reported removed before the lists shrink. Both
                        // notifyItemRemoved and time.remove use the index captured above.
                        video_adapter.notifyItemRemoved(i);
                        videospath.remove(path);
                        time.remove(i);

                    }
                }

                // The selection in files is not emptied here, and the option buttons stay visible.
                video_adapter.clearselected();
            }
        });
        // Works the same as share, but setPackage limits the target to that one package. If it is
        // not installed, startActivity throws ActivityNotFoundException, and the catch swallows
        // it.
        optionlayout.findViewById(R.id.makestatus).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                try {

                    ArrayList<Uri> uris = new ArrayList<>();
                    for (String path : files) {
                        File fileToShare = new File(path);
                        Uri uri = FileProvider.getUriForFile(context, "status.saver.totalstatusdownloader.GFileProvider", (fileToShare));
                        uris.add(uri);
                    }
                    Intent shareintent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    shareintent.setType("video/*");
                    shareintent.setPackage("com.whatsapp");

                    shareintent.putExtra(Intent.EXTRA_STREAM, uris);
                    startActivity(shareintent);


                } catch (Exception e) {
                }


            }
        });


    }

    /**
     * Resets the flag so the next addOptionMenu inflates and adds a new layout. The old one stays
     * in root, only set to GONE. It always sends "remove_option" to the host, even when no buttons
     * were ever added.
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
