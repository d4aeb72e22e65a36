/*
 * Exercises SoundPlayerService directly: notification controls, track wrapping, error recovery,
 * playback from the expansion OBB and the media browser root. State is read from two places:
 * notification id 1, and the last wallpaper-update broadcast, which carries the current pack and
 * position. Notification buttons are driven end to end. Each action's pending intent goes through
 * MediaButtonReceiver, the resulting start intent goes into onStartCommand, and the key event goes
 * to the session callback.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.session.ISessionCallback;
import android.media.session.MediaSession;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The service is started in the field initializer, so each test gets its own, since JUnit
     * builds a new instance per test.
     */
    private final SoundPlayerService service = TestSupport.startService();

    private Notification shown() {
        // Returns null once the notification has been removed.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    private List<String> actions() {
        var titles = new ArrayList<String>();
        for (var a : shown().actions) titles.add(a.title.toString());
        return titles;
    }

    private String now() {
        Intent last = null;
        // Builds "pack:position title" from the newest broadcast whose action ends with
        // WALLPAPER_UPDATE_EVENT, plus the notification title, and appends " playing" while the
        // service plays.
        for (var i : shadowOf(app).getBroadcastIntents()) if (i.getAction().endsWith("WALLPAPER_UPDATE_EVENT")) last = i;
        return last.getIntExtra(AbstractActivity.WALLPAPER_PACK_KEY, -1) + ":" + last.getIntExtra(AbstractActivity.WALLPAPER_POSITION_KEY, -1)
                + " " + shown().extras.getCharSequence(Notification.EXTRA_TITLE) + (service.isPlaying() ? " playing" : "");
    }

    private void tap(String action) throws Exception {
        // Finds the action by its title, so the name must match the button currently shown; for
        // example, "Play" exists only after a pause.
        new MediaButtonReceiver().onReceive(app, shadowOf(shown().actions[actions().indexOf(action)].actionIntent).getSavedIntent());
        var start = shadowOf(app).getNextStartedService();
        service.onStartCommand(start, 0, 1);
        // Robolectric's session service is inert: pass the key to the session as the system does
        var session = (MediaSession) ((MediaSessionCompat) ReflectionHelpers.getField(service, "mediaSession")).getMediaSession();
        ((ISessionCallback) ReflectionHelpers.getField(session, "mCbStub")).onMediaButton(app.getPackageName(), 0, 0, start, 0, null);
        TestSupport.idle(100);
    }

    // The notification's media buttons reach the session callback and drive playback.
    @Test
    public void notificationButtonsControlPlayback() throws Exception {
        // The arguments are item, then pack: item 0 of pack 1 is Exodus 1.
        service.playTrack(0, 1, true);
        TestSupport.idle(100);
        assertEquals("1:0 Exodus - 1 playing", now());
        // While playing, the middle action reads Pause; after a pause it reads Play.
        assertEquals(List.of("Previous", "Pause", "Next", "Stop"), actions());
        tap("Next");
        assertEquals("1:1 Exodus - 2 playing", now());
        tap("Pause");
        assertEquals("1:1 Exodus - 2", now());
        tap("Play");
        assertEquals("1:1 Exodus - 2 playing", now());
        tap("Previous");
        assertEquals("1:0 Exodus - 1 playing", now());
        tap("Stop");
        // Stop removes the notification as well as stopping playback.
        assertNull(shown());
        assertFalse(service.isPlaying());
    }

    // Rule: playTrack wraps before the first item to the last pack and past the last pack to pack 0.
    @Test
    public void playTrackWrapsAroundPacks() {
        // Item -1 of pack 0 goes to the last item of the last pack, 65:1; item 2 of pack 65 is
        // past its two items and wraps to 0:0.
        service.playTrack(-1, 0, true);
        TestSupport.idle(100);
        assertEquals("65:1 Revelation - 2 playing", now());
        service.stopPlayback();
        service.playTrack(2, 65, true);
        TestSupport.idle(100);
        assertEquals("0:0 Genesis - 1 playing", now());
    }

    // Faults: a stream that fails to load, or a link that cannot be opened, leaves no broken player; the next play loads it again.
    @Test
    public void failedStreamIsDroppedAndPlayLoadsItAgain() {
        var player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        service.playTrack(0, 1, true);
        // A server-died error drops the player, and the next playTrack builds and starts a fresh
        // one.
        player[0].invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        TestSupport.idle(100);
        assertFalse(service.isPlaying());
        service.playTrack(0, 1, true);
        TestSupport.idle(100);
        assertTrue(service.isPlaying());
        // Registering an IOException for this data source makes the next load fail, so playback
        // stays stopped.
        ShadowMediaPlayer.addException(player[0].getDataSource(), new IOException());
        service.stopPlayback();
        service.playTrack(0, 1, true);
        TestSupport.idle(100);
        assertFalse(service.isPlaying());
    }

    // Expansion file: a favorite plays the STORED entry of the main OBB through a file descriptor.
    @Test
    public void favoritePlaysFromExpansionFile() throws Exception {
        // Adds external storage so getObbDir resolves, then writes main OBB version 1 holding one
        // empty STORED entry; STORED needs its size and CRC set up front, both 0 for empty data.
        ShadowEnvironment.addExternalDir("sdcard");
        var entry = new ZipEntry("1/1.mp3");
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(0);
        entry.setCrc(0);
        try (var zip = new ZipOutputStream(new FileOutputStream(new File(app.getObbDir(), "main.1." + app.getPackageName() + ".obb")))) {
            zip.putNextEntry(entry);
        }
        var player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        // Turns each file-descriptor source into a string of its offset so that the assertion can
        // compare it.
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
        service.playFromPlaylist(0, new String[] {"pack0s0"});
        TestSupport.idle(100);
        assertTrue(service.isPlaying());
        // 37 is where the entry's data begins: a 30-byte local file header plus the 7-byte name
        // "1/1.mp3", with no extra field.
        assertEquals(DataSource.toDataSource("fd@37"), player[0].getDataSource());
    }

    // A media browser connects to the root "root", whose children are an empty list.
    @Test
    public void mediaBrowserConnectsToEmptyRoot() {
        var name = new ComponentName(app, SoundPlayerService.class);
        // Registers the service's own binder for the browser interface, so MediaBrowserCompat
        // reaches it through bindService.
        shadowOf(app).setComponentNameAndServiceForBindService(name,
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(name)));
        var browser = new MediaBrowserCompat(app, name, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        TestSupport.idle(100);
        assertTrue(browser.isConnected());
        assertEquals("root", browser.getRoot());
        var loaded = new ArrayList<>();
        browser.subscribe("root", new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                loaded.add(children);
            }
        });
        TestSupport.idle(100);
        // A single callback with an empty list shows that the root has no children.
        assertEquals(List.of(List.of()), loaded);
    }
}
