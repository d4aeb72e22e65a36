package com.garvevik.audiosoundsprojects;

import android.os.Bundle;

/**
 * The player opened on the day's psalm. The user's place saved by openPsalmOfTheDay is kept, and
 * leaving this screen tells the player underneath to restore it.
 */
public class PsalmOfTheDayActivity extends PlayerActivity {

    private int savedPosition;
    private int savedPack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before onPause can overwrite it.
        savedPosition = preferences.getInt(LAST_POSITION_KEY, 0);
        savedPack = preferences.getInt(LAST_PACK_KEY, 0);
        // A flag left by an earlier visit would make onResume jump to the saved place.
        preferences.edit().putBoolean(BACK_FROM_PSALMS_KEY, false).apply();

        // PlayerActivity prefers the saved position when the pack matches; the day's psalm wins here.
        currentPosition = getIntent().getIntExtra(POSITION_IB_PACK_SOUND_NUMBER_KEY, 0);
        refreshContent();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Puts back the user's place that PlayerActivity.onPause just replaced.
        preferences.edit().putInt(LAST_POSITION_KEY, savedPosition).putInt(LAST_PACK_KEY, savedPack).apply();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isFinishing()) {
            markBackFromPsalms();
        }
    }

    @Override
    public void finish() {
        markBackFromPsalms();
        super.finish();
    }

    // The player the user came from restores the saved place in its onResume.
    private void markBackFromPsalms() {
        preferences.edit().putBoolean(BACK_FROM_PSALMS_KEY, true).apply();
    }
}
