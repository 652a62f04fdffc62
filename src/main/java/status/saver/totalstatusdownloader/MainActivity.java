/*
 * Finds WhatsApp-style status files and shows them on the main screen, together with the app's own
 * saved copies. After the storage permission is confirmed, a background thread walks external
 * storage for every ".Statuses" folder and reads the app's saved folder, then the main thread
 * builds a four-page ViewPager with custom tabs from those two path lists. A local receiver on
 * "home" lets fragments report option mode, downloads and deletions; it updates the shared lists
 * and flags, and the activity answers with "image", "video" and "saved" broadcasts. A banner ad
 * loads at start, and an interstitial is loaded 15 seconds later and again 15 seconds after each
 * close; it is shown on page changes and on back press.
 */
package status.saver.totalstatusdownloader;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import status.saver.totalstatusdownloader.animation.zoom;
import status.saver.totalstatusdownloader.fragments.image_fragment;
import status.saver.totalstatusdownloader.fragments.more_frag;
import status.saver.totalstatusdownloader.fragments.saved_fragment;
import status.saver.totalstatusdownloader.fragments.video_fragment;

/**
 * Also serves as the drawer's item listener, so drawer taps arrive in onNavigationItemSelected
 * below.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * stringlist holds the sorted paths of every status file found, and savedfiles the paths in
     * the app's saved folder. loadStatuses replaces both wholesale, while the receiver edits them
     * in place. Only stringlist is written to the saved instance state.
     */
    private ArrayList<String> stringlist, savedfiles;
    /**
     * Accumulator that scan appends File objects to; it only has meaning during a loadfiles call,
     * which recreates it.
     */
    private ArrayList<File> allstatus;
    private ViewPager viewPager;
    /**
     * True while a fragment has reported its selection options open ("add_option"). Back press and
     * page changes then close those options instead of doing their usual work.
     */
    private boolean optionMenu = false;
    private Intent watcherIntent;
    /**
     * Stays null until addAskLayout first inflates the permission prompt; later calls reuse it.
     */
    private LinearLayout askLayout;
    /**
     * Index of the page selected before the latest change, so hideoption can reach the page being
     * left.
     */
    private int currentpage;
    /**
     * True between onResume and onPause; addrating only shows its dialog while this holds.
     */
    private boolean isAppRunning = false;
    /**
     * Null until loadadmobint first runs, about 15 seconds after onCreate, so every use checks for
     * null first.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The spinner and scanning text show at once. loadStatuses hides them when its scan ends,
        // and addAskLayout hides them when no scan will run.
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        findViewById(R.id.scanning_text).setVisibility(View.VISIBLE);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // Registered before any fragment exists so their "home" broadcasts are not missed;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,new IntentFilter("home"));
        // Runtime permission only exists from API 23. Below that the scan and the watcher service
        // start directly. On a denial both wait for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ispermissionGranted()) {
                loadStatuses(savedInstanceState);
                watcherIntent = new Intent(MainActivity.this, FileWatcher.class);
                startService(watcherIntent);
            } else {
                showaskDialog();
            }
        } else {
            loadStatuses(savedInstanceState);
            watcherIntent = new Intent(MainActivity.this, FileWatcher.class);
            startService(watcherIntent);
        }
        // The banner, the delayed interstitial and the update check run whether or not storage
        // permission was granted.
        loadAdmob_banner();
        intwithdelay();
        updater update = new updater(MainActivity.this);
        update.check(true);
    }

    /**
     * Creates the banner in code and appends it to the container. A failed load hides the whole
     * container so it takes no space; the other callbacks do nothing.
     */
    private void loadAdmob_banner() {
        final LinearLayout container = findViewById(R.id.container);
        final AdView mAdView = new AdView(MainActivity.this);
        String adid = getString(R.string.admob_banner_2);
        mAdView.setAdUnitId(adid);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        container.addView(mAdView);
        mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("admoblog", "loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("admoblog", "failed " + errorCode);
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }

        });
    }

    /**
     * Shows the spinner, hides the pager, then fills stringlist and savedfiles on a new thread. It
     * finally posts to the main looper to hide the spinner and rebuild the pager, because views
     * may only be touched on the main thread. Each call starts its own thread, so two refreshes
     * can overlap; loadfiles is synchronized for that case.
     */
    private void loadStatuses(final Bundle savedInstanceState) {
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        findViewById(R.id.scanning_text).setVisibility(View.VISIBLE);
        if (viewPager != null) {
            viewPager.setVisibility(View.INVISIBLE);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // After a restore, the path list that onSaveInstanceState stored is reused instead
                // of walking the whole of external storage again. A refresh or a fresh start passes
                // null and forces a rescan, as does a state saved before the first scan finished.
                if (savedInstanceState != null && savedInstanceState.getStringArrayList("allstatus") != null) {
                    Log.d("lsitlog", "not null");
                    stringlist = savedInstanceState.getStringArrayList("allstatus");
                } else {
                    Log.d("lsitlog", "null, load files");
                    loadfiles();
                }
                // Saved items live in a folder named after the app at the root of external
                // storage. An absent folder leaves the list empty. The list is filled before it is
                // shared, as a refresh may run this beside the first scan.
                ArrayList<String> saved = new ArrayList<>();
                File file = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
                if (file.exists()) {
                    for (File a : file.listFiles()) {
                        saved.add(a.getPath());
                    }
                }
                savedfiles = saved;
                // setupViewpager builds a FragAdapter that takes the lists as they are now, so it
                // must run only after both lists are assigned, which this post guarantees.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        findViewById(R.id.scanning_text).setVisibility(View.GONE);
                        if (viewPager != null) {
                            viewPager.setVisibility(View.VISIBLE);
                        }
                        setupViewpager();
                    }
                });
            }
        }).start();
    }

    /**
     * Shows a non-cancellable loading dialog for 1000 ms, then shows the interstitial and
     * dismisses the dialog. interstitialAd must already exist by then, or show() throws.
     */
    private void showad() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.setContentView(R.layout.adsloading);
        dialog.show();
        dialog.setCancelable(false);
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd.show();
                dialog.cancel();
            }
        }, 1000);
    }

    /**
     * Back press follows a chain: close an open drawer; else close a fragment's selection options;
     * else ask for a rating once; else show a loaded interstitial or finish.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (optionMenu) {
            // This only sends the close request. optionMenu goes back to false only when a
            // "remove_option" broadcast reaches the receiver.
            hideoption(currentpage);
        } else {
            // The rating dialog is offered on every back press until saverating stores true. After
            // that, showing the interstitial does not finish the activity. The next press finishes
            // unless a newly loaded ad is ready again.
            if (!getrating()) {
                Log.d("ratingll", "add rating");
                addrating();
            } else {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.question) {
            Intent intent = new Intent(MainActivity.this, howtouse.class);
            startActivity(intent);
        } else if (id == R.id.refresh) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ispermissionGranted()) {
                    loadStatuses(null);
                } else {
                    showaskDialog();
                }
            } else {
                loadStatuses(null);
            }
        } else if (id == R.id.privacy) {
            // Any failure to start the browser is ignored and nothing is shown.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/p/your-privacy-is-important-to-us.html"));
                startActivity(intent);
            } catch (Exception e) {

            }
        } else if (id == R.id.htu) {
            Intent intent = new Intent(MainActivity.this, howtouse.class);
            startActivity(intent);
        } else if (id == R.id.setting) {
            Intent intent = new Intent(MainActivity.this, Setting.class);
            startActivity(intent);
        }
        // Every handled id still falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Drawer items 0, 1 and 2 match the page order of FragAdapter. Before the first scan
        // finishes viewPager is null, and these taps only close the drawer.
        if (id == R.id.image) {
            try {
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
            } catch (Exception e) {
            }
        } else if (id == R.id.video) {
            if (viewPager != null) {
                viewPager.setCurrentItem(1);
            }
        } else if (id == R.id.saved) {
            if (viewPager != null) {
                viewPager.setCurrentItem(2);
            }
        } else if (id == R.id.blank) {
            startActivity(new Intent(MainActivity.this, EmptyMessages.class));
        } else if (id == R.id.chat) {
            startActivity(new Intent(MainActivity.this, directChat.class));
        } else if (id == R.id.repeat) {
            startActivity(new Intent(MainActivity.this, repeatedText.class));
        } else {
            // Rate, contact and share start external apps. An exception, such as no app handling
            // the intent, is swallowed so the tap does nothing.
            try {
                if (id == R.id.rate) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse
                            ("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(intent);
                } else if (id == R.id.contact) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "total status saver");
                    startActivity(intent);
                } else if (id == R.id.share) {
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
                    i.putExtra(Intent.EXTRA_TEXT, "Total status saver app: Download link here: " + link);
                    i.setType("text/plain");
                    startActivity(i);
                }
            } catch (Exception e) {
            }
        }
        // The drawer closes for every item, and returning true marks the tapped item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Rebuilds the tabs and the pager each time a scan finishes, so it runs at start and again on
     * every refresh.
     */
    private void setupViewpager() {
        TabLayout tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);
        tabLayout.removeAllTabs();
        // Old pager children are cleared before a new adapter is set, because refreshing calls
        // this again on the same views. After a restore the children are the restored pages,
        // which the new adapter takes back from the saved pager state, so they stay.
        if (viewPager.getAdapter() != null) viewPager.removeAllViews();
        // The four texts set the tab count. The loop below runs four times, so only the first four
        // of the six icons are used.
        String text[] = {
                "All Status image",
                "All Status video",
                "All Saved status",
                "Addtional features"
        };
        int imageid[] = {
                R.drawable.image_icon,
                R.drawable.video,
                R.drawable.download_icon,
                R.drawable.blank,
                R.drawable.message,
                R.drawable.repeater
        };
        for (int i = 0; i < text.length; i++) {
            // A non-null root with no attach flag attaches the inflated tab to a fresh
            // LinearLayout and returns that wrapper. The wrapper becomes the tab's custom view,
            // and findViewById still reaches the inner name, icon and back views.
            View view = LayoutInflater.from(this).inflate(R.layout.custom_tab, new LinearLayout(this));
            TextView textView = view.findViewById(R.id.name);
            ImageView imageView = view.findViewById(R.id.icon);
            LinearLayout back = view.findViewById(R.id.back);
            textView.setText(text[i]);
            imageView.setImageResource(imageid[i]);
            tabLayout.addTab(tabLayout.newTab().setCustomView(view));
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setSelectedTabIndicatorColor(Color.TRANSPARENT);
        // A new adapter takes fresh snapshots of stringlist and savedfiles, which is how a refresh
        // reaches the fragments.
        FragAdapter adapter = new FragAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(true, new zoom());
        // Tab 0 gets the selected look by hand, since adding tabs fires no selection callback for
        // it. Selected means a filled background with a white icon and text; unselected means a
        // gray background with colorPrimaryDark.
        try {
            View view = tabLayout.getTabAt(0).getCustomView();
            ImageView img = view.findViewById(R.id.icon);
            LinearLayout back = view.findViewById(R.id.back);
            back.setBackgroundResource(R.drawable.tab_fill);
            img.setColorFilter(Color.WHITE);
            TextView textView = view.findViewById(R.id.name);
            textView.setTextColor(getResources().getColor(R.color.white));
        } catch (Exception e) {
        }
        // Tab taps drive the pager here, while the TabLayoutOnPageChangeListener added below moves
        // the tabs on swipes. Together they keep both in step.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    viewPager.setCurrentItem(tab.getPosition());
                    View view = tab.getCustomView();
                    ImageView img = view.findViewById(R.id.icon);
                    LinearLayout back = view.findViewById(R.id.back);
                    back.setBackgroundResource(R.drawable.tab_fill);
                    img.setColorFilter(Color.WHITE);
                    TextView textView = view.findViewById(R.id.name);
                    textView.setTextColor(getResources().getColor(R.color.white));
                } catch (Exception e) {

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                try {
                    View view = tab.getCustomView();
                    ImageView img = view.findViewById(R.id.icon);
                    img.setColorFilter(getResources().getColor(R.color.colorPrimaryDark));
                    TextView textView = view.findViewById(R.id.name);
                    textView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    LinearLayout back = view.findViewById(R.id.back);
                    back.setBackgroundResource(R.drawable.tab_gray);
                } catch (Exception e) {

                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                try {
                    View view = tab.getCustomView();
                    ImageView img = view.findViewById(R.id.icon);
                    LinearLayout back = view.findViewById(R.id.back);
                    back.setBackgroundResource(R.drawable.tab_fill);
                    img.setColorFilter(Color.WHITE);
                    TextView textView = view.findViewById(R.id.name);
                    textView.setTextColor(getResources().getColor(R.color.white));
                } catch (Exception e) {

                }
            }
        });

        TabLayout.TabLayoutOnPageChangeListener tablistener =
                new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(tablistener);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                Log.d("scrolllog", "page scrolled i=" + i + " i1=" + i1);
            }

            @Override
            public void onPageSelected(int i) {
                Log.d("scrolllog", "page selected " + i);
                Log.d("prevlog", "previous page was " + currentpage);
                // currentpage still holds the old index at this point, so the options closed are
                // those of the page being left. Only then is the new index stored.
                if (optionMenu) {
                    hideoption(currentpage);
                }
                currentpage = i;
                // An interstitial is shown on any page change once one is loaded. Closing it
                // schedules the next load 15 seconds later, so at most one ad is shown per load.
                if (interstitialAd != null) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                Log.d("scrolllog", "scroll stte change " + i);
            }
        });
        // A rebuilt pager starts on the first page, so currentpage is reset to match.
        viewPager.setCurrentItem(0);
        currentpage = viewPager.getCurrentItem();
    }

    // Tells the fragment on the given page to close its selection options.
    private void hideoption(int current) {
        // Pages 0 to 2 each get their own action name, and the saved page also needs the "remove"
        // data extra. Page 3 and any other index send nothing.
        switch (current) {
            case 0:
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("image"));
                break;
            case 1:
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("video"));
                break;
            case 2:
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("saved").putExtra("data", "remove"));
                break;
        }
    }

    /**
     * This is called off the main thread from loadStatuses. allstatus is recreated on every call,
     * so a rescan never keeps entries from an earlier run. A refresh during the first scan waits
     * for it, and stringlist is only replaced by a finished list.
     */
    public synchronized void loadfiles() {
        // A new list is created on every call, so files found by an earlier scan are not kept.
        allstatus = new ArrayList<>();
        scan(new File(Environment.getExternalStorageDirectory().getPath()));
        ArrayList<String> list = new ArrayList<>();
        for (File f : allstatus) {
            list.add(f.getPath());
        }
        // Paths are sorted as plain strings, so files group by folder and then by name. For
        // example, ".../a/.Statuses/x.jpg" comes before ".../b/.Statuses/a.jpg".
        Collections.sort(list);
        // The field is assigned only once the list is complete and sorted, so readers never see a
        // half-built list.
        stringlist = list;
    }

    // Walks the directory tree and collects the contents of every ".Statuses" folder.
    private void scan(File root) {
        try {
            File[] list = root.listFiles();
            for (File f : list) {
                if (f.isDirectory()) {
                    if (f.getName().equals(".Statuses")) {
                        allstatus.addAll(Arrays.asList(f.listFiles()));
                    }
                    scan(f);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * "Yes" goes straight to the system prompt. "No" shows the inline prompt, which can ask again
     * later.
     */
    private void showaskDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this);
        b.setTitle("Important");
        b.setMessage("To show images and videos status, storage permission is required. Do you want to allow storage permission?");
        b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                askPermission();
            }
        });

        b.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                addAskLayout();
            }
        });
        b.create().show();
    }

    /**
     * The prompt is inflated into the stub view only once. Later calls just make it visible again
     * and hide the spinner, since no scan is running.
     */
    private void addAskLayout() {
        if (askLayout == null) {
            askLayout = findViewById(R.id.stub);
            View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.askpermission, new LinearLayout(MainActivity.this));
            askLayout.addView(view);
            Button allow = askLayout.findViewById(R.id.allow);
            allow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the user refuses again, onRequestPermissionsResult calls addAskLayout,
                    // which makes this hidden prompt visible once more.
                    askPermission();
                    askLayout.setVisibility(View.GONE);
                }
            });
        }
        findViewById(R.id.scanning_text).setVisibility(View.GONE);
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        askLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The request code 101 must match the check in onRequestPermissionsResult. Below API 23 this
     * does nothing, as the permission is already granted at install.
     */
    private void askPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permissions[] = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(permissions, 101);
        }
    }

    /**
     * Only callable from API 23, so each caller checks the SDK level before using it.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean ispermissionGranted() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 101 is the code passed to requestPermissions. The permission prompt view is taken off
        // the screen before the scan and the watcher service start.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadStatuses(null);
            ConstraintLayout constraintLayout = findViewById(R.id.main);
            constraintLayout.removeView(askLayout);
            watcherIntent = new Intent(MainActivity.this, FileWatcher.class);
            startService(watcherIntent);
        } else {
            // A denial, an empty result or another request code all fall back to the inline
            // prompt.
            addAskLayout();
        }
    }

    /**
     * Matches the "data" extra against each keyword in turn, and every test is independent. A
     * broadcast with no "data" extra throws on equals, which the catch swallows, so it is ignored.
     * "refresh_download" appends the path and forwards it as a "saved" broadcast with "add". The
     * two delete actions remove the first equal path from savedfiles or stringlist.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String data = intent.getStringExtra("data");
                if (data.equals("add_option")) {
                    optionMenu = true;
                }
                if (data.equals("remove_option")) {
                    optionMenu = false;
                }
                if (data.equals("refresh_download")) {
                    String path = intent.getStringExtra("path");
                    // savedfiles is null until the first scan ends. A download reported before
                    // then throws here, and the catch drops that broadcast.
                    Log.d("savedfileslog", "size before " + savedfiles.size());
                    savedfiles.add(path);
                    Log.d("savedfileslog", "size after " + savedfiles.size());
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("saved").putExtra("path", path)
                            .putExtra("data", "add"));
                }
                if (data.equals("delete_saved")) {
                    String path = intent.getStringExtra("path");
                    if (savedfiles.contains(path)) {
                        savedfiles.remove(path);
                    }
                }
                Log.d("datalogfff", data);
                if (data.equals("delete_image")) {
                    String path = intent.getStringExtra("path");
                    Log.d("datalog", "path = " + path);
                    // Removing from stringlist also affects what onSaveInstanceState writes, so a
                    // restored screen no longer lists the deleted file.
                    if (stringlist.contains(path)) {
                        Log.d("datalog", "size before " + stringlist.size());
                        stringlist.remove(path);
                        Log.d("datalog", "size after  " + stringlist.size());
                    }
                }

                if (data.equals("update")) {
                    updateDialog();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * One string resource serves as both the preference file name and the key. The flag is false
     * until saverating stores true.
     */
    private boolean getrating() {
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.rating), MODE_PRIVATE);
        return sharedPreferences.getBoolean(getString(R.string.rating), false);
    }

    /**
     * Each call creates a new ad object and starts its load. Closing it calls intwithdelay, so a
     * fresh ad is ready about 15 seconds after each close.
     */
    private void loadadmobint() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admobint));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }


            @Override
            public void onAdClosed() {
                super.onAdClosed();
                intwithdelay();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * The four fragments are built once, when the adapter is constructed, from whatever stringlist
     * and savedfiles hold at that moment. The adapter must therefore be created only after
     * loadStatuses has filled both lists. Their order (image, video, saved, more) is the page index
     * used by the drawer items, hideoption and the tab texts.
     */
    private class FragAdapter extends FragmentStatePagerAdapter {
        /**
         * The array holds one instance of each page, so getItem hands back that same instance for
         * index 0 to 3.
         */
        Fragment fragments[] = {
                new image_fragment().newInstance(stringlist),
                new video_fragment().newInstance(stringlist),
                new saved_fragment().newInstance(savedfiles),
                new more_frag()
        };

        public FragAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments[i];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    /**
     * Triggered by an "update" broadcast. The button opens this package's store page and closes
     * the dialog. Any failure while building the dialog is swallowed, and nothing is shown.
     */
    private void updateDialog() {
        try {
            LinearLayout updatee = (LinearLayout) LayoutInflater.
                    from(MainActivity.this).inflate(R.layout.update_lsyou, new LinearLayout(MainActivity.this));
            final Dialog dialog = new Dialog(MainActivity.this);
            dialog.setContentView(updatee);
            try {
                // A transparent window background lets the layout's own shape show instead of the
                // default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception e) {

            }
            dialog.show();
            updatee.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse
                                ("https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName()));
                        MainActivity.this.startActivity(intent);
                        dialog.cancel();
                    } catch (Exception ie) {
                        ie.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Waits 15 * 1000 = 15000 ms on the main looper before calling loadadmobint. The ad is never
     * requested at the very moment the screen opens or an ad closes.
     */
    private void intwithdelay() {
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadadmobint();
            }
        }, 15 * 1000);
    }

    /**
     * The rating layout fills the width and wraps its height. If the activity has already paused,
     * no dialog is shown and it finishes instead.
     */
    private void addrating() {
        ConstraintLayout constraintLayout = (ConstraintLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.rate, new
                ConstraintLayout(MainActivity.this));
        int width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        int height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        constraintLayout.setLayoutParams(new ConstraintLayout.LayoutParams(width, height));
        if (isAppRunning) {
            final Dialog dialog = new Dialog(MainActivity.this);
            dialog.setContentView(constraintLayout);
            dialog.show();
            handleratingclick(constraintLayout, dialog);
        } else {
            finish();
        }
    }

    /**
     * Each of the five choices stores the rating flag, so back press stops asking after any of
     * them. The first three only thank the user, while the last two also open the store page
     * first.
     */
    private void handleratingclick(ConstraintLayout layout, final Dialog dialog) {
        layout.findViewById(R.id.text1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saverating(dialog);
                Toast.makeText(getApplicationContext(), "Thanks for feedback", Toast.LENGTH_SHORT).show();
            }
        });
        layout.findViewById(R.id.text2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saverating(dialog);
                Toast.makeText(getApplicationContext(), "Thanks for feedback", Toast.LENGTH_SHORT).show();
            }
        });
        layout.findViewById(R.id.text3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saverating(dialog);
                Toast.makeText(getApplicationContext(), "Thanks for feedback", Toast.LENGTH_SHORT).show();
            }
        });

        layout.findViewById(R.id.text4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                taketostore();
                saverating(dialog);
            }
        });

        layout.findViewById(R.id.text5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                taketostore();
                saverating(dialog);
            }
        });
    }

    private void taketostore() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse
                    ("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * apply() writes the flag asynchronously. The dialog is cancelled only if it is still showing,
     * so a second tap does nothing more.
     */
    private void saverating(Dialog dialog) {
        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.rating), MODE_PRIVATE).edit();
        editor.putBoolean(getString(R.string.rating), true);
        editor.apply();
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        isAppRunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isAppRunning = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only stringlist is saved. savedfiles is always reread from the folder on restore, and a
        // null list from an unfinished scan makes loadStatuses scan again.
        outState.putStringArrayList("allstatus", stringlist);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super, matching the registration in onCreate so the receiver does
        // not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
