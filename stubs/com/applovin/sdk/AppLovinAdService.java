// Stand-in for the AppLovin SDK: no ad server here, every load reports no fill (204).
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public final class AppLovinAdService {

    /** AppLovin's "no fill" error code. */
    static final int NO_FILL = 204;

    AppLovinAdService() {
    }

    /** Posts listener.failedToReceiveAd(204) to the main thread. */
    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.failedToReceiveAd(NO_FILL));
    }
}
