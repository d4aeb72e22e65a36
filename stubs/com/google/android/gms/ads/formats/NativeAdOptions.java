// Stand-in for Google Mobile Ads (AdMob): native ad options (kept, otherwise unused).
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {

    private final int adChoicesPlacement;

    private NativeAdOptions(int adChoicesPlacement) {
        this.adChoicesPlacement = adChoicesPlacement;
    }

    public static final class Builder {

        private int adChoicesPlacement;

        /** Sets the AdChoices placement. */
        public Builder b(int placement) {
            this.adChoicesPlacement = placement;
            return this;
        }

        /** Builds the options. */
        public NativeAdOptions a() {
            return new NativeAdOptions(adChoicesPlacement);
        }
    }
}
