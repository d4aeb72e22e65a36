// Stand-in for the AppLovin SDK: a loaded ad; none is ever loaded here.
package com.applovin.sdk;

public interface AppLovinAd {
}
