/*
 * Shows the .jpg and .jpeg paths from its "list" argument as a two-column grid and offers save,
 * share, delete and post actions on a multi-selection. A worker thread filters the argument into
 * imagespath, with a matching false flag in selected, then posts back to the main thread to swap
 * the progress bar for the grid or an empty notice. The image_adapter drives addfile,
 * addOptionMenu and hideoptionMenu as items are picked; files holds the picked paths and
 * optionlayout holds the action buttons. Local broadcasts link it to the rest of the app: an
 * "image" broadcast clears the selection, and "home" broadcasts report menu changes, saved files
 * and deleted images.
 */
package status.saver.totalstatusdownloader.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import status.saver.totalstatusdownloader.adapters.image_adapter;

public class image_fragment extends Fragment {
    /**
     * Guards addOptionMenu so the button bar is added only once until hideoptionMenu resets the
     * flag.
     */
    private boolean optionMenu = false;
    private Context context;
    private FrameLayout root;
    private ArrayList<String> imagespath;
    /**
     * Paths picked for an action, created on the first addfile call; since addfile toggles, each
     * path appears at most once.
     */
    private ArrayList<String> files;
    private LinearLayout optionlayout;
    private image_adapter image_adapter;
    /**
     * Parallel to imagespath by index and handed to the adapter, which changes entries in place.
     */
    private ArrayList<Boolean> selected;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The receiver is registered before the grid exists, so image_adapter can still be
                // null here; the exception that causes is dropped.
                removeSelected();
            } catch (Exception e) {
            }
        }
    };

    /**
     * An instance method that builds a separate fragment: use the returned one, whose list arrives
     * through the arguments read in onActivityCreated.
     */
    public image_fragment newInstance(ArrayList<String> list) {
        image_fragment image_fragment = new image_fragment();
        Bundle args = new Bundle();
        args.putStringArrayList("list", list);
        image_fragment.setArguments(args);
        return image_fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view starts as a frame holding a centred spinner; the content is swapped in once the
        // worker thread finishes.
        root = new FrameLayout(getActivity());
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(layoutParams);

        ProgressBar progressBar = new ProgressBar(getActivity());
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(layoutParams1);
        // Gravity is set after the params are attached, and it still takes effect because the
        // progress bar holds this same params object.
        layoutParams1.gravity = Gravity.CENTER;
        root.addView(progressBar);
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached so that worker callbacks and click listeners can reach the hosting activity.
        context = getActivity();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Registered for "image" before the list loads; until the adapter exists,
            // removeSelected fails and the receiver drops the error.
            LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, new IntentFilter("image"));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Example: for a.jpg, b.mp4 and c.jpeg, imagespath becomes a.jpg and
                        // c.jpeg and selected becomes false, false. The suffix test is
                        // case-sensitive, so .JPG is left out.
                        imagespath = new ArrayList<>();
                        selected = new ArrayList<>();
                        for (String path : getArguments().getStringArrayList("list")) {
                            if ((path.endsWith(".jpg") || path.endsWith(".jpeg"))) {
                                imagespath.add(path);
                                selected.add(false);
                            }
                        }
                    } catch (Exception e) {
                    }

                    // Views may only be changed on the main thread, so the result is posted to a
                    // handler on the main looper, which reads the lists only after they are
                    // filled.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Removes the spinner before adding either the grid or the empty
                                // notice.
                                root.removeAllViews();


                                if (imagespath.size() > 0) {
                                    RecyclerView recyclerView = new RecyclerView(context);
                                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    recyclerView.setLayoutParams(layoutParams2);
                                    root.addView(recyclerView);
                                    recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
                                    image_adapter = new image_adapter(imagespath, image_fragment.this, selected);
                                    recyclerView.setAdapter(image_adapter);

                                } else {
                                    // With a root given, inflate attaches the layout to the new
                                    // LinearLayout and returns that wrapper, which is what gets
                                    // cast, searched and added.
                                    LinearLayout nofile = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.notification_view, new LinearLayout(context));
                                    ((TextView) nofile.findViewById(R.id.text)).setText(context.getString(R.string.noimage));
                                    ((ImageView) nofile.findViewById(R.id.image)).setImageResource(R.drawable.image_icon);
                                    root.addView(nofile);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
            ).start();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onActivityCreated, which runs again for a new view.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    /**
     * Hands off to the adapter; it throws while image_adapter is still null, before the grid has
     * been built.
     */
    private void removeSelected() {
        image_adapter.clearselected();

    }

    /**
     * Toggles s in files and returns how many paths stay picked. Example: addfile(a) returns 1,
     * addfile(b) returns 2, then addfile(a) again returns 1.
     */
    public int addfile(String s) {
        if (files == null) {
            files = new ArrayList<>();
        }
        if (files.contains(s)) {
            files.remove(s);
        } else {
            files.add(s);
        }
        return files.size();
    }

    public void addOptionMenu() {
        Log.d("optionmenulog", "addigng");

        // Later calls while the bar is shown do nothing, so repeated picks do not stack extra
        // bars.
        if (!optionMenu) {
            optionMenu = true;
            optionlayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.option_buttons, new LinearLayout(context));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Pins the bar to the bottom end corner over the grid, 10 pixels in from each of those
            // edges.
            layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
            layoutParams.setMargins(0, 0, 10, 10);
            optionlayout.setLayoutParams(layoutParams);
            root.addView(optionlayout);
            optionlayout.setVisibility(View.VISIBLE);
            // Listeners are attached to each newly inflated bar, since every bar is a new view.
            handleClick(optionlayout);
            // Tells listeners on "home" that an option bar is now shown.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("home").putExtra("data", "add_option"));
        }
    }

    private void handleClick(LinearLayout layout) {
        //save button
        layout.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //save multiple files
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Set by any file that throws; skipping a file that already exists does
                        // not count as a failure.
                        boolean failed = false;
                        // Copies each selected file into a folder named after the app at the
                        // external storage root. An existing file with the same name is skipped,
                        // so re-saving never overwrites. A file that fails leaves no part copy,
                        // and the others are still copied. The loop reads a copy of the
                        // selection, which taps may change meanwhile.
                        for (String path : new ArrayList<>(files)) {
                            try {
                                File file = new File(path);
                                // The folder is checked before each copy and created, with any
                                // missing parents, only when absent.
                                File folder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
                                if (!folder.exists()) {
                                    folder.mkdirs();
                                }
                                // The target keeps the source file name, so two sources with the
                                // same name map to a single target file.
                                File newfile = new File(folder.getPath() + "/" + file.getName());
                                //check weather previously file is also downloaded or not
                                if (!newfile.exists()) {
                                    //copy this file into the download folder
                                    try (InputStream inputStream = new FileInputStream(path);
                                         OutputStream outputStream = new FileOutputStream(newfile)) {
                                        // Copies in 1 KB chunks; read returns -1 at the end of the
                                        // stream, which ends the loop.
                                        byte buffer[] = new byte[1024];
                                        int i;
                                        while ((i = inputStream.read(buffer)) > 0) {
                                            outputStream.write(buffer, 0, i);
                                        }
                                    } catch (IOException x) {
                                        newfile.delete();
                                        // Rethrowing hands the error to the outer catch, which
                                        // marks the whole save as failed.
                                        throw x;
                                    }
                                    // Sent only after a full copy, and it carries the new file's
                                    // path.
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("home").putExtra("data", "refresh_download").putExtra("path", newfile.getPath()));
                                }
                            } catch (Exception e) {
                                failed = true;
                            }
                        }
                        // Copied into a final local because the Runnable posted below can only
                        // capture effectively final values.
                        final boolean saved = !failed;

                        // Feedback and clearing return to the main thread. removeSelected runs
                        // before hideoptionMenu, which empties files. After a failure the
                        // selection stays, so saving can be tried again.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (saved) {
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

        //share button
        layout.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ArrayList<Uri> uris = new ArrayList<>();
                    // Each path becomes a content URI through the FileProvider with this
                    // authority. getUriForFile throws for a file outside the provider's configured
                    // paths, and the catch then drops the whole share.
                    for (String path : files) {
                        File file = new File(path);
                        uris.add(FileProvider.getUriForFile(context, "status.saver.totalstatusdownloader.GFileProvider", file));
                    }
                    // One intent carries every URI as a list in EXTRA_STREAM and is typed as JPEG
                    // images.
                    Intent sharing = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    sharing.setType("image/jpg");
                    sharing.putExtra(Intent.EXTRA_STREAM, uris);
                    startActivity(sharing);
                    // The selection is cleared right after launching, without waiting for the
                    // receiving app.
                    removeSelected();
                    hideoptionMenu();
                } catch (Exception e) {
                }
            }
        });

        //delete button
        layout.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //delete all files
                for (String path : files) {
                    // A path is deleted from disk even when it is not in imagespath.
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }

                    //remove from arraylist
                    if (imagespath.contains(path)) {

                        // The index is read before the path is removed, so notifyItemRemoved
                        // reports the row the path occupied.
                        int index = imagespath.indexOf(path);
                        // Tells listeners on "home" which path was deleted.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("home").putExtra("data", "delete_image").putExtra("path", path));
                        image_adapter.notifyItemRemoved(index);
                        imagespath.remove(path);
                    }
                }
                Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show();
                removeSelected();
                hideoptionMenu();
            }
        });

        //make status
        layout.findViewById(R.id.makestatus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ArrayList<Uri> uris = new ArrayList<>();
                    for (String path : files) {
                        File file = new File(path);
                        uris.add(FileProvider.getUriForFile(context, "status.saver.totalstatusdownloader.GFileProvider", file));
                    }
                    Intent sharing = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    sharing.setType("image/jpg");
                    // Same as share, but setPackage limits delivery to the package named here. If
                    // that package is not installed, startActivity throws
                    // ActivityNotFoundException and the catch drops it.
                    sharing.setPackage("com.whatsapp");
                    sharing.putExtra(Intent.EXTRA_STREAM, uris);
                    startActivity(sharing);
                    removeSelected();
                    hideoptionMenu();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Resets the guard, hides the bar and empties files, then tells "home" the bar is gone; the
     * broadcast is sent even when no bar was ever created.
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
