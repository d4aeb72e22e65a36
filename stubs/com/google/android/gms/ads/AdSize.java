// Stand-in for Google Mobile Ads (AdMob): banner sizes in dp, 50 dp high.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    private static final int BANNER_HEIGHT_DP = 50;

    /** Smart banner: full width, 50 dp high. */
    public static final AdSize m = new AdSize(-1, BANNER_HEIGHT_DP);

    private final int widthDp;
    private final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /** Adaptive anchored banner for the given width in dp. */
    public static AdSize a(Context context, int widthDp) {
        return new AdSize(widthDp, BANNER_HEIGHT_DP);
    }

    /** Height in pixels for the context's display density. */
    public int c(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(heightDp * density);
    }
}
