/*
 * Shows one verse from the app's packs and keeps that choice for a whole calendar day. onCreate
 * compares today's date with the stored creation date and calls pickVerse only when they differ,
 * then reads the verse, title and page url back from preferences, so what is shown always comes
 * from the stored values. The hidden list and adapter exist only for the base class's resume code.
 */
package com.garvevik.audiosoundsprojects;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * One verse a day: picked at random on the day's first open and kept until the date changes.
 * Shows the verse, its source as the title and its text page.
 */
public class VerseOfTheDayActivity extends AbstractActivity {

    @Override
    public void setEmptyContentView() {
        setContentView(R.layout.activity_empty);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BaseAdActivity.refreshAdapter uses both on resume; the list itself stays hidden.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView = findViewById(R.id.listView1);
        listView.setAdapter(adapter);
        listView.setVisibility(View.GONE);
        findViewById(R.id.bottomControlsLayout).setVisibility(View.GONE);

        // Locale.US keeps the digits in one fixed form, so the stored string matches whatever the
        // device language is.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // A changed date, or no stored date at all, triggers a new pick; later opens on the same
        // day reuse the stored verse.
        if (!today.equals(preferences.getString(DATE_OF_VERSE_CREATION_KEY, ""))) {
            pickVerse(today);
        }

        verseText.setText(preferences.getString(VERSE_OF_THE_DAY_KEY, ""));
        setTitle(preferences.getString(VERSE_SOURCE_KEY, ""));
        contentView.setVisibility(View.VISIBLE);
        contentView.loadUrl(preferences.getString(VERSE_URL_KEY, ""));
    }

    private void pickVerse(String today) {
        Random random = new Random();
        String[] packNames = getResources().getStringArray(R.array.namesArray);
        // Pack and item are drawn separately, so every pack is equally likely whatever its size;
        // within a pack of 10 items, each item gets a tenth of that pack's chance.
        int pack = random.nextInt(packNames.length);
        String[] items = getResources().getStringArray(getPackArrayId(pack));
        int item = random.nextInt(items.length);

        // The date goes into the same apply as the verse, so a pick is stored together with its
        // date; the title numbers items from 1, so index 0 shows as 1.
        preferences.edit()
                .putString(VERSE_OF_THE_DAY_KEY, items[item])
                .putString(VERSE_SOURCE_KEY, getString(R.string.verse_source_format, packNames[pack], item + 1))
                .putString(VERSE_URL_KEY, buildPageUrl(pack, item))
                .putString(DATE_OF_VERSE_CREATION_KEY, today)
                .apply();
    }
}
