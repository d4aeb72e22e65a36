// Stand-in for the AppLovin SDK: ad load callbacks (failedToReceiveAd gets 204, no fill, here).
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
