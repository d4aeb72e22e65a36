// Stand-in for Google Mobile Ads (AdMob): no ad server here, every native load reports no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoader {

    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loads up to count native ads: posts the AdListener's I(no fill) once to the main thread. */
    public void b(AdRequest request, int count) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.I(LoadAdError.noFill());
            }
        });
    }

    public static final class Builder {

        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        private AdListener adListener;
        private NativeAdOptions options;

        public Builder(Context context, String adUnitId) {
        }

        /** Sets the listener for loaded native ads (never called here). */
        public Builder e(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        /** Sets the listener for load events. */
        public Builder f(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /** Sets the native ad options. */
        public Builder g(NativeAdOptions options) {
            this.options = options;
            return this;
        }

        /** Builds the loader. */
        public AdLoader a() {
            return new AdLoader(adListener);
        }
    }
}
