// Stand-in for Google Mobile Ads (AdMob): an ad request carries nothing, there is no ad server.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        /** Builds the request. */
        public AdRequest d() {
            return new AdRequest();
        }
    }
}
