/*
 * Shows the sounds of the current pack in a list, with native ad rows mixed in, and drives the
 * bound sound service to play, pause, step through and wrap across packs. The fields currentPack
 * and currentPosition are shared by every path: list taps, next and previous buttons, new intents
 * and the wallpaper broadcast all change them. onPause saves them to preferences, and onCreate and
 * onResume read them back. The receivers for downloads, notification taps, wallpaper updates and
 * noisy audio are registered in onCreate and unregistered in onDestroy, so the two lists must stay
 * paired. Favorites and download state are drawn per row by the adapter.
 */
package com.garvevik.audiosoundsprojects;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.garvevik.audiosoundsprojects.download.DownloadTracker;
import com.garvevik.audiosoundsprojects.download.FileNameFormatter;

import java.util.HashSet;

public class PlayerActivity extends AbstractActivity implements AudioManager.OnAudioFocusChangeListener {
	private static String   logTag                   = "ZDNPLX_MAIN";
	/**
	 * True while the web content view replaces the list; showText, openTextView, onBackPressed and
	 * onResume flip or read it.
	 */
	private              boolean         textViewShown    = false;
	/**
	 * Set from the launching intent and consumed once: startRandomMode clears it before doing
	 * anything else.
	 */
	private              boolean         randomStartPending      = false;
	private              AudioManager    audioManager;
	/**
	 * Pairs a focus loss with the later gain, so a gain only resumes playback that a loss paused,
	 * never playback the user paused.
	 */
	private              boolean         pausedByFocusLoss = false;
	private BroadcastReceiver noisyReceiver;
	private DownloadTracker                            downloadTracker;
	/**
	 * Read in onCreate and saved again, one higher, when back exits a single-pack app.
	 */
	private int launchNumber;

