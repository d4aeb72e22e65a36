// Stand-in for Google Mobile Ads (AdMob): no ad server here, every load reports no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit id. */
    public void f(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Sets the listener. */
    public void d(AdListener listener) {
        this.adListener = listener;
    }

    /** Loads an ad: posts the listener's I(no fill) to the main thread. */
    public void c(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = adListener;
            if (listener != null) {
                listener.I(LoadAdError.noFill());
            }
        });
    }

    /** Whether an ad is loaded: never. */
    public boolean b() {
        return false;
    }

    /** Shows the ad: there is none, nothing happens. */
    public void i() {
    }
}
