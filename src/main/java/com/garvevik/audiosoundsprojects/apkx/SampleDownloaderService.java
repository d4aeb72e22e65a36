package com.garvevik.audiosoundsprojects.apkx;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import d.c.b.e.a.a.c_2;

/**
 * Expansion-file download service started through SampleAlarmReceiver. Without a licence from
 * the store nothing is downloaded and the service stops.
 */
public class SampleDownloaderService extends Service {

    private static final String TAG = "ZDNPLX_APKX";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!c_2.isLicensed(this)) {
            Log.d(TAG, "licence refused, expansion files not downloaded");
        }
        // There is no download to run, so the service ends either way.
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