	/**
	 * Runs for every finished DownloadManager download. Only ids found in the tracker's map are
	 * removed, but the list and progress are refreshed in every case, so rows stop showing their
	 * progress bar.
	 */
	BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(logTag, "onCompleteDownloadPlayer download ");
			// -1 stands in when the extra is missing; such an id is not expected in the tracker
			// map, so only the refresh runs.
			long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
			Log.d(logTag, "onCompleteDownloadPlayer id = " + downloadId);
			String destFileName = downloadTracker.activeDownloads.get(downloadId);
			if (destFileName != null) {
				Log.d(logTag, "onComplete destFileName = " + destFileName);
				downloadTracker.activeDownloads.remove(downloadId);
			}
			refreshContent();
			updateProgress();
		}
	};

	/**
	 * Only shows a toast; the tapped download is not looked at.
	 */
	BroadcastReceiver notificationClickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(logTag, "onNotificationClick download ");
			Toast.makeText(context, "Audio bible!", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Moves the player to the pack and position carried in the broadcast extras; a broadcast
	 * without extras is ignored.
	 */
	private BroadcastReceiver wallpaperUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT")) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					currentPosition = extras.getInt(WALLPAPER_POSITION_KEY);
					currentPack = extras.getInt(WALLPAPER_PACK_KEY);
					updatePlayerViews();
					refreshContent();
				}
			}
		}
	};

	@Override
	public void setEmptyContentView() {
		setContentView(R.layout.activity_player);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(logTag, "lifecycle onCreate");
		int positionIB = 0;
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			currentPack = extras.getInt(PACK_SOUND_NUMBER_KEY, 0);
			positionIB = extras.getInt(POSITION_IB_PACK_SOUND_NUMBER_KEY, 0);
			randomStartPending = extras.getBoolean(RANDOM_MODE_KEY, false);
		}
		launchNumber = preferences.getInt(LAUNCH_NUMBER_KEY, 0);

		if (currentPack == preferences.getInt(LAST_PACK_KEY, 0)) {
			currentPosition = preferences.getInt(LAST_POSITION_KEY, 0);
		} else if (positionIB != 0) {
			currentPosition = positionIB;
		} else {
			currentPosition = 0;
		}
		Log.d(logTag, "onCreate packNumber="+currentPack+" positionInList="+currentPosition);

		currentArrayId = getPackArrayId(currentPack);

		adapter = new SoundListAdapter(this);

		listView = findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setSelection(currentPosition);

		// Empty default with room for 100 keys, used when no favorites have been saved yet.
		HashSet<String> set = new HashSet<>(100);
		// copy, the set returned by SharedPreferences must not be modified
		savedKeys = new HashSet<>(preferences.getStringSet("favorites", set));

		ImageButton navigationButton = findViewById(R.id.navigation_drawer_button);
		// With only one pack there is nothing to pick in the drawer, so its button is hidden but
		// keeps its space.
		navigationButton.setVisibility(getResources().getStringArray(R.array.sound_packs).length == 1 ? View.INVISIBLE : View.VISIBLE);
		controlButton.setOnClickListener(playButtonListener);

		refreshContent();

		this.downloadTracker = new DownloadTracker(this);
		// Each registerReceiver here has a matching unregisterReceiver in onDestroy; adding one
		// without the other leaks the receiver or throws on unregister.
		registerReceiver(this.downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		registerReceiver(this.notificationClickReceiver, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));


		IntentFilter filter = new IntentFilter("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT");
		// Priority only orders this receiver against others when the broadcast is sent as an
		// ordered broadcast.
		filter.setPriority(5);
		registerReceiver(wallpaperUpdateReceiver, filter);


		IntentFilter receiverFilter = new IntentFilter();
		receiverFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		// Phone state broadcasts reach NoisyReceiver too, but it acts only on the becoming-noisy
		// action.
		receiverFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		noisyReceiver = new NoisyReceiver();
		registerReceiver(noisyReceiver, receiverFilter);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Focus changes arrive in onAudioFocusChange; focus is given back in onDestroy.
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);


		updateProgress();

		Log.d("ZDNPLX_FAV", "PlayerActivity isBound = "+isServiceBound);
	}

	@Override
	public void showContent(View view) {
		Intent intent = new Intent(this, ContentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("packNumber", currentPack);
		startActivity(intent);
	}

	private View.OnClickListener playButtonListener = (view) -> togglePlayback(view);

	/**
	 * Does nothing until the service is bound. When nothing is playing and the position is past
	 * the pack's end, nextSound wraps to a valid track instead of calling playTrack with an index
	 * that has no title.
	 */
	private void togglePlayback(View view) {
		if (isServiceBound) {
			if (soundService.isPlaying()) {
				controlButton.setBackgroundResource(R.drawable.ic_ab_play_48dp);
				soundService.pause();
			} else {
				controlButton.setBackgroundResource(R.drawable.ic_ab_pause_48dp);
				Log.d(logTag, "playButtonListener positionInList = " + currentPosition);
				if (currentPosition < getResources().getStringArray(currentArrayId).length) {
					soundService.playTrack(currentPosition, currentPack, true);
				} else {
					nextSound(null);
				}
				updatePlayerViews();
			}
		}
	}

	/**
	 * List positions include ad rows, so toDataPosition turns them into sound indices. A new item
	 * stops the old one and plays; tapping the current item only resumes it if it is paused, and
	 * tapping it while it plays does nothing.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
			Log.d(logTag, "listListener position = " + position + " positionInList=" + currentPosition);
			if (currentPosition != toDataPosition(position)) {
				if (soundService != null) {
					currentPosition = toDataPosition(position);
					soundService.stopPlayback();
					soundService.playTrack(currentPosition, currentPack, true);
					controlButton.setBackgroundResource(R.drawable.ic_ab_pause_48dp);
					updatePlayerViews();
				}
			} else {
				if (soundService != null && !soundService.isPlaying()) {
					soundService.playTrack(currentPosition, currentPack, true);
					controlButton.setBackgroundResource(R.drawable.ic_ab_pause_48dp);
					updatePlayerViews();
				}
            }
			// Redraws every row so the playing highlight moves to the new current item.
			listView.invalidateViews();
        }
    };

	/**
	 * Runs half a second after onResume. A pending random start takes the place of the icon sync;
	 * if the service is still null nothing runs and the flag waits for the next resume.
	 */
	private void updatePlayButtonState() {
		if (soundService != null) {
			if (randomStartPending) {
				startRandomMode();
			} else {
				if (soundService.isPlaying()) {
					Log.d(logTag, "onResume Main isMediaPlayerPlaying = true");
					controlButton.setBackgroundResource(R.drawable.ic_ab_pause_48dp);
				} else {
					Log.d(logTag, "onResume Main isMediaPlayerPlaying = false");
					controlButton.setBackgroundResource(R.drawable.ic_ab_play_48dp);
				}
			}
		}
	}

	/**
	 * Steps forward and wraps across packs: with 10 sounds, position 9 becomes position 0 of the
	 * next pack, and past the last pack it returns to pack 0.
	 */
	public void nextSound(View view) {
		currentPosition++;
		if (currentPosition >= getResources().getStringArray(currentArrayId).length) {
			currentPosition = 0;
			currentPack++;
			if (currentPack >= getResources().getStringArray(R.array.sound_packs).length) {
				currentPack = 0;
			}
		}
		currentArrayId = getPackArrayId(currentPack);
		reloadSound();
	}

	/**
	 * Keeps the play state across the move: if something was playing the new track starts;
	 * otherwise playback is stopped and only the selection changes. Because this calls nextSound
	 * when the position is out of range, empty packs are skipped while playing.
	 */
	private void reloadSound() {
		if (isServiceBound) {
			if (soundService.isPlaying()) {
				soundService.stopPlayback();
				controlButton.setBackgroundResource(R.drawable.ic_ab_pause_48dp);
				Log.d(logTag, "positionInList = " + currentPosition + " getResources().getStringArray(soundsArrayId).length = " + getResources().getStringArray(currentArrayId).length);
				if (currentPosition < getResources().getStringArray(currentArrayId).length) {
					soundService.playTrack(currentPosition, currentPack, true);
				} else {
					nextSound(null);
				}
				updatePlayerViews();
			} else {
				soundService.stopPlayback();
				controlButton.setBackgroundResource(R.drawable.ic_ab_play_48dp);
			}
		}

		// Runs even when the service is not bound, so the list still follows the new pack and
		// position.
		refreshContent();
	}

	/**
	 * Below the first sound it moves to the last sound of the previous pack, wrapping from pack 0
	 * to the last pack. Example: pack 0 position 0 with 3 packs goes to pack 2 at its length minus
	 * 1; an empty pack gives -1, clamped to 0.
	 */
	public void previousSound(View view) {
		currentPosition--;
		if (currentPosition < 0) {
			currentPack--;
			if (currentPack < 0) {
				currentPack = getResources().getStringArray(R.array.sound_packs).length - 1;
			}
			currentArrayId = getPackArrayId(currentPack);
			currentPosition = getResources().getStringArray(currentArrayId).length - 1;
			if (currentPosition < 0) {
				currentPosition = 0;
			}
		}
		reloadSound();
	}

	private void startRandomMode() {
		// Cleared first so the random start happens only once per intent.
		randomStartPending = false;
		if (getResources().getBoolean(R.bool.is_text_content_allowed)) {
			// Forcing the flag to false makes showText take its show branch and open the text page
			// of the current item.
			textViewShown = false;
			showText(null);
		}

		Log.d(logTag, "startRandomMode packNumber = " + currentPack + ", positionInList = " + currentPosition);

		if (soundService != null) {
			if (soundService.isPlaying()) {
				Log.d(logTag, "startRandomMode nSoundService != null isMediaPlayerPlaying packNumber = " + currentPack + ", positionInList = " + currentPosition);
				soundService.stopPlayback();
			}
			Log.d(logTag, "startRandomMode nSoundService != null packNumber = " + currentPack + ", positionInList = " + currentPosition);
			// Plays whatever pack and position the intent set; nothing here picks a random index.
			soundService.playTrack(currentPosition, currentPack, true);
			controlButton.setBackgroundResource(R.drawable.ic_ab_pause_48dp);
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		if (focusChange <= 0) {
//LOSS -> PAUSE
			if (soundService != null) {
				if(soundService.isPlaying() && !pausedByFocusLoss) {
					Log.d(logTag, "onAudioFocusChange LOSS -> PAUSE");
					pausedByFocusLoss = true;
					controlButton.performClick();
				}
			}
		} else {// GAIN
			if (soundService != null) {
				if(!soundService.isPlaying() && pausedByFocusLoss) {
					Log.d(logTag, "onAudioFocusChange GAIN -> PLAY");
					pausedByFocusLoss = false;
					controlButton.performClick();
				}
			}
		}
	}

	/**
	 * Unplugging headphones fully stops playback rather than pausing, and does not set
	 * pausedByFocusLoss, so a later focus gain will not restart it.
	 */
	public class NoisyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			Log.d(logTag, "MyMusicIntentReceiver onReceive");
			if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
				if (soundService != null) {
					controlButton.setBackgroundResource(R.drawable.ic_ab_play_48dp);
					soundService.stop();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(logTag, "Player lifecycle onDestroy LAST_PACK = "+currentPack+", LAST_POSITION = "+currentPosition);
		progressHandler.removeCallbacks(updateTask);

		Log.d(logTag, "onDestroy packNumber=" + currentPack + " positionInList=" + currentPosition);
		audioManager.abandonAudioFocus(this);
		unregisterReceiver(wallpaperUpdateReceiver);

		unregisterReceiver(noisyReceiver);
		unregisterReceiver(this.downloadCompleteReceiver);
		unregisterReceiver(this.notificationClickReceiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(logTag, "onNewIntent intent = "+intent.getExtras()+" isBound = "+isServiceBound);
		// Replaces the stored intent so getIntent returns the new one below.
		setIntent(intent);
		int packNumber;
		int positionIB;
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			packNumber = extras.getInt(PACK_SOUND_NUMBER_KEY, 0);
			positionIB = extras.getInt(POSITION_IB_PACK_SOUND_NUMBER_KEY, 0);
			randomStartPending = extras.getBoolean(RANDOM_MODE_KEY, false);
			currentPack = packNumber;
			currentPosition = positionIB;
			if (soundService != null) {
				Log.d(logTag, "onNewIntent nSoundService != null");
				soundService.stopPlayback();
			}
		}
		refreshContent();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(logTag, "lifecycle onPause LAST_PACK = "+currentPack+" LAST_POSITION = "+currentPosition);
		progressHandler.removeCallbacks(updateTask);
		preferences.edit().putInt(LAST_POSITION_KEY, currentPosition).putInt(LAST_PACK_KEY, currentPack).apply();
	}

	@Override
	public void onResume() {
		super.onResume();

		boolean isBackFromPsalms = preferences.getBoolean(BACK_FROM_PSALMS_KEY, false);
		if(isBackFromPsalms) {
			preferences.edit().putBoolean(BACK_FROM_PSALMS_KEY, false).apply();
			currentPosition = preferences.getInt(LAST_POSITION_KEY, 0);
			currentPack = preferences.getInt(LAST_PACK_KEY, 0);
			Log.d(logTag, "lifecycle onResume after PSALM pack = " + currentPack + " positionInList = " + currentPosition);
			textViewShown = false;
			listView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);

			refreshContent();
		} else {
			Log.d(logTag, "lifecycle onResume pack = " + currentPack + " positionInList = " + currentPosition+", isBackFromPsalms = "+isBackFromPsalms);
		}

		updateProgress();

		HashSet<String> set = new HashSet<>(100);
		// Favorites are read again on every resume as a fresh copy, since the saved set may have
		// changed while this screen was hidden.
		savedKeys = new HashSet<>(preferences.getStringSet("favorites", set));

		// the sound service may not be bound yet right after resuming
		new Handler().postDelayed(this::updatePlayButtonState, 500);
	}

	@Override
	public void onBackPressed() {
		Log.d(logTag, "lifecycle onBackPressed");
		if (((DrawerLayout)findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START)) {
			((DrawerLayout)findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
		} else if (textViewShown) {
			textViewShown = false;
			listView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		} else if (getResources().getStringArray(R.array.sound_packs).length == 1) {
			if (isAdAllowed()) {
				showPromoAd();
			}
			launchNumber++;
			preferences.edit().putInt(LAUNCH_NUMBER_KEY, launchNumber).apply();
			finishAffinity();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Toggles between list and text; only the show branch loads the page for the current pack and
	 * position.
	 */
	public void showText(View view) {
		if (textViewShown) {
			textViewShown = false;
			listView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		} else {
			textViewShown = true;
			listView.setVisibility(View.INVISIBLE);
			contentView.setVisibility(View.VISIBLE);
			String pageUrl = buildPageUrl(currentPack, currentPosition);
			contentView.loadUrl(pageUrl);
		}
	}

	/**
	 * The timer dialog, id 0, is only for users with ads removed; others get an upgrade message.
	 */
	public void showTimerDialog(View view) {
		if (isAdsRemoved()) {
			showDialog(0);
		} else {
			showMessageDialog(this, getString(R.string.upgrade_timer_message));
		}
	}

	/**
	 * Rows are sound rows (type 0) or native ad rows (type 1); list positions are turned into
	 * sound indices through toDataPosition.
	 */
	public class SoundListAdapter extends BaseAdapter {

		/**
		 * The context is not kept; the adapter uses the enclosing activity instead.
		 */
		public SoundListAdapter(Context context) {
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		// every ad_row_frequency rows starting at ad_row_position is an ad row, while ads are left
		@Override
		public int getItemViewType(int position) {
			return (position - getResources().getInteger(R.integer.ad_row_position)) % getResources().getInteger(R.integer.ad_row_frequency) == 0
					&& position - getResources().getInteger(R.integer.ad_row_position) >= 0
					&& position < getResources().getInteger(R.integer.ad_row_position) + getResources().getInteger(R.integer.ad_row_frequency) * nativeAds.size()
					? 1 : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			return createRowView(position, convertView, parent);
		}

		/**
		 * With two view types the list only recycles a convertView of the same type, so reusing it
		 * as a sound row or ad row matches its layout.
		 */
		public View createRowView(int position, View convertView, ViewGroup parent) {
			View rowView = null;
			int viewType = getItemViewType(position);
			switch (viewType) {
				case 0:
					if (convertView == null) {
						rowView = getLayoutInflater().inflate(R.layout.row_list_item, null);
					} else {
						rowView = convertView;
					}
					TextView textView = rowView.findViewById(R.id.textViewRow);
					String title = getResources().getStringArray(currentArrayId)[toDataPosition(position)];
					String fileName = buildPageUrl(currentPack, toDataPosition(position));
					String accessType = getString(R.string.access_category_type_volume);
					// "bible" shows the text after the last hyphen of the title; "quran" shows the
					// full title and uses the chapter label for sharing; any other value sets no
					// text.
					switch (getString(R.string.access_category_type)) {
						case "bible":
							String[] list = title.split("-");
							textView.setText(list[list.length - 1]);
							break;
						case "quran":
							textView.setText(title);
							accessType = getString(R.string.access_category_type_chapter);
							break;
					}
					ImageView ivDefault = rowView.findViewById(R.id.ivDefault);
					ImageView ivFavorite = rowView.findViewById(R.id.ivFavourite);
					ImageView ivText = rowView.findViewById(R.id.ivText);
					ivText.setVisibility(getResources().getBoolean(R.bool.is_text_content_allowed) ? View.VISIBLE : View.GONE);
					int icview;
					int backcolor;

					// The current item gets the playing background. Favorite keys have the form
					// "pack" + pack + "s" + index, e.g. "pack2s5" for pack 2, sound 5.
					if (currentPosition != toDataPosition(position)) {
						backcolor = R.color.bkgr_square;
						if (savedKeys.contains("pack" + currentPack + "s" + toDataPosition(position))) {
							icview = R.drawable.ic_ab_favorite_48dp;
						} else {
							icview = R.drawable.ic_ab_favorite_outline_48dp;
						}
					} else {
						backcolor = R.color.bkgr_square_playing;
						if (savedKeys.contains("pack" + currentPack + "s" + toDataPosition(position))) {
							icview = R.drawable.ic_ab_favorite_48dp;
						} else {
							icview = R.drawable.ic_ab_favorite_outline_48dp;
						}
					}
					rowView.setBackgroundResource(backcolor);
					ivFavorite.setBackgroundResource(icview);

					// Only quran content gets a download button; the file name is the sound index
					// plus a configured shift, formatted and given ".mp3".
					if(getString(R.string.access_category_type).equalsIgnoreCase("quran"))
					{
						final ImageView ivDownload = rowView.findViewById(R.id.ivDownload);
						final ProgressBar pbDownload = rowView.findViewById(R.id.pbDownload);
						String downloadFileName = FileNameFormatter.format(toDataPosition(position) + getResources().getInteger(R.integer.quran_surah_number_shift)) + ".mp3";

						// A file that is still in the active-download map shows a progress bar;
						// downloadCompleteReceiver clears that entry and refreshes when it
						// finishes.
						if (downloadTracker.activeDownloads.containsValue(downloadFileName)) {
							ivDownload.setVisibility(View.GONE);
							pbDownload.setVisibility(View.VISIBLE);
						} else {
							ivDownload.setVisibility(View.VISIBLE);
							pbDownload.setVisibility(View.GONE);

							boolean fileExists = downloadTracker.isDownloaded(currentPack, downloadFileName);
							if (fileExists) {
								ivDownload.setImageResource(R.drawable.ic_ab_download_done_white_48dp);
							} else {
								ivDownload.setImageResource(R.drawable.ic_ab_download_white_48dp);
							}
						}

						// The listeners are set again on every bind, so a recycled row always acts
						// on its current position and file.
						ivDownload.setOnClickListener(view -> startDownload(downloadFileName, ivDownload, pbDownload, view));
					}


					ivFavorite.setOnClickListener(view -> toggleFavorite(position, ivFavorite, view));

					String finalAccessType = accessType;
					ivDefault.setOnClickListener(view -> shareSound(title, finalAccessType, view));

					ivText.setOnClickListener(v -> openTextView(fileName, v));

					break;
				case 1:
					rowView = createAdView(position, convertView);
					break;
			}
			return rowView;
		}

		/**
		 * Text for packs from 40 up needs ads removed, except in quran content.
		 */
		private void openTextView(String fileName, View view) {
			if (currentPack >= 40 && !isAdsRemoved() && !getString(R.string.access_category_type).equalsIgnoreCase("quran")) {
				showMessageDialog(PlayerActivity.this, getString(R.string.upgrade_image_message));
			} else {
				textViewShown = true;
				listView.setVisibility(View.INVISIBLE);
				contentView.setVisibility(View.VISIBLE);
				contentView.loadUrl(fileName);
			}
		}

		private void shareSound(String title, String accessType, View view) {
			// Joins title, access label, sharing text and package name, then opens the system
			// share chooser.
			String textToShare = title + ". " + accessType + " \n\n" + getString(R.string.sharing_text) + getPackageName();

			Intent txtIntent = new Intent();
			txtIntent.setAction(android.content.Intent.ACTION_SEND);
			txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, textToShare);
			txtIntent.setType("text/plain");
			Intent shareIntent = Intent.createChooser(txtIntent, getString(R.string.share_app_title));
			startActivity(shareIntent);
		}

		/**
		 * Adding past 5 favorites is refused unless ads are removed; removing is always allowed.
		 * The set is written back on every call, including a refused add.
		 */
		private void toggleFavorite(int position, ImageView ivFavorite, View view) {
			if (savedKeys.contains("pack" + currentPack + "s" + toDataPosition(position))) {
				savedKeys.remove("pack" + currentPack + "s" + toDataPosition(position));
				ivFavorite.setBackgroundResource(R.drawable.ic_ab_favorite_outline_48dp);
				Toast.makeText(getApplicationContext(), getString(R.string.favorite_removed_message), Toast.LENGTH_SHORT).show();
			} else {
				if (savedKeys.size() >= 5 && !isAdsRemoved()) {
					showMessageDialog(PlayerActivity.this, getString(R.string.upgrade_favorites_message));
				} else {
					savedKeys.add("pack" + currentPack + "s" + toDataPosition(position));
					ivFavorite.setBackgroundResource(R.drawable.ic_ab_favorite_48dp);
					Toast.makeText(getApplicationContext(), getString(R.string.favorite_added_message), Toast.LENGTH_SHORT).show();
				}
			}
			preferences.edit().putStringSet("favorites", savedKeys).apply();
		}

		/**
		 * A downloaded file asks to delete it; otherwise it enqueues the download under the app
		 * name, or the pack title when there are several packs, and shows the progress bar at
		 * once.
		 */
		private void startDownload(String fileName, final ImageView ivDownload, final ProgressBar pbDownload, View view) {
			AlertDialog alert;
			Log.d(logTag, "ivDownload onClick");
			if (downloadTracker.isDownloaded(currentPack, fileName)) {
					alert = new AlertDialog.Builder(PlayerActivity.this, R.style.MyAlertDialogStyle)
							.setTitle(getResources().getStringArray(R.array.sound_packs)[currentPack])
							.setMessage(R.string.delete_file_message)
							.setNegativeButton(android.R.string.no, null)
							.setPositiveButton(android.R.string.yes, (v, b) -> deleteDownload(fileName, v, b))
							.create();
					alert.show();
			} else {
				String phrase = getString(R.string.app_name_long);
				if (getResources().getStringArray(R.array.sound_packs).length > 1) {
					phrase = getResources().getStringArray(R.array.sound_pack_titles)[currentPack];
				}
				downloadTracker.enqueueDownload(currentPack, phrase, fileName);
				ivDownload.setVisibility(View.GONE);
				pbDownload.setVisibility(View.VISIBLE);
			}
		}

		private void deleteDownload(String fileName, DialogInterface v, int b) {
			downloadTracker.deleteFile(currentPack, fileName);
			// Redraws the rows so the deleted file shows the download icon again.
			listView.invalidateViews();
		}

		/**
		 * Example with 25 sounds, ad_row_position 3, ad_row_frequency 10 and 5 ads: (25-3)/10 = 2
		 * is below 5, so 25 + 2 + 1 = 28 rows with ads at 3, 13 and 23. With 2 ads it is 25 + 2 =
		 * 27. With fewer sounds than ad_row_position, or no ads, there are no ad rows.
		 */
		public int computeCount() {
			int count;
			if (getResources().getStringArray(currentArrayId).length < getResources().getInteger(R.integer.ad_row_position)) {
				count = getResources().getStringArray(currentArrayId).length;
			} else if ((getResources().getStringArray(currentArrayId).length - getResources().getInteger(R.integer.ad_row_position)) / getResources().getInteger(R.integer.ad_row_frequency) < nativeAds.size()) {
				count = getResources().getStringArray(currentArrayId).length + (getResources().getStringArray(currentArrayId).length - getResources().getInteger(R.integer.ad_row_position)) / getResources().getInteger(R.integer.ad_row_frequency) + 1;
			} else {
				count = getResources().getStringArray(currentArrayId).length + nativeAds.size();
			}
			return count;
		}

		@Override
		public int getCount() {
			return computeCount();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		/**
		 * With no ads loaded the inflated layout is returned unfilled. Each asset view is
		 * registered on the native ad view before setNativeAd binds the ad; a missing icon hides
		 * its image view.
		 */
		public View createAdView(final int position, View convertView) {
			View adView;
			if (convertView == null) {
				LayoutInflater adInflater = getLayoutInflater();
				adView = adInflater.inflate(R.layout.ad_unified, null);
			} else {
				adView = convertView;
			}
			if (nativeAds.size() > 0) {
				// Get the nativeAd for the item at position.
				final UnifiedNativeAd nativeAd = nativeAds.get(getAdSlotsBefore(position));
				UnifiedNativeAdView nativeAdView = adView.findViewById(R.id.native_ad_view);
				ImageView ivImage = nativeAdView.findViewById(R.id.ivImage);
				NativeAd.Image ivImageDrawable = nativeAd.getIcon();
				if (ivImageDrawable != null) {
					ivImage.setImageDrawable(ivImageDrawable.getDrawable());
					ivImage.setVisibility(View.VISIBLE);
				} else {
					ivImage.setVisibility(View.GONE);
				}
				nativeAdView.setIconView(ivImage);
				TextView tvTitle = nativeAdView.findViewById(R.id.tvTitle);
				tvTitle.setText(nativeAd.getHeadline());
				nativeAdView.setHeadlineView(tvTitle);
				TextView tvContent = nativeAdView.findViewById(R.id.tvContent);
				tvContent.setText(nativeAd.getBody());
				nativeAdView.setBodyView(tvContent);
				TextView tvAction = nativeAdView.findViewById(R.id.tvAction);
				tvAction.setText(nativeAd.getCallToAction());
				nativeAdView.setCallToActionView(tvAction);
				nativeAdView.setNativeAd(nativeAd);
			}

			return adView;
		}

	}
}
