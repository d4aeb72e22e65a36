// Stand-in for Google Mobile Ads (AdMob): a native ad; none is ever loaded here (tests may subclass).
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public abstract NativeAd.Image getIcon();

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    /** A description of the ad, used in log lines. */
    public abstract String d();

    /** Called when a native ad has loaded. */
    public interface OnUnifiedNativeAdLoadedListener {
        void s(UnifiedNativeAd ad);
    }
}
