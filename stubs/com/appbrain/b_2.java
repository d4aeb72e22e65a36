// Stand-in for the AppBrain SDK: the ad placement constant passed to the interstitial builder.
package com.appbrain;

public enum b_2 {
    m
}
