// Stand-in for the AppLovin SDK: SDK settings, only the muted flag.
package com.applovin.sdk;

public final class AppLovinSdkSettings {

    private volatile boolean muted;

    AppLovinSdkSettings() {
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
