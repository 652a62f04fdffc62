/*
 * Offers three buttons that hand one fixed blank-text string resource to another app or to the
 * clipboard, framed by ads. onCreate wires the buttons, places a banner in the layout and
 * schedules an interstitial load five seconds later on the activity's own handler. Up navigation
 * and back both show that interstitial when it is loaded and otherwise close the screen, so the
 * interstitial has to be loaded before it can appear on leaving.
 */
package status.saver.totalstatusdownloader;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Screen for sending, sharing or copying an empty message. It shows a banner ad at once and an interstitial on leaving,
 * but only if the interstitial has loaded by then.
 */
public class EmptyMessages extends AppCompatActivity {

    private InterstitialAd interstitialAd;
    /**
     * Kept as a field, not created per call, so onDestroy can cancel the delayed load posted on
     * it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_messages);
        // Both send buttons go through send(); a package name aims the intent at that app, while
        // null leaves it open to any app that takes plain text.
        findViewById(R.id.whats).setOnClickListener(v -> send("com.whatsapp"));
        findViewById(R.id.share).setOnClickListener(v -> send(null));
        findViewById(R.id.download).setOnClickListener(v -> {
            // The copy button puts the same string on the clipboard under the label "empty" and
            // confirms with a toast.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("empty", getString(R.string.empty_message)));
            Toast.makeText(this, "Copied", Toast.LENGTH_SHORT).show();
        });

        bannerAd();
        intAd();


        // getSupportActionBar() returns null when the theme has no action bar; the empty catch
        // then leaves the screen without a title change or up arrow rather than crashing.
        try {
            setTitle(getString(R.string.send_empty));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // When the ad shows, the activity stays open beneath it; only the path with no loaded ad
        // closes the screen.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            super.onBackPressed();
        }
        return super.onSupportNavigateUp();
    }

    /**
     * The banner is built in code at the standard banner size and added to banner_container before
     * its request is sent.
     */
    private void bannerAd() {
        AdView adView = new AdView(EmptyMessages.this);
        adView.setAdUnitId(getString(R.string.admob_banner_2));
        adView.setAdSize(AdSize.BANNER);
        LinearLayout adcontainer = findViewById(R.id.banner_container);
        adcontainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void intAd() {
        // interstitialAd stays null for the first 5 s, so until the delayed task runs, back and up
        // close the screen at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd = new InterstitialAd(EmptyMessages.this);
                interstitialAd.setAdUnitId(getString(R.string.admobint));
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        }, 5000);
    }

    @Override
    public void onBackPressed() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            super.onBackPressed();

        }
    }

    /** Sends the blank message as plain text, to WhatsApp when app is given, else to any app. */
    private void send(String app) {
        // A failed start, such as no app accepting the intent or the named package being absent,
        // is swallowed and the tap does nothing.
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.setPackage(app);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.empty_message));
            startActivity(sharingIntent);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // A screen left within 5 s drops its pending interstitial load.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
