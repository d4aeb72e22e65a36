/*
 * Plays numbered audio tracks as a background media browser service. Each track is loaded from
 * packaged assets, from the object returned by the expansion lookup, from a downloaded file in the
 * app's music folder, or from a URL built from string resources. A track is addressed in one of
 * two ways: by a folder and item index pair, which play wraps and validates, or by a position in a
 * favorites playlist whose entries carry those two indexes as digits. Both paths share one
 * MediaPlayer field and the isPrepared flag, load a new player only while that field is null, and
 * move on to the next track from a completion listener. The media session callback routes
 * notification and button actions back into these paths, and each start refreshes the foreground
 * notification and sends ordered broadcasts naming the current position.
 */
package com.garvevik.audiosoundsprojects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.garvevik.audiosoundsprojects.download.FileNameFormatter;
import com.garvevik.audiosoundsprojects.util.OnlinePlaybackTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SoundPlayerService extends MediaBrowserServiceCompat implements
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    /**
     * The single player shared by every load path. Null means nothing is loaded, and both loaders
     * build a new player only when it is null, so a caller switching tracks must release and null
     * it first, as stopPlayback and the completion listeners do.
     */
    private MediaPlayer mediaPlayer;

    private MediaSessionCompat mediaSession;

    private NotificationCompat.Action pauseAction;
    private NotificationCompat.Action playAction;
    private NotificationCompat.Action stopAction;
    private NotificationCompat.Action nextAction;
    private NotificationCompat.Action previousAction;

    private final IBinder binder = new LocalBinder();

    private int arrayResId = 0;
    private int itemIndex = 0;
    private int folderIndex = 0;
    /**
     * Set only by onPrepared and cleared wherever the player is released or fails. While it is
     * false, getCurrentPosition returns -1, getDuration returns 0, seekTo does nothing and
     * isPlaying reports false.
     */
    private boolean isPrepared = false;
    /**
     * Selects the addressing in use: playFromPlaylist sets it and play clears it. The session
     * callback and buildNotification branch on it to choose between playlist position and
     * folder/item indexes.
     */
    private boolean fromFavorites = false;
    /**
     * Position in playlist of the favorite being played; it only has meaning while fromFavorites
     * is true and is kept in range by playFromPlaylist's wrapping.
     */
    private int currentIndex;
    private String[] playlist;
    /**
     * Activity opened when the notification is tapped. playTrack resets it, playTrackWithActivity
     * replaces it, and buildNotification switches it to FavoritesActivity while favorites play; it
     * keeps that value until the next playTrack call.
     */
    private Class activityClass = PlayerActivity.class;
    private static String TAG = "ZDNPLX_MEDIA";


    // Binder class
    public class LocalBinder extends Binder {

        public SoundPlayerService getService() {
            // Return this instance so clients can call public methods
            return SoundPlayerService.this;
        }
    }

    // Service interface

    @Override
    public IBinder onBind(Intent intent) {
        // Media browser clients bind with the browse action and get the browser service's binder.
        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        // Any other bind request gets the local binder, which in-process clients use to call
        // public methods such as playTrack, seekTo and playFromPlaylist directly.
        return binder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        createNotificationChannel();
        // The session must exist before its callback, flags and token are set below, and before
        // any notification is built, because the MediaStyle reads the token.
        mediaSession = new MediaSessionCompat(this, "MusicService");
        mediaSession.setCallback(new MediaSessionCallback());
        // handles media buttons, transport controls and queue commands
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        // Publishing the token lets browser clients and the MediaStyle notification attach to this
        // session.
        setSessionToken(mediaSession.getSessionToken());
        // Each action's PendingIntent sends a media button intent back to this service.
        // onStartCommand hands it to MediaButtonReceiver.handleIntent, which dispatches to
        // MediaSessionCallback. The actions are built once and reused by every notification.
        playAction = new NotificationCompat.Action(
                R.drawable.ic_play,
                "Play",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this,
                        PlaybackStateCompat.ACTION_PLAY));
        pauseAction = new NotificationCompat.Action(
                R.drawable.ic_pause,
                "Pause",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this,
                        PlaybackStateCompat.ACTION_PAUSE));
        stopAction = new NotificationCompat.Action(
                R.drawable.ic_stop,
                "Stop",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this,
                        PlaybackStateCompat.ACTION_STOP));
        nextAction = new NotificationCompat.Action(
                R.drawable.ic_next,
                "Next",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this,
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        previousAction = new NotificationCompat.Action(
                R.drawable.ic_previous,
                "Previous",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this,
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
        // stop, pause, play, skip to previous and skip to next
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder().setActions(PlaybackStateCompat.ACTION_STOP
                | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
        mediaSession.setPlaybackState(stateBuilder.build());
        Log.d(TAG, "onCreate: MusicService creating MediaSession, and MediaNotificationManager");
    }

    /**
     * Builds the playback notification from the current fields, so it must be rebuilt after each
     * state change; pause, onPrepared, play and playFromPlaylist do this.
     */
    private Notification buildNotification() {
        if (fromFavorites) {
            activityClass = FavoritesActivity.class;
        }
        Intent notificationIntent = new Intent(getApplicationContext(), activityClass);

        PendingIntent pendingIntent =
                PendingIntent.getActivity(getApplicationContext(),
                        0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
        mediaStyle.setMediaSession(getSessionToken());
        // Compact view shows actions 0, 1 and 2, which by the add order below are previous,
        // play-or-pause and next; stop only shows when expanded.
        mediaStyle.setShowActionsInCompactView(0, 1, 2);
        mediaStyle.setShowCancelButton(true);
        mediaStyle.setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP));
        String title = getString(R.string.app_name);
        // Falls back to the app name when arrayResId is unset or itemIndex falls outside the title
        // array.
        if (arrayResId != 0 && itemIndex >= 0 && itemIndex < getResources().getStringArray(arrayResId).length) {
            title = getResources().getStringArray(arrayResId)[itemIndex];
        }
        // Outside favorites both indexes default to zero; the folder lookup below still runs, but
        // its result is only read when fromFavorites is true.
        String[] trackData = {"0", "0"};
        if (fromFavorites) {
            // Turns each run of non-digits into a space, so an entry such as "a3b12" becomes "3
            // 12" and then ["3", "12"], giving folder 3 and item 12. Only the first two numbers
            // are used.
            trackData = playlist[currentIndex].replaceAll("\\D+", " ").trim().split(" ");
        }

        int currentFolderIndex = Integer.valueOf(trackData[0]);
        int currentItemIndex = Integer.valueOf(trackData[1]);
        // Folder 0 maps to resource sounds_array1, folder 1 to sounds_array2, and so on;
        // getIdentifier returns 0 when no such array exists.
        int folderArrayResId = getResources().getIdentifier("sounds_array" + (currentFolderIndex + 1), "array", getPackageName());

        // For quran content every folder shares the titles in sounds_array1.
        if (getString(R.string.contentType).equalsIgnoreCase("quran")) {
            folderArrayResId = getResources().getIdentifier("sounds_array" + 1, "array", getPackageName());
        }


        // The channel id must match the one registered in createNotificationChannel for the
        // notification to appear on Android O and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "CHANNEL_1");
        builder.setStyle(mediaStyle);
        builder.setContentTitle(fromFavorites ? getResources().getStringArray(folderArrayResId)[currentItemIndex] : title);
        builder.setContentText(fromFavorites ? getString(R.string.favoritesTitle) : "");
        builder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? R.drawable.ic_notification : R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                this.getResources().getIdentifier("ic_launcher", "drawable", this.getPackageName())));
        builder.setContentIntent(pendingIntent);
        // Swiping the notification away sends the same stop media button as the stop action.
        builder.setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP));
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.addAction(previousAction);
        // The middle action reflects the player state at build time, which is why pause and
        // onPrepared post a fresh notification.
        if (isPlaying()){
            builder.addAction(pauseAction);
        } else {
            builder.addAction(playAction);
        }
        builder.addAction(nextAction);
        builder.addAction(stopAction);
        return builder.build();
    }

    /**
     * Translates session transport commands into the playlist or folder path chosen by
     * fromFavorites, then broadcasts the resulting position.
     */
    public class MediaSessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onSkipToPrevious() {
            Log.d(TAG, "MediaSessionCallback onSkipToPrevious");
           // Releasing and nulling the player first is required, because the loaders skip loading
           // while a player exists. The index minus one is wrapped by play or playFromPlaylist.
           stopPlayback();
            if (fromFavorites) {
                playFromPlaylist(currentIndex - 1, playlist);
                // currentIndex has already been wrapped by playFromPlaylist, so the broadcast
                // names the entry actually loaded.
                broadcastFavoriteUpdate(currentIndex,playlist);
            } else {
                playTrack(itemIndex - 1, folderIndex, true);
                // play stored the wrapped itemIndex and folderIndex, so this reports the track
                // that was loaded rather than the raw minus-one value.
                broadcastWallpaperUpdate(itemIndex, folderIndex);
            }
        }

        @Override
        public void onStop() {
            Log.d(TAG, "MediaSessionCallback onStop");
            // Releases the player and removes the foreground notification. Playback only resumes
            // through a later play command, which loads the track again.
            SoundPlayerService.this.stopPlayback();

            broadcastWallpaperUpdate(itemIndex, folderIndex);
        }

        @Override
        public void onPause() {
            Log.d(TAG, "MediaSessionCallback onPause");
            // pause keeps the player and its source loaded, so a later onPlay resumes from the
            // paused position.
            pause();
            broadcastWallpaperUpdate(itemIndex, folderIndex);
        }

        @Override
        public void onPlay() {
            Log.d(TAG, "MediaSessionCallback onPlay");
            if (fromFavorites) {
                playFromPlaylist(currentIndex, playlist);
                broadcastFavoriteUpdate(currentIndex,playlist);
            } else {
                // After a pause the player still exists, so initMediaPlayer loads nothing and play
                // just restarts it. After a stop, a fresh player is created for the same indexes.
                playTrack(itemIndex, folderIndex, true);
                broadcastWallpaperUpdate(itemIndex, folderIndex);
            }

        }

        @Override
        public void onSkipToNext() {
            Log.d(TAG, "MediaSessionCallback onSkipToNext");

            stopPlayback();
            if (fromFavorites) {
                playFromPlaylist(currentIndex + 1, playlist);
                broadcastFavoriteUpdate(currentIndex,playlist);
            } else {
                // An index past the last item moves play to item 0 of the next folder.
                playTrack(itemIndex + 1, folderIndex, true);
                broadcastWallpaperUpdate(itemIndex, folderIndex);
            }
        }
    }

    public void createNotificationChannel() {
        // Notification channels only exist from Android O; below that the builder's channel id is
        // ignored. Low importance keeps the notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = "Chanel for Playback notifications";
            String notification_chanel = "CHANNEL_1";
            String notification_title = getResources().getString(R.string.app_name) + " Notification Chanel";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(notification_chanel, notification_title, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
            Log.d(TAG, "createNotificationChannel");
        }
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            isPrepared = false;
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The session is released after the player so no callback reaches a released session.
        mediaSession.release();
    }

    public int getCurrentPosition() {
        if (mediaPlayer != null && isPrepared) {
            return mediaPlayer.getCurrentPosition();
        } else {
            // -1 distinguishes "nothing prepared" from a real position of 0 ms.
            return -1;
        }
    }

    /**
     * Returns the loaded track's length in milliseconds, or 0 while no prepared player exists.
     */
    public int getDuration(int itemIndex, int folderIndex, boolean randomMode, boolean loopEnabled) {
        if (mediaPlayer != null && isPrepared) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    public void seekTo(int position) {
        if (mediaPlayer != null && isPrepared) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * The two early returns keep mediaPlayer.isPlaying from being called on an absent or
     * unprepared player.
     */
    public boolean isPlaying() {
        if (mediaPlayer == null) {
            Log.d("ZDNPLX_FAV", "playButtonListener mMediaPlayer = null ");
            return false;
        } else if (!isPrepared) {
            Log.d("ZDNPLX_FAV", "playButtonListener isMediaPlayerReady = false ");
            return false;
        } else {
            return mediaPlayer.isPlaying();
        }
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    private String buildBibleUrl(int itemIndex, int folderIndex) {
        // Example: with folderOffset 0, folderIndex 0 and itemIndex 4, this yields onlineLink +
        // "/1/5" followed by audioExtension.
        return getString(R.string.onlineLink) + "/" + (folderIndex + 1 + getResources().getInteger(R.integer.folderOffset)) + "/" + (itemIndex + 1) + getString(R.string.audioExtension);
    }

    private String buildQuranUrl(int itemIndex, int folderIndex) {
        String onlineLink = getString(R.string.onlineLink);
        // With more than one sound pack, each folder has its own base link in onlineLinks, indexed
        // by folderIndex. No separator is added, so the base link is joined directly to the
        // formatted file name.
        if (getResources().getStringArray(R.array.sound_packs).length > 1) {
            onlineLink = getResources().getStringArray(R.array.onlineLinks)[folderIndex];
        }
        return onlineLink + FileNameFormatter.format(itemIndex + getResources().getInteger(R.integer.folderOffset)) + getString(R.string.audioExtension);
    }

    /**
     * Streams the track from a URL. Any contentType other than quran or bible leaves the link
     * empty.
     */
    private void initOnline(int itemIndex, int folderIndex) {

        Log.d(TAG, "initOnline");

        String onlineLink = "";
        switch (getString(R.string.contentType)) {
            case "quran":
                onlineLink = buildQuranUrl(itemIndex, folderIndex);
                break;
            case "bible":
                onlineLink = buildBibleUrl(itemIndex, folderIndex);
                break;
        }
        Log.d(TAG, "onlineLink = " + onlineLink);
        Uri uriLink = Uri.parse(onlineLink);
        Log.d(TAG, "uriLink = " + uriLink
                + " getEncodedPath=" + uriLink.getEncodedPath()
                + " getAuthority=" + uriLink.getAuthority()
                + " path=" + uriLink.getPath()
        );
        // Preparation is asynchronous, so isPrepared is still false when play checks it; starting,
        // broadcasting and the notification update happen later in onPrepared.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            mediaPlayer.setDataSource(getApplicationContext(), uriLink);
        } catch (IOException e) {
            Log.d(TAG, "initMediaPlayer mMediaPlayer.setDataSource" + e.getMessage());
            // A player without a source cannot be prepared, so onError drops it instead.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            // Returning here skips preparation, leaving mediaPlayer null because onError cleared
            // it, so the caller attaches no listeners.
            return;
        }

        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.prepareAsync();
        new OnlinePlaybackTask(this).execute();
    }

    /**
     * Opens audio/<folder+1+folderOffset>/<item+1>.mp3 from the app's assets; for example folder
     * 0, item 0 and offset 0 open audio/1/1.mp3. prepare blocks on the calling thread.
     */
    private void initFromAssets(int itemIndex, int folderIndex) {
        Context myCtx = null;
        try {
            myCtx = createPackageContext(getPackageName(), 0);
            AssetFileDescriptor descriptor = myCtx.getAssets()
                    .openFd("audio/" + (folderIndex + 1 + getResources().getInteger(R.integer.folderOffset)) + "/" + (itemIndex + 1) + ".mp3");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(this);
        } catch (IOException | PackageManager.NameNotFoundException e) {
            Log.d(TAG, "initObb mMediaPlayer.setDataSource " + e.getMessage());
            // A missing asset or package falls back to streaming the same track.
            if (mediaPlayer != null) mediaPlayer.release();
            initOnline(itemIndex, folderIndex);

        }
    }

    /**
     * Same numbering as the assets path but without the audio/ prefix. The descriptor comes from
     * the expansionFile object passed in by the caller.
     */
    private void initFromObb(int itemIndex, int folderIndex, d.a.c.a.b.b_2 expansionFile) {
        try {
            AssetFileDescriptor descriptor;
            String assetPath = (folderIndex + 1 + getResources().getInteger(R.integer.folderOffset)) + "/" + (itemIndex + 1) + ".mp3";
            Log.d(TAG, "initObb assetPath " + assetPath);
            descriptor = expansionFile.b(assetPath);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(this);
        } catch (IOException e) {
            Log.d(TAG, "initObb mMediaPlayer.setDataSource " + e.getMessage());
            if (mediaPlayer != null) mediaPlayer.release();
            initOnline(itemIndex, folderIndex);

        }
    }
    /**
     * For bible content the file is <item+1><audioExtension> inside folder. For quran content the
     * caller already passes the complete file path, so it is used as is.
     */
    private void initFromFolder(int itemIndex, int folderIndex, File folder) {
        mediaPlayer = new MediaPlayer();
        try {
            File fileName = new File(folder, (itemIndex + 1) + getString(R.string.audioExtension));
            Uri uri = Uri.parse(fileName.toString());
            if (getString(R.string.contentType).equalsIgnoreCase("quran")) {
                uri = Uri.parse(folder.toString());
            }
            mediaPlayer.setDataSource(getApplicationContext(), uri);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(this);
        } catch (IOException e) {
            Log.d(TAG, "initZip mMediaPlayer.setDataSource " + e.getMessage());
            mediaPlayer.release();
            // Any read failure falls back to streaming the same track.
            initOnline(itemIndex, folderIndex);
        }
    }
    /**
     * Source order: when useAssets is set, the expansion result if the lookup returned one,
     * otherwise packaged assets; otherwise a downloaded file if it exists, otherwise online. Each
     * local loader falls back to online on failure.
     */
    private void initMediaPlayer(int itemIndex, int folderIndex, boolean isPlaying) {
        d.a.c.a.b.b_2 expansionFile = null;
        File folderFile = null;
        try {
            // An IOException here just leaves expansionFile null, which selects the assets path
            // below.
            expansionFile = d.a.c.a.b.a.b(this, getResources().getInteger(R.integer.expansionVersion), -1);
        } catch (IOException e) {
            Log.d(TAG, "ZipResourceFile expansionFile wasn't find: " + e.getMessage());
        }
        File externalFiles = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (externalFiles != null) {
            // Example: folder 1 with offset 0 gives <music dir>/2. For quran it becomes a file
            // named "pack" + (folder+1) + "s" + the formatted number + ".mp3" directly in the
            // music dir.
            folderFile = new File(externalFiles, "" + (folderIndex + 1 + getResources().getInteger(R.integer.folderOffset)));
            if (getString(R.string.contentType).equalsIgnoreCase("quran")) {
                String surahName = "s" + FileNameFormatter.format(itemIndex + getResources().getInteger(R.integer.folderOffset)) + ".mp3";
                folderFile = new File(externalFiles, "pack" + (folderIndex + 1) + surahName);
            }
        }

        mediaSession.setActive(true);

        // An existing player is left as is, which lets play resume after a pause without
        // reloading.
        if (mediaPlayer == null) {
            if (getResources().getBoolean(R.bool.useAssets)) {
                if (expansionFile != null) {
                    Log.d(TAG, "initMediaPlayer initObb");
                    initFromObb(itemIndex, folderIndex, expansionFile);
                } else {
                    Log.d(TAG, "initMediaPlayer assets");
                    initFromAssets(itemIndex, folderIndex);
                }
            } else {
                if (folderFile != null && folderFile.exists()) {
                    Log.d(TAG, "initMediaPlayer initFolderOrFile");
                    initFromFolder(itemIndex, folderIndex, folderFile);
                } else {
                    Log.d(TAG, "initMediaPlayer initOnline");
                    initOnline(itemIndex, folderIndex);
                }
            }
            // Listeners are attached only if loading left a player; the failed online path leaves
            // the field null.
            if (mediaPlayer != null) {
                mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        Log.d(TAG, "onCompletion");
                        // isPlaying is the value captured when the track was loaded. If it was
                        // false, a finished track does not advance.
                        if (isPlaying) {
                            // Broadcasts the raw next index, which broadcastWallpaperUpdate wraps
                            // by itself. The player is nulled before playTrack so that
                            // initMediaPlayer loads the next track.
                            broadcastWallpaperUpdate(itemIndex + 1, folderIndex);
                            mediaPlayer.stop();
                            isPrepared = false;
                            mediaPlayer.release();
                            mediaPlayer = null;
                            playTrack(itemIndex + 1, folderIndex, isPlaying);
                        }
                    }
                });
            }
        }

    }

    /**
     * Only an overflow is wrapped to 0. A null playlist, which is the case when onPrepared runs
     * outside favorites, passes the position through unchanged.
     */
    private void broadcastFavoriteUpdate(int position, String[] playlistLocal) {

        if (playlistLocal != null && position >= playlistLocal.length) {
            position=0;
        }
        Intent intent = new Intent("com.garvevik.audiosoundsprojects.FAVORITE_UPDATE_EVENT");
        intent.putExtra(FavoritesActivity.EXTRA_FAVORITE_POSITION, position);
        sendOrderedBroadcast(intent, null);
    }

    /**
     * Also updates the arrayResId field that buildNotification uses for the title. Example: pack 0
     * with 10 items and position 10 sends pack 1, position 0, or pack 0 if there is only one pack.
     */
    private void broadcastWallpaperUpdate(int position, int pack) {
        arrayResId = getArrayResId(pack);
        if (position >= getResources().getStringArray(arrayResId).length) {
            pack++;
            if (pack >= getResources().getStringArray(R.array.sound_packs).length) {
                pack = 0;
            }
            position = 0;
        }
        Intent intent = new Intent("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT");
        intent.putExtra(AbstractActivity.WALLPAPER_POSITION_KEY, position);
        intent.putExtra(AbstractActivity.WALLPAPER_PACK_KEY, pack);
        sendOrderedBroadcast(intent, null);
    }

    // MediaBrowserServiceCompat interface
    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {

        // Every client gets the same "root" id, and no browsable items follow from it.
        return new MediaBrowserServiceCompat.BrowserRoot("root", null);
    }

    // Not important for general audio service, required for class
    @Override
    public void onLoadChildren(String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
    }

    /**
     * Reached for asynchronous online loads. Posting with id 1, the same id as startForeground,
     * replaces the foreground notification so the pause action shows.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d(TAG, "MediaPlayer onPrepared");
        isPrepared = true;
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            broadcastWallpaperUpdate(itemIndex, folderIndex);
            broadcastFavoriteUpdate(currentIndex,playlist);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(1, buildNotification());
        }
    }

    // MediaPlayer interface
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.d(TAG, "MediaPlayer onError" + " what=" + what + " extra=" + extra);
        mediaPlayer.reset();
        // The failed player is dropped, so the next play loads its source again.
        isPrepared = false;
        mediaPlayer.release();
        this.mediaPlayer = null;
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        // arrayResId is set before the notification is built so the title lookup has an array to
        // read.
        arrayResId = getResources().getIdentifier("sounds_array" + (folderIndex + 1), "array", getPackageName());
        if (getString(R.string.contentType).equalsIgnoreCase("quran")) {
            arrayResId = getResources().getIdentifier("sounds_array" + 1, "array", getPackageName());
        }
        // startForeground runs before the intent is handled, putting the service in the foreground
        // on every start command.
        startForeground(1, buildNotification());

        MediaButtonReceiver.handleIntent(mediaSession, intent);
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    public void pause() {

        // The notification is rebuilt even when nothing was playing, so its middle button shows
        // play.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            Log.d(TAG, "Pause MediaPlayer");
            mediaPlayer.pause();
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, buildNotification());
    }

    public void stop() {
        // Unlike stopPlayback, this keeps the player loaded and only removes the foreground state
        // and its notification.
        pause();
        stopForeground(true);
    }

    public void playTrack(int itemIndex, int folderIndex, boolean isPlaying) {
        activityClass = PlayerActivity.class;
        play(itemIndex, folderIndex, isPlaying);
    }

    public void playTrackWithActivity(int itemIndex, int folderIndex, boolean isPlaying, Class activityClass) {
        this.activityClass = activityClass;
        play(itemIndex, folderIndex, isPlaying);
    }

    /**
     * Wraps a single step across folders. Example: folder 0 with 10 items and item 10 becomes
     * folder 1, item 0. Item -1 in folder 0 with 3 packs becomes folder 2 and the last item of its
     * array.
     */
    private void play(int itemIndex, int folderIndex, boolean isPlaying) {
        fromFavorites = false;
        arrayResId = getArrayResId(folderIndex);
        if (itemIndex >= getResources().getStringArray(arrayResId).length) {
            folderIndex++;
            if (folderIndex >= getResources().getStringArray(R.array.sound_packs).length) {
                folderIndex = 0;
            }
            itemIndex = 0;
        }
        if (itemIndex < 0) {
            folderIndex--;
            if (folderIndex < 0) {
                folderIndex = getResources().getStringArray(R.array.sound_packs).length - 1;
            }
            arrayResId = getArrayResId(folderIndex);
            itemIndex = getResources().getStringArray(arrayResId).length - 1;

        }

        this.itemIndex = itemIndex;
        this.folderIndex = folderIndex;
        // Loads nothing if a player already exists, so callers switching tracks stop playback
        // first.
        initMediaPlayer(itemIndex, folderIndex, isPlaying);

        if (mediaPlayer != null) {
            // Asynchronous online loads are still unprepared here and are started by onPrepared
            // instead.
            if (isPrepared) {
                mediaPlayer.start();
            }
            startForeground(1, buildNotification());
        }
    }

    /**
     * Gives sounds_array<folder+1>, or sounds_array1 for every folder when content is quran; 0 if
     * the array is not found.
     */
    int getArrayResId(int folderIndex) {
        int arrayResId = getResources().getIdentifier("sounds_array" + (folderIndex + 1), "array", getPackageName());
        if (getString(R.string.contentType).equalsIgnoreCase("quran")) {
            arrayResId = getResources().getIdentifier("sounds_array" + 1, "array", getPackageName());
        }

        return arrayResId;
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            Log.d(TAG, "Stop MediaPlayer");
            mediaPlayer.stop();
            isPrepared = false;
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Removing the foreground state with true also dismisses the notification.
        stopForeground(true);
    }


    /**
     * Plays a favorites entry, wrapping a position past either end to the other end; for example
     * -1 becomes length - 1.
     */
    public void playFromPlaylist(int position, String[] playlistLocal) {
        fromFavorites = true;
        if (position >= playlistLocal.length) {
            position = 0;
        }
        if (position < 0) {
            position = playlistLocal.length - 1;
        }
        currentIndex = position;
        playlist = playlistLocal;
        // An entry such as "a3b12" yields folder 3 and item 12; only the first two digit runs are
        // used.
        String[] trackData = playlistLocal[position].replaceAll("\\D+", " ").trim().split(" ");

        int folderIndex = Integer.valueOf(trackData[0]);
        int itemIndex = Integer.valueOf(trackData[1]);
        d.a.c.a.b.b_2 expansionFile = null;
        File folderFile = null;
        try {
            expansionFile = d.a.c.a.b.a.b(this, getResources().getInteger(R.integer.expansionVersion), -1);
        } catch (IOException e) {
            Log.d(TAG, "ZipResourceFile expansionFile wasn't find: " + e.getMessage());
        }
        File externalFiles = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (externalFiles != null) {
            folderFile = new File(externalFiles, "" + (folderIndex + 1 + getResources().getInteger(R.integer.folderOffset)));
            if (getString(R.string.contentType).equalsIgnoreCase("quran")) {
                String surahName = "s" + FileNameFormatter.format(itemIndex + getResources().getInteger(R.integer.folderOffset)) + ".mp3";
                folderFile = new File(externalFiles, "pack" + (folderIndex + 1) + surahName);
                Log.d(TAG, "+++++++ folderDownloaded: " + folderFile);

            }
        }

        if (mediaPlayer == null) {
            // The order differs from initMediaPlayer: useAssets is checked first, so the expansion
            // result is only used when assets are off.
            if (getResources().getBoolean(R.bool.useAssets)) {
                Log.d(TAG, "initMediaPlayer assets");
                initFromAssets(itemIndex, folderIndex);
            } else if (expansionFile != null){
                initFromObb(itemIndex, folderIndex, expansionFile);
            } else {
                if (folderFile != null && folderFile.exists()) {
                    initFromFolder(itemIndex, folderIndex, folderFile);
                } else {
                    initOnline(itemIndex, folderIndex);
                }
            }
            if (mediaPlayer != null) {
                mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                mediaPlayer.setOnErrorListener(this);
                // Unlike the folder path, completion always advances. The broadcast wraps an
                // overflow to 0, and playFromPlaylist wraps the same way once the player is
                // nulled.
                mediaPlayer.setOnCompletionListener(player -> {
                    broadcastFavoriteUpdate(currentIndex + 1, playlistLocal);
                    mediaPlayer.stop();
                    isPrepared = false;
                    mediaPlayer.release();
                    mediaPlayer = null;
                    playFromPlaylist(currentIndex + 1, playlistLocal);
                });
            }
        }

        if (mediaPlayer != null) {
            if (isPrepared) {
                mediaPlayer.start();
            }
            // As in play, the notification is posted here even while an online load is still
            // preparing.
            startForeground(1, buildNotification());
        }

    }


}
