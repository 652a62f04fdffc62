/*
 * Stand-in for the Google Mobile Ads SDK (old API), which is not served here. An ad service is
 * not rebuilt: no ad ever loads, and each load reports failure (NO_FILL) to its listener.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
