// Stand-in for the AppLovin SDK: a banner view; no ad server here, every load reports no fill (204).
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

public class AppLovinAdView extends FrameLayout {

    private static final int NO_FILL = 204;

    private final AppLovinAdSize adSize;
    private AppLovinAdLoadListener loadListener;

    public AppLovinAdView(AppLovinAdSize adSize, Context context) {
        super(context);
        this.adSize = adSize;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        this.loadListener = listener;
    }

    /** Posts the load listener's failedToReceiveAd(204) to the main thread. */
    public void loadNextAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            AppLovinAdLoadListener listener = loadListener;
            if (listener != null) {
                listener.failedToReceiveAd(NO_FILL);
            }
        });
    }
}
