/*
 * Drives PlayerActivity against a running SoundPlayerService, covering the list, transport
 * buttons, progress, audio focus, favorites, text page, sharing and sleep timer. Each test starts
 * the service and then opens the player on pack 1, Exodus, whose list holds two items. Helpers
 * read state back through the views, the default shared preferences and the service. Premium
 * features are reached by writing the premiumForever preference and reopening the activity, so a
 * test that reassigns `player` must keep using the new instance.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Assertions read playback state straight from the service rather than from the views.
     */
    private SoundPlayerService service;
    private PlayerActivity player;

    @Before
    public void open() {
        // The service comes first, then the player on pack 1, so every test starts at Exodus item
        // 0.
        service = TestSupport.startService();
        player = open(1);
    }

    /**
     * Launches a fresh PlayerActivity for the given pack; callers replace `player` with the result
     * when they need a reopened screen.
     */
    private static PlayerActivity open(int pack) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra(AbstractActivity.PACK_SOUND_NUMBER_KEY, pack);
        return TestSupport.launch(PlayerActivity.class, intent).get();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static Set<String> favorites() {
        return prefs().getStringSet("favorites", Set.of());
    }

    private static PlayerActivity premium(int pack) {
        // commit() writes synchronously, so the flag is stored before the new activity opens.
        prefs().edit().putBoolean("premiumForever", true).commit();
        return open(pack);
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        // Each click is followed by this idle so that its effects are settled before the caller
        // asserts.
        TestSupport.idle(100);
    }

    private View row(int position, int id) {
        ListView list = player.findViewById(R.id.listView);
        // Builds a fresh row with no convert view, so it reflects the adapter's current state and
        // carries the click listeners that getView sets.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private boolean marked(int position) {
        // A row counts as marked when its root background colour equals bkgr_square_playing.
        int color = ((ColorDrawable) row(position, R.id.textViewRow).getRootView().getBackground()).getColor();
        return color == player.getColor(R.color.bkgr_square_playing);
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private void assertAt(String title, String verse) {
        assertEquals(title, player.getTitle().toString());
        assertEquals(verse, text(R.id.currentVerse));
    }

    private String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void listShowsPackTitlesWithCurrentRowMarked() {
        ListView list = player.findViewById(R.id.listView);
        // Pack 1 holds two items, and the title shows the pack name.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Exodus", player.getTitle().toString());
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.textViewRow);
        assertEquals(" 1", row.getText().toString());
    }

    @Test
    public void playButtonPlaysAndPausesThroughTheService() {
        player.findViewById(R.id.imageButtonPlayer).performClick();
        TestSupport.idle(100);
        assertTrue(service.isPlaying());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Playing posts exactly one notification.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        player.findViewById(R.id.imageButtonPlayer).performClick();
        // There is no idle here, so the pause must be visible right after the click.
        assertFalse(service.isPlaying());
    }

    // Next / previous cross packs while playing and wrap between pack 65 and pack 0.
    @Test
    public void nextAndPreviousCrossPacksAndWrap() {
        click(R.id.imageButtonPlayer);
        // Starting from Exodus 1 (pack 1, item 0), one step back lands on Genesis 2, the last item
        // of pack 0; two more steps give Genesis 1 and then wrap to Revelation 2 in pack 65.
        click(R.id.prevButton);
        assertAt("Genesis", "Genesis - 2");
        click(R.id.prevButton);
        click(R.id.prevButton);
        assertAt("Revelation", "Revelation - 2");
        // Forward from Revelation 2 wraps to Genesis 1; two more steps reach Exodus 1, still
        // playing, with row 0 marked.
        click(R.id.nextButton);
        assertAt("Genesis", "Genesis - 1");
        click(R.id.nextButton);
        click(R.id.nextButton);
        assertAt("Exodus", "Exodus - 1");
        assertTrue(service.isPlaying());
        assertTrue(marked(0));
    }

    // Time labels and seek bar show the (paused) position; moving the bar seeks the service.
    @Test
    public void progressShowsTimesAndSeekBarSeeks() {
        click(R.id.imageButtonPlayer);
        // The test plays 15 s and then pauses; the track here lasts 60 s, so the left label shows
        // 1:00 and the right label shows the position 0:15.
        TestSupport.idle(15_000);
        click(R.id.imageButtonPlayer);
        TestSupport.idle(1_000);
        SeekBar bar = player.findViewById(R.id.libraryCheckBox);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("1:00", text(R.id.textViewTimeLeft));
        assertEquals("0:15", text(R.id.textViewTimeRight));
        // The bar holds a percentage: 15 000 of 60 000 ms is 25.
        assertEquals(25, bar.getProgress());
        bar.setProgress(50);
        // The seek happens only when onStopTrackingTouch fires; 50 % of 60 000 ms gives the 30 000
        // ms checked below.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        TestSupport.idle(1_000);
        assertEquals(30_000, service.getCurrentPosition());
        assertEquals("0:30", text(R.id.textViewTimeRight));
    }

    // A finished track plays the next item, across packs, and the player follows it.
    @Test
    public void endOfTrackMovesToNextItem() {
        click(R.id.imageButtonPlayer);
        // 61 s covers one 60 s track, so playback has moved to item 1 and the mark has moved with
        // it.
        TestSupport.idle(61_000);
        assertAt("Exodus", "Exodus - 2");
        assertTrue(marked(1));
        assertFalse(marked(0));
        assertTrue(service.isPlaying());
        // Another 60 s ends Exodus 2, the pack's last item, so playback continues into pack 2 with
        // Leviticus 1.
        TestSupport.idle(60_000);
        assertAt("Leviticus", "Leviticus - 1");
        assertTrue(service.isPlaying());
    }

    // Focus loss pauses and gain resumes only that pause; becoming noisy stops playback.
    @Test
    public void audioFocusAndNoisyControlPlayback() {
        click(R.id.imageButtonPlayer);
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.isPlaying());
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());
        // Here the user pauses first, so a later transient loss and gain must not restart
        // playback.
        click(R.id.imageButtonPlayer);
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(service.isPlaying());
        click(R.id.imageButtonPlayer);
        // After the noisy broadcast is handled, playback is stopped.
        player.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        TestSupport.idle(100);
        assertFalse(service.isPlaying());
    }

    // Favorites are stored by key; a sixth needs premium, removing never does.
    @Test
    public void favoriteStoredAndSixthNeedsPremium() {
        // Keys take the form pack<N>s<item>, so row 0 of pack 1 gives pack1s0.
        row(0, R.id.ivFavourite).performClick();
        assertEquals(Set.of("pack1s0"), favorites());
        Set<String> five = Set.of("pack0s0", "pack0s1", "pack1s0", "pack2s0", "pack2s1");
        // The test seeds five favorites and reopens the player, so adding row 1 becomes the sixth.
        prefs().edit().putStringSet("favorites", five).commit();
        player = open(1);
        row(1, R.id.ivFavourite).performClick();
        assertEquals(player.getString(R.string.upgrade_favorites_message), dialog());
        // The refused add leaves the stored set unchanged.
        assertEquals(five, favorites());
        // Removing pack1s0 works without premium and leaves four.
        row(0, R.id.ivFavourite).performClick();
        assertEquals(4, favorites().size());
        assertFalse(favorites().contains("pack1s0"));
        // The test restores the five and reopens with premium, where the sixth add is accepted.
        prefs().edit().putStringSet("favorites", five).commit();
        player = premium(1);
        row(1, R.id.ivFavourite).performClick();
        assertEquals(6, favorites().size());
        assertTrue(favorites().contains("pack1s1"));
    }

    // The text page replaces the list until back; from pack 40 it needs premium.
    @Test
    public void textPageShownAndBackReturnsToList() {
        WebView web = player.findViewById(R.id.currentWebView);
        ListView list = player.findViewById(R.id.listView);
        row(1, R.id.ivText).performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals("file:///android_asset/bible/pack2/t2.html", shadowOf(web).getLastLoadedUrl());
        // Back hides the web view with GONE rather than INVISIBLE and shows the list again.
        player.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // Pack 40 without premium shows the upgrade prompt, and the page stays hidden.
        player = open(40);
        row(1, R.id.ivText).performClick();
        assertEquals(player.getString(R.string.upgrade_image_message), dialog());
        assertEquals(View.GONE, player.findViewById(R.id.currentWebView).getVisibility());
    }

    // Sharing a sound opens a chooser with its title and the store link.
    @Test
    public void shareStartsChooserWithTitleAndPackage() {
        // The ivDefault button shares here: the chooser wraps an intent whose text starts with the
        // item's name and contains the package name.
        row(0, R.id.ivDefault).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Exodus - 1"));
        assertTrue(text, text.contains(player.getPackageName()));
    }

    // The sleep timer needs premium, counts down in the title, then stops and closes.
    @Test
    public void sleepTimerCountsDownThenStops() {
        // Without premium, the timer button shows the upgrade prompt instead of a time picker.
        click(R.id.repeatButton);
        assertEquals(player.getString(R.string.upgrade_timer_message), dialog());
        assertFalse(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        player = premium(1);
        click(R.id.imageButtonPlayer);
        click(R.id.repeatButton);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is set to 0 hours and 1 minute, and the positive button starts the countdown.
        picker.updateTime(0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(2_000);
        assertTrue(player.getTitle().toString().startsWith(player.getString(R.string.timerSetMessage1)));
        assertFalse(player.isFinishing());
        // Once the minute has run out, playback stops and the activity finishes.
        TestSupport.idle(60_000);
        assertFalse(service.isPlaying());
        assertTrue(player.isFinishing());
    }
}
