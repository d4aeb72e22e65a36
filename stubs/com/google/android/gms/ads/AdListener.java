// Stand-in for Google Mobile Ads (AdMob): ad event callbacks, all empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad failed to load. */
    public void I(LoadAdError error) {
    }

    /** The ad loaded. */
    public void V() {
    }

    /** The ad was closed. */
    public void E() {
    }
}
