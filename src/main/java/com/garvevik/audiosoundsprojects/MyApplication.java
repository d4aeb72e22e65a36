/*
 * Initializes the mobile ads SDK when the application starts and records the time of the first
 * launch. It starts the app-open ad manager only when neither premium flag is set and
 * AppOpenConfig does not report app-open ads as disabled.
 */
package com.garvevik.audiosoundsprojects;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.helper.admob.aoa.AppOpenConfig;
import com.helper.admob.aoa.AppOpenManager;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The flag is set in an asynchronous callback, so it can still be false while the first
        // activities start.
        MobileAds.initialize(this, initializationStatus -> BaseAdActivity.adLibsReady = true);

        // start AOA if needed
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean premiumForever = preferences.getBoolean("premiumForever", false);
        boolean premiumSubscription = preferences.getBoolean("premiumSubscription", false);
        // Written only when missing, so later launches keep the first recorded time.
        if (!preferences.contains(AbstractActivity.FIRST_LAUNCH_DATE_KEY)) {
            preferences.edit().putLong(AbstractActivity.FIRST_LAUNCH_DATE_KEY, System.currentTimeMillis()).apply();
        }
        boolean adsRemoved = AppOpenConfig.isDisabled(getString(R.string.aoa_key));
        if (!premiumForever && !premiumSubscription && !adsRemoved) {
            new AppOpenManager(this);
        }
    }
}
