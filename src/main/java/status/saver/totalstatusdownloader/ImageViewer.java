/*
 * Shows a list of media paths passed in the launching intent, one per page, with a scrollable
 * strip of thumbnail tabs. onCreate reads the "list" and "image" extras on a worker thread, mode 1
 * keeping only JPEG paths, and setupPager then builds the tabs and adapter and, through
 * showButtonSheet, a sharing bar that each tap on a page toggles. The bar's buttons share, repost
 * or copy the file of the current page; downloadfile copies it to an app-named folder and
 * broadcasts the new path on action "home". An interstitial loads 5 s after start and reloads 10 s
 * after each close or failed load, only while the activity is resumed, and a rating panel is added
 * until a rating is picked.
 */
package status.saver.totalstatusdownloader;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import status.saver.totalstatusdownloader.animation.zoom;
import status.saver.totalstatusdownloader.fragments.zoom_image_fragment;
import status.saver.totalstatusdownloader.interfaces.clicka;
import status.saver.totalstatusdownloader.interfaces.horizonal_recycle_interface;

public class ImageViewer extends AppCompatActivity implements horizonal_recycle_interface,clicka {

    private ViewPager viewPager;
    private ConstraintLayout sharing;
    /**
     * True while the sharing bar is shown; showSharing is the only method that changes it.
     */
    private boolean issharing = false;
    private Handler handler;
    /**
     * The pending auto-hide task for the sharing bar, kept so a second tap can cancel it on
     * handler.
     */
    private Runnable runnable;
    private  InterstitialAd interstitialAd;
    /**
     * True only between onResume and onPause; admobInt loads nothing while it is false, and since
     * delayint is then not called again, the reload chain ends there.
     */
    private boolean isActivityRunning=false;



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("lifecycleac","on create");

        setContentView(R.layout.activity_image_viewer);

        // A missing extra gives 0, so every mode other than 1 shows the list unfiltered.
        final int mode=getIntent().getIntExtra("mode",0);

        handler = new Handler();

