/*
 * Shows the repeated-text screen with a banner ad and an interstitial ad that starts loading 5
 * seconds after creation. Back and the action bar's up button show the interstitial once it has
 * loaded, and otherwise leave the screen.
 */
package status.saver.totalstatusdownloader;

import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class repeatedText extends AppCompatActivity {
    private InterstitialAd interstitialAd;
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeated_text);
        // Must follow setContentView, since bannerAd looks up banner_container in the inflated
        // layout.
        bannerAd();
        intAd();
        // getSupportActionBar returns null when the theme has no action bar; the resulting
        // exception is caught so the screen still opens.
        try{
        setTitle(getString(R.string.repeat_text));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (Exception e){}
    }

    @Override
    public boolean onSupportNavigateUp() {
        // With an ad loaded, showing it keeps the screen open instead of going back.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            super.onBackPressed();
        }
        // The returned value always comes from the superclass, whichever branch ran.
        return super.onSupportNavigateUp();
    }
    private void bannerAd(){
        AdView bannerAdview = new AdView(this);
        bannerAdview.setAdUnitId(getString(R.string.admob_banner_2));
        bannerAdview.setAdSize(AdSize.BANNER);
        LinearLayout bannerLayout=findViewById(R.id.banner_container);
        bannerLayout.addView(bannerAdview);
        AdRequest adRequest= new AdRequest.Builder().build();
        bannerAdview.loadAd(adRequest);
    }
    private void intAd(){
        // A Handler built with no arguments uses the calling thread's looper, which is the main
        // thread, where the activity and its handler field are created.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The ad object is only created when this runs, so interstitialAd stays null for
                // the first 5 seconds, and back or up before then simply leaves.
                interstitialAd = new InterstitialAd(repeatedText.this);
                interstitialAd.setAdUnitId(getString(R.string.admobint));
                AdRequest adRequest= new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        },5000);
    }
    @Override
    public void onBackPressed() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // A screen left within 5 s drops its pending interstitial load.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
