/*
 * Checks the psalm-of-the-day and verse-of-the-day screens and the state they hand back through
 * the default shared preferences. The psalm path starts from a player on pack 2, item 1. It sets
 * the day through the player's calendar field and follows the intent that the navigation item
 * starts into PsalmOfTheDayActivity. The player's place is stored before leaving and restored when
 * the player resumes. The verse path opens VerseOfTheDayActivity and compares what it shows with
 * the stored verse, source, link and creation date.
 */
package com.garvevik.audiosoundsprojects;

import static com.garvevik.audiosoundsprojects.AbstractActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PsalmVerseTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void bind() {
        TestSupport.startService();
    }

    private ActivityController<PlayerActivity> player() {
        // Pack 2, item 1 is Leviticus 2, the place the psalm test expects to get back.
        Intent intent = new Intent(app, PlayerActivity.class).putExtra(PACK_SOUND_NUMBER_KEY, 2)
                .putExtra(POSITION_IB_PACK_SOUND_NUMBER_KEY, 1);
        return TestSupport.launch(PlayerActivity.class, intent);
    }

    private Intent psalm(PlayerActivity player, int day) {
        // The psalm number depends on the player's own calendar, so the day is set there before
        // the menu item is selected directly; pack 18 is Psalms.
        player.calendar.set(Calendar.DAY_OF_YEAR, day);
        player.onNavigationItemSelected(((NavigationView) player.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_psalm_of_the_day));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PsalmOfTheDayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(18, intent.getIntExtra(PACK_SOUND_NUMBER_KEY, -1));
        return intent;
    }

    private String verse(AbstractActivity activity) {
        return ((TextView) activity.findViewById(R.id.currentVerse)).getText().toString();
    }

    // The day's psalm opens over the player, which gets its place back afterwards.
    @Test
    public void psalmOfTheDayKeepsPlayerPlace() {
        ActivityController<PlayerActivity> first = player();
        Intent intent = psalm(first.get(), 150);
        // Opening the psalm has already stored pack 2, item 1 as the last place.
        assertEquals(2, prefs.getInt(LAST_PACK_KEY, -1));
        assertEquals(1, prefs.getInt(LAST_POSITION_KEY, -1));
        first.pause();
        ActivityController<PsalmOfTheDayActivity> day = TestSupport.launch(PsalmOfTheDayActivity.class, intent);
        assertEquals("Psalms", day.get().getTitle().toString());
        assertEquals("Psalms - 150", verse(day.get()));
        // Going back and destroying the psalm screen sets BACK_FROM_PSALMS_KEY and leaves the
        // saved place untouched.
        day.get().onBackPressed();
        day.pause().stop().destroy();
        assertTrue(prefs.getBoolean(BACK_FROM_PSALMS_KEY, false));
        assertEquals(2, prefs.getInt(LAST_PACK_KEY, -1));
        assertEquals(1, prefs.getInt(LAST_POSITION_KEY, -1));
        // On resume the player clears the flag and returns to Leviticus 2; the 600 ms idle lets
        // that restore finish.
        first.resume();
        TestSupport.idle(600);
        assertFalse(prefs.getBoolean(BACK_FROM_PSALMS_KEY, true));
        assertEquals("Leviticus", first.get().getTitle().toString());
        assertEquals("Leviticus - 2", verse(first.get()));
    }

    // Day 150 is psalm 150, day 151 wraps to psalm 1.
    @Test
    public void psalmNumberWrapsAfter150() {
        PlayerActivity player = player().get();
        // The position is day minus one, modulo 150: day 150 gives 149 and day 151 gives 0.
        assertEquals(149, psalm(player, 150).getIntExtra(POSITION_IB_PACK_SOUND_NUMBER_KEY, -1));
        assertEquals(0, psalm(player, 151).getIntExtra(POSITION_IB_PACK_SOUND_NUMBER_KEY, -1));
    }

    private String openVerse() {
        VerseOfTheDayActivity verse = TestSupport.launch(VerseOfTheDayActivity.class,
                new Intent(app, VerseOfTheDayActivity.class)).get();
        // Title, loaded page and verse text must all equal the stored values, which is what a
        // reopen on the same day shows.
        assertEquals(prefs.getString(VERSE_SOURCE_KEY, null), verse.getTitle().toString());
        assertEquals(prefs.getString(VERSE_URL_KEY, null),
                shadowOf(verse.<android.webkit.WebView>findViewById(R.id.currentWebView)).getLastLoadedUrl());
        assertEquals(prefs.getString(VERSE_OF_THE_DAY_KEY, null), verse(verse));
        return verse(verse);
    }

    // The verse is picked on the day's first open, kept that day, picked again on another day.
    @Test
    public void verseOfTheDayKeptUntilDateChanges() {
        assertFalse(openVerse().isEmpty());
        String today = prefs.getString(DATE_OF_VERSE_CREATION_KEY, "");
        // Overwriting the verse while the date stays today shows the overwritten text, so no new
        // pick happens on the same day.
        prefs.edit().putString(VERSE_OF_THE_DAY_KEY, "kept").apply();
        assertEquals("kept", openVerse());
        // A stale date forces a new pick, and the creation date is written back as today's value.
        prefs.edit().putString(DATE_OF_VERSE_CREATION_KEY, "2000-01-01").apply();
        assertNotEquals("kept", openVerse());
        assertEquals(today, prefs.getString(DATE_OF_VERSE_CREATION_KEY, ""));
    }
}
