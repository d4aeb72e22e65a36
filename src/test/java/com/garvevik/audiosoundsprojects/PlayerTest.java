package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private SoundPlayerService service;
    private PlayerActivity player;

    @Before
    public void open() {
        service = TestSupport.startService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra(AbstractActivity.PACK_SOUND_NUMBER_KEY, 1);
        player = TestSupport.launch(PlayerActivity.class, intent).get();
    }

    @Test
    public void listShowsPackTitlesWithCurrentRowMarked() {
        ListView list = player.findViewById(R.id.listView);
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
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        player.findViewById(R.id.imageButtonPlayer).performClick();
        assertFalse(service.isPlaying());
    }
}
