/*
 * Stand-in for the Google Mobile Ads SDK (old API), which is not served here. An ad service is
 * not rebuilt: no ad ever loads, and each load reports failure (NO_FILL) to its listener.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.fail(listener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
