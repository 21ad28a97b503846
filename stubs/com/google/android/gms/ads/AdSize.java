// Stand-in for the ads SDK's ad size: width and height in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    // The stand-in gives the smart banner a fixed 320 x 50 dp.
    public static final AdSize SMART_BANNER = new AdSize(320, 50);

    private final int widthDp;
    private final int heightDp;

    AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    // Adaptive banner size for the given width; the stand-in always uses a 50 dp height.
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize(widthDp, 50);
    }

    // Height in pixels for the context's screen density.
    public int getHeightInPixels(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(heightDp * density);
    }
}
