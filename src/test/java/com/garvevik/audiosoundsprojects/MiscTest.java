/*
 * Checks two pieces of app wiring under Robolectric: the promo share text built by PromoManager,
 * and the expansion-file alarm path. The alarm test follows control from SampleAlarmReceiver to
 * the service intent it starts. It then runs SampleDownloaderService from that same intent and
 * checks that the service stops itself without queuing any DownloadManager request.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;

import com.garvevik.audiosoundsprojects.apkx.SampleAlarmReceiver;
import com.garvevik.audiosoundsprojects.apkx.SampleDownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiscTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    // The share text is the message, a blank line, then the store link to this app.
    @Test
    public void shareTextLinksToThisApp() {
        assertEquals("Listen to the whole Bible read aloud with the Audio Bible app. \n\n"
                + "https://play.google.com/store/apps/details?id=com.garvevik.audiosoundsprojects",
                new PromoManager(app).getShareText());
    }

    // The alarm without an expansion file starts the downloader, which stops unlicensed.
    @Test
    public void expansionAlarmStartsDownloaderThatStopsUnlicensed() {
        new SampleAlarmReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SampleDownloaderService.class.getName(), started.getComponent().getClassName());
        // The service is built from the captured intent rather than a new one, so it sees whatever
        // the receiver put there; startCommand(0, 1) passes flags 0 and start id 1.
        SampleDownloaderService service = Robolectric.buildService(SampleDownloaderService.class, started)
                .create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Zero requests shows the service stops before any download is queued.
        assertEquals(0, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
    }
}
