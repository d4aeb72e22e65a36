/*
 * Lets activities bind to a real SoundPlayerService whose players accept any data source.
 * startService must run before an activity binds, and launch and idle then advance the paused main
 * looper so posted callbacks run.
 */
package com.garvevik.audiosoundsprojects;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** Joins the app's parts as Android does: the bound SoundPlayerService and media the host can play. */
final class TestSupport {
    /**
     * 60 000 ms is one minute.
     */
    static final int TRACK_MS = 60_000;

    private TestSupport() {
    }

    /** Creates the service and lets bindService hand its binder to the activities. */
    static SoundPlayerService startService() {
        // Every data source, whatever its path, reports a track of TRACK_MS with a preparation
        // delay of 0 ms.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        SoundPlayerService service = Robolectric.buildService(SoundPlayerService.class).create().get();
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), SoundPlayerService.class);
        // From here, bindService for this component hands out this binder, so every binding
        // activity reaches the same service instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                name, service.onBind(new Intent().setComponent(name)));
        return service;
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // The idle(1500) that follows lets the bind callback and other posted work run before the
        // controller is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle(1500);
        return controller;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
