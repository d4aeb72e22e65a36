// Stand-in for the app-open-ads helper library: its config holds nothing that disables app-open ads.
package com.helper.admob.aoa;

public final class AppOpenConfig {

    private AppOpenConfig() {
    }

    /** Never disabled. */
    public static boolean isDisabled(String key) {
        return false;
    }
}
