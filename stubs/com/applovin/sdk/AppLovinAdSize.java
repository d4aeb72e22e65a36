// Stand-in for the AppLovin SDK: ad size constants.
package com.applovin.sdk;

/**
 * Only BANNER and INTERSTITIAL exist here, whereas the AppLovin SDK also defines MREC and LEADER.
 */
public final class AppLovinAdSize {

    public static final AppLovinAdSize BANNER = new AppLovinAdSize("BANNER");
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize("INTER");

    private final String label;

    private AppLovinAdSize(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
