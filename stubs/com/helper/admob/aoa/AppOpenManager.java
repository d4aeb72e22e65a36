// Stand-in for the app-open-ads helper library: no ad server here, it never loads or shows an ad.
package com.helper.admob.aoa;

import android.app.Application;

public final class AppOpenManager {

    private final Application application;

    public AppOpenManager(Application application) {
        this.application = application;
    }
}
