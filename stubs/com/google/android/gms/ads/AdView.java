// Stand-in for Google Mobile Ads (AdMob): no ad server here, every banner load reports no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /** Loads a banner: posts the listener's I(no fill) to the main thread, unless destroyed by then. */
    public void b(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = adListener;
            if (!destroyed && listener != null) {
                listener.I(LoadAdError.noFill());
            }
        });
    }

    /** Destroys the banner; pending callbacks are dropped. */
    public void a() {
        destroyed = true;
    }
}