        // This first load goes through a new Handler, not the handler field, so the sharing bar's
        // timer logic never touches it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                admobInt();
            }
        },5000);


        if (mode==1)
        {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        ArrayList<String> strings = getIntent().getStringArrayListExtra("list");
                        ArrayList<String> images = new ArrayList<>();
                        for (String s : strings) {
                            // Matching is case-sensitive and only the ".jpg" test includes the
                            // dot: "a.jpg" and "a.jpeg" pass, "A.JPG" and "clip.mp4" are dropped.
                            if (s.endsWith(".jpg") || s.endsWith("jpeg")) {
                                images.add(s);
                            }
                        }



                        String image = getIntent().getStringExtra("image");
                        // The index is taken in the filtered list, so it can differ from the
                        // caller's index; a path that is absent, such as one dropped by the
                        // filter, gives -1, and the pager then starts at its first page.
                        int pos = images.indexOf(image);
                        Log.d("poslog",pos+" "+image);
                        // A null "list" extra throws in the loop above and is swallowed, so
                        // setupPager never runs and the progress indicator is never hidden.
                        setupPager(images,pos,savedInstanceState);

                    }
                    catch (Exception e){}



                }
            }).start();
        }
        else
        {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        // Every path is kept here, so the pager and the sharing buttons index the
                        // same list the caller sent.
                        ArrayList<String> images = getIntent().getStringArrayListExtra("list");

                        String image = getIntent().getStringExtra("image");
                        int pos = images.indexOf(image);
                        setupPager(images, pos,savedInstanceState);
                    }catch (Exception e){}



                }
            }).start();
        }


        // getrating stays false until saverating has run once, so the panel returns on each launch
        // until a rating is chosen.
        if (!getrating())
        {
            addrating();
        }


    }
    /**
     * Reload 10 s after a closed or failed interstitial; admobInt still checks isActivityRunning
     * when the delay ends.
     */
    private void delayint() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                admobInt();
            }
        }, 10000);
    }

    /**
     * Called from a worker thread. The zero-delay post moves onto the main looper, which starts
     * another worker that builds one thumbnail per path and posts each tab addition to the UI
     * thread, then posts the adapter setup after them. The main looper runs posts in order, so
     * every tab exists before setCurrentItem selects one.
     */
    private void setupPager( final ArrayList<String> list, final int pos,  final Bundle savedstate) {

        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {


                                viewPager = findViewById(R.id.pager);
                                final PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager(), list);

                                final TabLayout tablayout = findViewById(R.id.tablayout);

                                for (int i = 0; i < list.size(); i++) {

                                    // Each thumbnail layout gets 150 by 150 px params, but only
                                    // its ImageView is used as the tab's custom view.
                                    LinearLayout layout = (LinearLayout) LayoutInflater.from(ImageViewer.this).inflate(R.layout.image, null);
                                    layout.setLayoutParams(new LinearLayout.LayoutParams(150, 150));


                                    final ImageView imageView = layout.findViewById(R.id.image);
                                    imageView.setPadding(4, 4, 4, 4);

                                    final int finalI = i;
                                    ImageViewer.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Glide decodes each thumbnail at 100 by 100 and shows
                                            // the placeholder until it is ready.
                                            Glide.with(ImageViewer.this).load(list.get(finalI)).placeholder(R.drawable.placeholder).override(100, 100).into(imageView);
                                            tablayout.addTab(tablayout.newTab().setCustomView(imageView));
                                        }

                                    });


                                }

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewPager.setAdapter(pagerAdapter);
                                        viewPager.setPageTransformer(false, new zoom());

                                        // A saved position wins over the requested image: opened
                                        // on page 3, swiped to 7 and rotated, the viewer returns
                                        // to 7.
                                        if (savedstate!=null) viewPager.setCurrentItem(savedstate.getInt("position"));
                                        else viewPager.setCurrentItem(pos);

                                        tablayout.setTabMode(TabLayout.MODE_SCROLLABLE);

                                        // The spinner is hidden and the tabs shown only once the
                                        // adapter is attached.
                                        findViewById(R.id.progress_circular).setVisibility(View.GONE);
                                        tablayout.setVisibility(View.VISIBLE);


                                    }
                                });







                                // Links both ways: a swipe selects the matching tab and a tab
                                // selection moves the pager. The page listener selects tabs as
                                // well, so a swipe or a thumbnail tap each shows a loaded
                                // interstitial.
                                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tablayout));
                                tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                    @Override
                                    public void onTabSelected(TabLayout.Tab tab) {
                                        viewPager.setCurrentItem(tab.getPosition());

                                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                                            interstitialAd.show();
                                        }

                                    }

                                    @Override
                                    public void onTabUnselected(TabLayout.Tab tab) {

                                    }

                                    @Override
                                    public void onTabReselected(TabLayout.Tab tab) {

                                    }
                                });














                            }
                        }).start();
                    }
                }
        ,0);

        // Runs on the caller's worker thread at once; showButtonSheet posts its own work to the
        // main looper, which may run before or after the adapter setup.
        showButtonSheet(list);


    }

    @Override
    public void update(int position) {
        // Before setupPager has found the pager, viewPager is null and the exception is swallowed,
        // so the request is lost.
        try {
            viewPager.setCurrentItem(position);
        }
        catch (Exception e){}
    }

    @Override
    public void click(int position) {
        // Any tap on a page toggles the sharing bar; the position is not used.
        showSharing();
    }



    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager and calls getItem only
     * for positions it has not made yet; each page is a zoom_image_fragment built from one path.
     */
    private class PagerAdapter extends FragmentPagerAdapter {
        private ArrayList<String> list;

        private PagerAdapter(FragmentManager fm, ArrayList<String> list) {
            super(fm);


            this.list = list;


        }

        @Override
        public Fragment getItem(int position) {
            // newinstance is called on a fresh instance, and the fragment it returns is the page.
            return new zoom_image_fragment().newinstance(list.get(position));
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.d("lifecycleac","saveinstcalled");

        // Saved so the pager returns to the same page after recreation. There is no pager yet
        // before the list is read, or at all without one.
        if (viewPager!=null) outState.putInt("position",viewPager.getCurrentItem());
    }


    /**
     * AsyncLayoutInflater hands back its result on the thread that built it, so it is created
     * inside a main-looper post rather than on the worker that calls this method.
     */
    private void showButtonSheet(final ArrayList<String> list) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                AsyncLayoutInflater asyncLayoutInflater=new AsyncLayoutInflater(ImageViewer.this);
                asyncLayoutInflater.inflate(R.layout.sharing, null, new AsyncLayoutInflater.OnInflateFinishedListener() {
                    @Override
                    public void onInflateFinished(@NonNull  View view, int resid, @Nullable ViewGroup parent) {

                        // Until this assignment sharing is null and showSharing does nothing.
                        sharing = (ConstraintLayout) view;

                        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                        sharing.setLayoutParams(layoutParams);

                        LinearLayout container = findViewById(R.id.container);
                        container.addView(sharing);
                        // Showing the bar as soon as it is added also starts its 4 s auto-hide.
                        showSharing();
                        handleClick(sharing, list);
                    }
                });







            }
        });


    }


    /**
     * The throwaway LinearLayout gives the inflated view its layout params without attaching it;
     * the callback then adds it to the rating container itself.
     */
    private void addrating() {

        AsyncLayoutInflater asyncLayoutInflater=new AsyncLayoutInflater(this);
        asyncLayoutInflater.inflate(R.layout.rate2, new LinearLayout(this), new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {

                LinearLayout linearLayout=findViewById(R.id.rating);
                linearLayout.addView(view);

                handleratingclick(linearLayout);
            }
        });


    }


    /**
     * Options 1 to 3 hide the panel, store the flag and thank the user; 4 and 5 open the store
     * listing first and then store the flag, which still runs after finish() has been requested.
     */
    private void handleratingclick(final LinearLayout linearLayout) {

        linearLayout.findViewById(R.id.text1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saverating(linearLayout);
                Toast.makeText(getApplicationContext(),"Thanks for feedback",Toast.LENGTH_SHORT).show();
            }
        });
        linearLayout.findViewById(R.id.text2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saverating(linearLayout);
                Toast.makeText(getApplicationContext(),"Thanks for feedback",Toast.LENGTH_SHORT).show();

            }
        });
        linearLayout.findViewById(R.id.text3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saverating(linearLayout);
                Toast.makeText(getApplicationContext(),"Thanks for feedback",Toast.LENGTH_SHORT).show();

            }
        });
        linearLayout.findViewById(R.id.text4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                taketostore();
                saverating(linearLayout);

            }
        });
        linearLayout.findViewById(R.id.text5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                taketostore();
                saverating(linearLayout);

            }
        });

    }

    /**
     * Opens the store listing for this app's package and closes the viewer; if no app can open it,
     * the exception skips finish() and the viewer stays open.
     */
    private void taketostore() {
        try {
            Intent intent1 = new Intent(Intent.ACTION_VIEW);
            intent1.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(intent1);
            finish();
        }
        catch (Exception e){}
    }

    private void saverating(LinearLayout linearLayout)
    {
        linearLayout.setVisibility(View.GONE);

        // The preferences file name and the key are the same string resource, and getrating reads
        // that pair; apply() writes in the background.
        SharedPreferences sharedPreferences=  getSharedPreferences(getString(R.string.rating),MODE_PRIVATE);
        SharedPreferences.Editor editor=  sharedPreferences.edit();
        editor.putBoolean(getString(R.string.rating),true);
        editor.apply();

    }
    private boolean getrating()
    {
        SharedPreferences sharedPreferences=  getSharedPreferences(getString(R.string.rating),MODE_PRIVATE);
        return   sharedPreferences.getBoolean(getString(R.string.rating),false);
    }

    /**
     * Each button reads the page shown at tap time from viewPager and the same list that feeds the
     * adapter, so the index always names that page's file. Files go out as content URIs through
     * the GFileProvider authority.
     */
    private void handleClick(ConstraintLayout sharing, final ArrayList<String> list) {

        sharing.findViewById(R.id.whats).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{

                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    File file=new File(list.get(viewPager.getCurrentItem()));
                    share.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(getApplicationContext(),"status.saver.totalstatusdownloader.GFileProvider",file));
                    // Lets the receiving app read the content URI without storage permission of
                    // its own.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.setPackage("com.whatsapp");
                    share.setType("image/*");
                    startActivity(share);
                }
                catch (Exception x){
                    Log.d("sharelog",x.toString());
                }


            }
        });

        sharing.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    int pos=viewPager.getCurrentItem();
                    downloadfile(list.get(pos));
                }
                catch (Exception x){

                }
            }
        });

        sharing.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                    // No package and type "image/jpg" leave the target open to any app that
                    // accepts images.
                    Uri uri= FileProvider.getUriForFile(getApplicationContext(),"status.saver.totalstatusdownloader.GFileProvider",new File(list.get(viewPager.getCurrentItem())));
                    waIntent.setType("image/jpg");
                    waIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(waIntent);

                }catch (Exception e){}
            }
        });
        sharing.findViewById(R.id.makestatus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Targets the same fixed package as the first button.
                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                    waIntent.setPackage("com.whatsapp");
                    Uri uri= FileProvider.getUriForFile(getApplicationContext(),"status.saver.totalstatusdownloader.GFileProvider",new File(list.get(viewPager.getCurrentItem())));
                    waIntent.setType("image/*");
                    waIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(waIntent);

                }catch (Exception e){}
            }
        });

    }


    /**
     * Copies on a worker thread into a folder named after the app on external storage. An existing
     * file with the same name is kept and reported as already downloaded, so saving twice never
     * overwrites. A copy that fails is reported and leaves no file.
     */
    private void downloadfile(final String path) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file1 = new File(path);
                    // The destination folder takes the app_name string and sits at the
                    // external-storage root.
                    File file2 = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
                    if(!file2.exists())
                    {
                        file2.mkdirs();
                    }
                    // Only the source's file name is kept, so "a/1.jpg" and "b/1.jpg" map to one
                    // target and the second is reported as already downloaded.
                    final File filetosave=new File(file2.getPath() + "/" + file1.getName());
                    if (!filetosave.exists()) {

                        try (InputStream inputStream = new FileInputStream(file1);
                             OutputStream outputStream = new FileOutputStream(filetosave)) {
                            byte[] buf = new byte[1024];
                            int len;
                            // Copies 1 KB at a time; read returns -1 at end of file, which ends
                            // the loop.
                            while ((len = inputStream.read(buf)) > 0) {
                                outputStream.write(buf, 0, len);
                            }
                        } catch (IOException x) {
                            // A part copy would later count as already downloaded.
                            filetosave.delete();
                            // Rethrown so the outer catch reports the failure on the main thread.
                            throw x;
                        }

                        // The toast and broadcast must run on the main thread; the "home"
                        // broadcast carries "refresh_download" and the saved file's path for a
                        // listener elsewhere.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {


                                Toast.makeText(getApplicationContext(), "Downloaded", Toast.LENGTH_SHORT).show();
                                LocalBroadcastManager.getInstance(ImageViewer.this).sendBroadcast(new Intent("home").putExtra("data","refresh_download").putExtra("path",filetosave.getPath()));

                            }
                        });
                    } else {

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(getApplicationContext(), "Already downloaded", Toast.LENGTH_SHORT).show();

                            }
                        });


                    }
                } catch (Exception e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Download failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * A tap on a hidden bar shows it for 4 s; a second tap within those 4 s hides it at once and
     * cancels the pending hide, so the timer can never hide a bar that is already gone.
     */
    private void showSharing() {
        if (sharing != null) {
            if (!issharing) {
                issharing = true;
                sharing.setVisibility(View.VISIBLE);
                if (handler != null)
                    if (runnable != null)
                        handler.removeCallbacks(runnable);

                runnable = new Runnable() {
                    @Override
                    public void run() {
                        issharing = false;
                        sharing.setVisibility(View.GONE);
                    }
                };
                handler.postDelayed(runnable, 4000);
            } else {
                if (handler != null)
                    if (runnable != null)
                        handler.removeCallbacks(runnable);

                issharing = false;
                sharing.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Each load replaces interstitialAd; the listener keeps the cycle going by calling delayint
     * after every failed load or closed ad.
     */
    private void admobInt() {

        if(isActivityRunning) {

            interstitialAd = new InterstitialAd(ImageViewer.this);
            interstitialAd.setAdUnitId(getString(R.string.admobint));
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    delayint();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    delayint();
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);


        }
    }


    @Override
    public void onBackPressed() {

        // When an ad shows, the viewer stays open, and closing the ad does not finish it, so
        // leaving takes a second press.
        if(interstitialAd!=null && interstitialAd.isLoaded()){
                interstitialAd.show();
        }
        else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after super.onResume, so delayed loads that fire from here on can run again.
        isActivityRunning=true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityRunning=false;

    }
}
