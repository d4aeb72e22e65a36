/*
 * Shows the saved favorite sounds as a list ordered by pack and then by sound number, and plays
 * that list through the sound service inherited from the base activity. favoriteSounds is rebuilt
 * from savedKeys whenever the set changes, and favoritePosition indexes into it. Both are shared
 * by the row adapter, the click listeners, the next and previous handlers and the broadcast
 * receiver. A change of selection goes through refreshPlayback, which maps the position back to
 * pack and sound fields and restarts the service only if it was already playing. Rows can also
 * delete a favorite or open its web page in place of the list, which a back press undoes.
 */
package com.garvevik.audiosoundsprojects;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FavoritesActivity extends AbstractActivity {

	public static String EXTRA_FAVORITE_POSITION = "FAVORITE_POSITION";
	String[] favoriteSounds;
	private int favoritePosition = 0;
	private boolean webViewShown = false;
	private IntentFilter updateFilter;

	// Broadcast Receivers
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.garvevik.audiosoundsprojects.FAVORITE_UPDATE_EVENT")) {

				Bundle extras = intent.getExtras();
				if (extras != null) {
					// getInt gives 0 when the extra is missing, so such a broadcast selects the
					// first row.
					favoritePosition = extras.getInt(EXTRA_FAVORITE_POSITION);
					// Redraws the rows so the highlight follows the position carried by the
					// broadcast.
					listView.invalidateViews();
					updatePlayerViews();
					Log.d("ZDNPLX_MEDIA", "positionInFavoriteList=" + favoritePosition);
				}
			}
		}
	};

	private View.OnClickListener playClickListener = view -> togglePlay(view);
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicking another row restarts playback at that row. Clicking the selected row only
			// resumes playback when it is stopped, so a sound that is already playing is not
			// restarted.
			if (favoritePosition != position) {
				if (soundService != null) {
					// start playback of clicked sound
					favoritePosition = position;
					soundService.stopPlayback();
					soundService.playFromPlaylist(favoritePosition, favoriteSounds);
					controlButton.setBackgroundResource(R.drawable.ic_pause);
					updatePlayerViews();
				}
			} else {
				if (soundService != null && !soundService.isPlaying()) {
					// start playback when stopped and correct sound is clicked
					soundService.playFromPlaylist(favoritePosition, favoriteSounds);
					controlButton.setBackgroundResource(R.drawable.ic_pause);
					updatePlayerViews();
				}
			}
			// Maps favoritePosition back to currentPack and currentPosition from the key.
			refreshContent(); // to pack/sound fields
			listView.invalidateViews();
		}
	};
	public class FavoritesAdapter extends BaseAdapter {

		public FavoritesAdapter(Context context) {
		}
		
		@Override
		public Object getItem(int position) {
			// Just returns current position integer to a caller
	        return position;
		}
		
		@Override
		public long getItemId(int position) {
	        return position;
		}
		
		@Override
		public int getCount() {
	        return favoriteSounds.length;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.row_favorites, null);
			}

			TextView textView = v.findViewById(R.id.textView1);
            // Keys have the form "pack<N>s<M>", as built in removeFavorite. Turning every run of
            // non-digits into a space and trimming leaves the two numbers, e.g. "pack2s15" becomes
            // ["2", "15"].
            String[] packSound = favoriteSounds[position].replaceAll("\\D+", " ").trim().split(" ");
            int currentPack = Integer.valueOf(packSound[0]);
            // Title arrays are numbered from 1 while pack numbers start at 0, so pack 2 reads
            // sounds_array3.
            int resId = getResources().getIdentifier("sounds_array" + (currentPack+1), "array", getPackageName());

            // For the quran app type the row shows the pack name followed by a title taken from
            // sounds_array1, whatever the pack.
            if (getString(R.string.app_type).equalsIgnoreCase("quran")) {
				int surahId = getResources().getIdentifier("sounds_array1", "array", getPackageName());
				textView.setText(getResources().getStringArray(R.array.packs_array1)[Integer.valueOf(packSound[0])]
						+ " - " + getResources().getStringArray(surahId)[Integer.valueOf(packSound[1])]);
			} else {
				textView.setText(getResources().getStringArray(resId)[Integer.valueOf(packSound[1])]);
			}

			ImageView buttonClear = v.findViewById(R.id.buttonRemove);
			// The lambda captures this bind's packSound, so a recycled row acts on the favorite it
			// currently shows.
			buttonClear.setOnClickListener(view -> removeFavorite(packSound, view));
            ImageView buttonWebView = v.findViewById(R.id.buttonWebView);
            if (!getResources().getBoolean(R.bool.is_wordpress)) {
                buttonWebView.setVisibility(View.GONE);
            } else {
                buttonWebView.setVisibility(View.VISIBLE);
            }
            buttonWebView.setOnClickListener(v1 -> showSoundPage(packSound, v1));

			// Only the row at favoritePosition is highlighted; the others get the normal
			// background.
			if (favoritePosition == position) {
				v.setBackgroundResource(R.color.bg_row_selected);
			} else {
				v.setBackgroundResource(R.color.bg_row);
			}
			return v;
		}

		private void removeFavorite(String[] packSound, View view) {
			String key = "pack" + Integer.valueOf(packSound[0]) + "s" + Integer.valueOf(packSound[1]);
			// Looked up before the set changes, so the index refers to the old sorted order that
			// favoritePosition also uses.
			int removed = Arrays.asList(favoriteSounds).indexOf(key);
			savedKeys.remove(key);
			// store a copy, the preferences ignore a changed instance of the set they returned
			preferences.edit().putStringSet("favorites", new HashSet<>(savedKeys)).apply();
			// Rebuilds favoriteSounds from the updated set, so row positions shift after a
			// removal and the selection moves with its favorite. Removing the selected favorite
			// moves on to the next row (the first after the last), as next does.
			sortFavorites(savedKeys);
			// Example: with five rows and row 3 selected, removing row 1 shifts the old row 3 to
			// index 2. With row 4 selected, removing it leaves four rows, and the selection wraps
			// to 0.
			if (favoritePosition > removed) {
				favoritePosition--;
			} else if (favoritePosition == removed && favoriteSounds.length > 0) {
				if (favoritePosition >= favoriteSounds.length) favoritePosition = 0;
				refreshPlayback();
			}
			listView.invalidateViews();
		}

		private void showSoundPage(String[] packSound, View v) {
			// From pack 30 on, the page is only shown once ads are removed. Otherwise a message
			// dialog appears instead.
			if (Integer.valueOf(packSound[0]) >= 30 && !isAdsRemoved()) {
                showMessageDialog(FavoritesActivity.this, getString(R.string.rate));
            } else {
                // Lets onBackPressed return to the list instead of closing the activity.
                webViewShown = true;
                listView.setVisibility(View.INVISIBLE);
                contentView.setVisibility(View.VISIBLE);
                String url = buildPageUrl(Integer.valueOf(packSound[0]), Integer.valueOf(packSound[1]));
                contentView.loadUrl(url);
            }
		}
	}

	private void sortFavorites(Set<String> set) {
        // A HashSet has no defined iteration order, so the sort below is what keeps the row order
        // stable between rebuilds.
        favoriteSounds = set.toArray(new String[set.size()]);
        Arrays.sort(favoriteSounds, (lhs, rhs) -> {
			String[] packSound = lhs.replaceAll("\\D+", " ").trim().split(" ");
			String[] packSound2 = rhs.replaceAll("\\D+", " ").trim().split(" ");
			// Compares pack numbers first and then positions within the pack, both as numbers, so
			// "pack1s10" sorts after "pack1s9", unlike a text comparison.
			if (Integer.valueOf(packSound[0]) != Integer.valueOf(packSound2[0])) {
				return Integer.valueOf(packSound[0]) - Integer.valueOf(packSound2[0]);
			} else {
				return Integer.valueOf(packSound[1]) - Integer.valueOf(packSound2[1]); // positions in pack
			}
		});
        // An empty list hides the player controls and shows the warning view in their place.
        if (favoriteSounds.length < 1) {
            findViewById(R.id.bottomControlsLayout).setVisibility(View.GONE);
            findViewById(R.id.sound_warning).setVisibility(View.VISIBLE);
        }
    }
	
	private void togglePlay(View view) {
		Log.d("ZDNPLX_FAV", "playButtonListener");
		// Without a bound service the click does nothing, and the button icon stays unchanged.
		if (isServiceBound) {
			Log.d("ZDNPLX_FAV", "playButtonListener isBound = " + isServiceBound);
			if (soundService.isPlaying()) {
				Log.d("ZDNPLX_FAV", "playButtonListener playing " + soundService.isPlaying());
				controlButton.setBackgroundResource(R.drawable.ic_play);
				soundService.stop();
			} else {
				Log.d("ZDNPLX_FAV", "playButtonListener playing " + soundService.isPlaying());
				controlButton.setBackgroundResource(R.drawable.ic_pause);
				soundService.playFromPlaylist(favoritePosition, favoriteSounds);
				updatePlayerViews();
			}
		}
	}

	/**
	 * Keeps the current play state across a change of selection. A playing sound restarts at the
	 * new favoritePosition, while a stopped one stays stopped with the play icon shown.
	 */
	private void refreshPlayback() {
		listView.invalidateViews();
		// Runs before playback restarts so the pack and sound fields already match the new
		// position.
		refreshContent(); // to pack/sound fields
		if (isServiceBound) {
			if (soundService.isPlaying()) {
				soundService.stopPlayback();
				controlButton.setBackgroundResource(R.drawable.ic_pause);
				soundService.playFromPlaylist(favoritePosition, favoriteSounds);
				updatePlayerViews();
			} else {
				soundService.stopPlayback();
				controlButton.setBackgroundResource(R.drawable.ic_play);
			}
		}
	}

	@Override
	public void refreshContent() {
		// Reading index favoritePosition of an empty array would throw, so an empty list leaves
		// the pack and sound fields as they were.
		if (favoriteSounds.length > 0) {
			// Expects favoritePosition to lie within the array, which the callers keep by wrapping
			// or adjusting it.
			String[] packSound = favoriteSounds[favoritePosition].replaceAll("\\D+", " ").trim().split(" ");
			currentPack = Integer.valueOf(packSound[0]);
			currentPosition = Integer.valueOf(packSound[1]);
		}
	}
	
	@Override
	public void setEmptyContentView() {
	    setContentView(R.layout.activity_empty);
	}

	public void nextSound(View v) {
		// Wraps around: with five rows, moving next from 4 goes to 0, and moving previous from 0
		// goes to 4.
		favoritePosition += 1;
		if (favoritePosition >= favoriteSounds.length) {
			favoritePosition = 0;
		}
		refreshPlayback();
	}

	public void previousSound(View v) {
		favoritePosition -= 1;
		if (favoritePosition < 0) {
			favoritePosition = favoriteSounds.length - 1;
		}
		refreshPlayback();
	}

	@Override
	public void onBackPressed() {
		// If WebView is active, go back to ListView instead of finishing activity
		if (webViewShown) {
			webViewShown = false;
			listView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Empty default used when no favorites have been stored yet; the capacity only sizes the
		// set.
		Set<String> set = new HashSet<>(100);
		// copy, the set returned by SharedPreferences must not be modified
		savedKeys = new HashSet<>(preferences.getStringSet("favorites", set));
		sortFavorites(savedKeys);

		adapter = new FavoritesAdapter(this);
		listView = findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		controlButton.setOnClickListener(playClickListener);
		// The favorites screen hides these two buttons.
		findViewById(R.id.nextButton).setVisibility(View.GONE);
		findViewById(R.id.prevButton).setVisibility(View.GONE);

		// Create filter for the Broadcast Receiver
        updateFilter = new IntentFilter("com.garvevik.audiosoundsprojects.FAVORITE_UPDATE_EVENT");
        updateFilter.setPriority(5);
        registerReceiver(updateReceiver, updateFilter);
		Log.d("ZDNPLX_FAV", "FavoritesActivity isBound = " + isServiceBound);
		updateProgress();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver is active only for the
        // activity's lifetime.
        unregisterReceiver(updateReceiver);
	}

}
