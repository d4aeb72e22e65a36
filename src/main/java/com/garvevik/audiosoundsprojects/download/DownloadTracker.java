package com.garvevik.audiosoundsprojects.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.garvevik.audiosoundsprojects.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads sound files through DownloadManager to where SoundPlayerService looks for them:
 * the music folder of the app's external files, as "pack" + (pack + 1) + "s" + fileName.
 */
public class DownloadTracker {

    // download id -> file name, while the download runs
    public Map<Long, String> activeDownloads = new HashMap<>();

    private final Context context;

    public DownloadTracker(Context context) {
        this.context = context;
    }

    public boolean isDownloaded(int pack, String fileName) {
        return getFile(pack, fileName).exists();
    }

    public void enqueueDownload(int pack, String title, String fileName) {
        // Same address the service streams from: one link per pack when there are several packs.
        String link = context.getString(R.string.onlineLink);
        if (context.getResources().getStringArray(R.array.sound_packs).length > 1) {
            link = context.getResources().getStringArray(R.array.onlineLinks)[pack];
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link + fileName))
                .setTitle(title)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_MUSIC, localName(pack, fileName));
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = downloadManager.enqueue(request);
        activeDownloads.put(id, fileName);
    }

    public void deleteFile(int pack, String fileName) {
        getFile(pack, fileName).delete();
    }

    private File getFile(int pack, String fileName) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), localName(pack, fileName));
    }

    private static String localName(int pack, String fileName) {
        return "pack" + (pack + 1) + "s" + fileName;
    }
}
