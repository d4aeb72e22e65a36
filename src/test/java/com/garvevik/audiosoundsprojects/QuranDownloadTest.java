/*
 * Covers downloading single surah files from a player row and playing them from local storage,
 * under the mcc999 resource qualifier. A row's icon goes from download, to progress while a
 * DownloadManager request is pending, to done once the target file exists in the app's Music
 * folder. Clicking a done row asks for confirmation before deleting the file. The service test
 * shows that an existing file is used as the player's data source.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class QuranDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Item 0 of pack 0 maps to this file name.
     */
    private final File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "pack1s001.mp3");
    private PlayerActivity player;

    /**
     * Returns whichever of the two row views is showing: the progress bar while downloading,
     * otherwise the download image.
     */
    private View icon() {
        ListView list = player.findViewById(R.id.listView);
        var row = list.getAdapter().getView(0, null, list);
        return row.findViewById(row.findViewById(R.id.pbDownload).getVisibility() == View.VISIBLE ? R.id.pbDownload : R.id.ivDownload);
    }

    private boolean done() {
        // Done is judged by the drawable's source resource, not by visibility.
        return shadowOf(((ImageView) icon()).getDrawable()).getCreatedFromResId() == R.drawable.ic_ab_download_done_white_48dp;
    }

    // A row downloads its surah to the Music folder, shows progress until completion, and deletes it after asking.
    @Test
    public void rowDownloadsAndDeletesSurah() throws Exception {
        TestSupport.startService();
        player = TestSupport.launch(PlayerActivity.class, new Intent(app, PlayerActivity.class)).get();
        assertEquals(View.VISIBLE, icon().getVisibility());
        assertFalse(done());
        icon().performClick();
        var downloads = shadowOf(app.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        var request = shadowOf(downloads.getRequest(0));
        assertEquals(Uri.parse("https://audio.example.org/quran/pack1/001.mp3"), request.getUri());
        assertEquals(Uri.fromFile(file), request.getDestination());
        assertEquals(R.id.pbDownload, icon().getId());
        // The completion broadcast alone does not mark the row done, because nothing wrote the
        // file; creating the file does, so done follows the file's existence.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        TestSupport.idle(100);
        assertFalse(done());
        assertTrue(file.createNewFile());
        assertTrue(done());
        icon().performClick();
        // Only the dialog's positive button deletes the file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
        assertFalse(file.exists());
    }

    // The Quran service plays a downloaded surah from its file.
    @Test
    public void serviceOpensDownloadedSurah() throws Exception {
        var service = TestSupport.startService();
        assertTrue(file.createNewFile());
        var player = new ShadowMediaPlayer[1];
        // Captures the shadow of each MediaPlayer as it is created, so its data source can be
        // checked.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        service.playTrack(0, 0, true);
        assertEquals(DataSource.toDataSource(file.getPath()), player[0].getDataSource());
    }
}
