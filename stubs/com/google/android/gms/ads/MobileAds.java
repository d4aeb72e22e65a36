// Stand-in for Google Mobile Ads (AdMob): no ad server here, initialization completes at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {

    private static RequestConfiguration requestConfiguration;

    private MobileAds() {
    }

    /** Calls the listener immediately, on the calling thread. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            listener.onInitializationComplete(new InitializationStatus() { });
        }
    }

    /** Sets the request configuration (kept, otherwise unused). */
    public static void b(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
