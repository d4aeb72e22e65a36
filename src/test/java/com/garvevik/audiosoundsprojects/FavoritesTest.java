/*
 * Robolectric tests of FavoritesActivity: row order and selection, playback through
 * SoundPlayerService, the row buttons, the progress loop's lifetime and the empty state. open
 * starts the service, stores the given keys under "favorites" with commit and then launches the
 * screen. rows renders every adapter row and prefixes "*" when its background is bg_row_selected,
 * so one string list shows both order and selection. playing reads the title of notification 1 and
 * appends " playing" while the service plays.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.QueuedWork;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SoundPlayerService service;
    private FavoritesActivity screen;

    private void open(String... keys) {
        service = TestSupport.startService();
        // Set.of rejects duplicates and has no fixed order, so any order seen in the list has to
        // come from the screen's own sorting.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("favorites", Set.of(keys)).commit();
        screen = TestSupport.launch(FavoritesActivity.class, new Intent(app, FavoritesActivity.class)).get();
    }

    private View row(int i) {
        ListView list = screen.findViewById(R.id.listView1);
        // A fresh view per call, with no convert view, so each read shows the adapter's current
        // state.
        return list.getAdapter().getView(i, null, list);
    }

    private List<String> rows() {
        var titles = new ArrayList<String>();
        for (int i = 0; i < ((ListView) screen.findViewById(R.id.listView1)).getCount(); i++) {
            var selected = ((ColorDrawable) row(i).getBackground()).getColor() == app.getColor(R.color.bg_row_selected);
            titles.add((selected ? "*" : "") + ((TextView) row(i).findViewById(R.id.textView1)).getText());
        }
        return titles;
    }

    private String playing() {
        // Lets the service post its notification before the title is read.
        TestSupport.idle(100);
        var n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + (service.isPlaying() ? " playing" : "");
    }

    // Favorites sorted by pack and sound number play, wrap next/previous and follow the service.
    @Test
    public void favoritesPlayInOrderAndFollowTheService() {
        open("pack10s1", "pack9s0", "pack9s1");
        // Sorting is by pack number, then sound: pack9s0 and pack9s1 come before pack10s1 even
        // though "pack10" comes first as text; sounds show one higher, so s0 reads "- 1".
        assertEquals(List.of("*2 Samuel - 1", "2 Samuel - 2", "1 Kings - 2"), rows());
        assertEquals(View.GONE, screen.findViewById(R.id.repeatButton).getVisibility());
        screen.findViewById(R.id.imageButtonPlayer).performClick();
        assertEquals("2 Samuel - 1 playing", playing());
        // previousSound from the first row wraps to the last, and nextSound from the last wraps
        // back to the first.
        screen.previousSound(null);
        assertEquals("1 Kings - 2 playing", playing());
        assertEquals(List.of("2 Samuel - 1", "2 Samuel - 2", "*1 Kings - 2"), rows());
        screen.nextSound(null);
        assertEquals("2 Samuel - 1 playing", playing());
        // Idling for a whole track lets it end; playback moves to the next favorite by itself and
        // the list selection follows the service.
        TestSupport.idle(TestSupport.TRACK_MS);
        assertEquals("2 Samuel - 2 playing", playing());
        assertEquals(List.of("2 Samuel - 1", "*2 Samuel - 2", "1 Kings - 2"), rows());
    }

    // A row's remove button drops the favorite from list and preference file; its page button opens the page.
    @Test
    public void rowButtonsRemoveAndShowPage() throws Exception {
        open("pack10s1", "pack9s0", "pack9s1");
        // Row 1 is pack9s1; removing it leaves pack9s0 and pack10s1 both in the list and in the
        // stored set.
        row(1).findViewById(R.id.buttonRemove).performClick();
        TestSupport.idle(100);
        assertEquals(List.of("*2 Samuel - 1", "1 Kings - 2"), rows());
        assertEquals(Set.of("pack9s0", "pack10s1"), PreferenceManager.getDefaultSharedPreferences(app).getStringSet("favorites", null));
        // waitToFinish flushes pending apply writes, so the preference file on disk is checked,
        // not only the in-memory values.
        QueuedWork.waitToFinish();
        var file = new File(app.getDataDir(), "shared_prefs/" + app.getPackageName() + "_preferences.xml");
        assertFalse(Files.readString(file.toPath()).contains("pack9s1"));
        // After the removal row 1 is pack10s1, whose page is pack11/t2.html, since pack and sound
        // are each counted from 1 in the path.
        var button = row(1).findViewById(R.id.buttonWebView);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        WebView page = screen.findViewById(R.id.currentWebView);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("file:///android_asset/bible/pack11/t2.html", shadowOf(page).getLastLoadedUrl());
    }

    // Fault: removing the paused selected last row selects the first; play starts it, not the removed sound.
    @Test
    public void removingSelectedRowMovesOn() {
        open("pack10s1", "pack9s0", "pack9s1");
        ((ListView) screen.findViewById(R.id.listView1)).performItemClick(row(2), 2, 2);
        TestSupport.idle(100);
        screen.findViewById(R.id.imageButtonPlayer).performClick();
        row(2).findViewById(R.id.buttonRemove).performClick();
        screen.findViewById(R.id.imageButtonPlayer).performClick();
        assertEquals("2 Samuel - 1 playing", playing());
        assertEquals(List.of("*2 Samuel - 1", "2 Samuel - 2"), rows());
    }

    // Fault: the progress loop that onCreate starts ends with the screen.
    @Test
    public void destroyedScreenStopsItsProgressLoop() {
        service = TestSupport.startService();
        var controller = TestSupport.launch(FavoritesActivity.class, new Intent(app, FavoritesActivity.class));
        // hasCallbacks tells whether updateTask is still queued on progressHandler; after destroy
        // none may remain.
        assertTrue(controller.get().progressHandler.hasCallbacks(controller.get().updateTask));
        controller.destroy();
        assertFalse(controller.get().progressHandler.hasCallbacks(controller.get().updateTask));
    }

    // With no favorites the warning replaces the player controls.
    @Test
    public void noFavoritesShowsWarning() {
        // With no keys, open stores an empty favorites set.
        open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sound_warning).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.bottomControlsLayout).getVisibility());
    }
}
