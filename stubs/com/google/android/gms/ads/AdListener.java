/*
 * Stand-in for the Google Mobile Ads SDK (old API), which is not served here. An ad service is
 * not rebuilt: no ad ever loads, and each load reports failure (NO_FILL) to its listener.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClicked() {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
