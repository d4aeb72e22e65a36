// Stand-in for the AppLovin SDK: an interstitial dialog that is never ready and shows nothing.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public final class AppLovinInterstitialAdDialog {

    private AppLovinAdVideoPlaybackListener videoPlaybackListener;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        this.videoPlaybackListener = listener;
    }

    /** Never ready: no ad can be loaded here. */
    public boolean isAdReadyToDisplay() {
        return false;
    }

    /** Shows nothing. */
    public void showAndRender(AppLovinAd ad) {
    }
}
