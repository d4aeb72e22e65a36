/*
 * Base activity for the player screens. It wires up the toolbar, the navigation drawer, the
 * playback controls and a bound SoundPlayerService, and sends drawer choices to other screens,
 * store pages or the purchase flow. onCreate binds the service asynchronously, so soundService can
 * only be used after serviceConnection has set isServiceBound; updateProgress and the seek
 * listener check that flag first. A once-a-second Handler loop (updateTask calling updateProgress)
 * copies the service's playback position into the seek bar and time labels; it pauses while the
 * user drags and is removed in onDestroy. currentPack and currentPosition name the item shown, and
 * the position helpers translate between data indices and list rows that have native ad rows
 * interleaved.
 */
package com.garvevik.audiosoundsprojects;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.helper.admob.aoa.ProPackagesHelper;
import com.helper.admob.aoa.StoreHelper;
import com.garvevik.audiosoundsprojects.util.TimeFormatter;

import java.util.Calendar;
import java.util.Random;
import java.util.Set;

/**
 * Subclasses inherit the drawer handling, the sleep timer and the player wiring. isAdsRemoved
 * overrides the inherited ad check, so premium flags and the purchased subscription hide
 * ad-related menu items.
 */
public abstract class AbstractActivity extends BaseAdActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Keys shared with other activities, used both as Intent extra names and as preference names.
     */
    public static String VERSE_URL_KEY = "VERSE_URL";
    public static String VERSE_SOURCE_KEY = "VERSE_SOURCE";

    public static String VERSE_OF_THE_DAY_KEY = "VERSE_OF_THE_DAY";
    public static String BACK_FROM_PSALMS_KEY = "BACK_FROM_PSALMS";

    /**
     * PACK_SOUND_NUMBER and POSITION_IB_PACK_SOUND_NUMBER carry a zero-based pack index and a
     * zero-based item index into the started player or psalm activity.
     */
    public static String PACK_SOUND_NUMBER_KEY = "PACK_SOUND_NUMBER";
    public static String POSITION_IB_PACK_SOUND_NUMBER_KEY = "POSITION_IB_PACK_SOUND_NUMBER";
    public static String RANDOM_MODE_KEY = "RANDOM_MODE";
    public static String LAUNCH_NUMBER_KEY = "LAUNCH_NUMBER";
    public static String TIMER_MINUTE_KEY = "TIMER_MINUTE";
    public static String TIMER_HOUR_KEY = "TIMER_HOUR";
    public static String WALLPAPER_POSITION_KEY = "WALLPAPER_POSITION";
    public static String WALLPAPER_PACK_KEY = "WALLPAPER_PACK";
    public static String LAST_POSITION_KEY = "LAST_POSITION";
    public static String LAST_PACK_KEY = "LAST_PACK";

    /**
     * Read by configureMenu as a millisecond timestamp; a missing value defaults to -1.
     */
    public static String FIRST_LAUNCH_DATE_KEY = "FIRST_LAUNCH_DATE";
    private static String MAIN_LOG_TAG = "ZDNPLX_MAIN";
    public static String DATE_OF_VERSE_CREATION_KEY = "DATE_OF_VERSE_CREATION";

    /**
     * Last sleep-timer setting chosen in the picker. onCreate loads it from preferences,
     * defaulting to 0 hours 15 minutes, and onDestroy saves it back, so the picker reopens with
     * the previous choice.
     */
    protected int hours;
    protected int minutes;

    protected int seconds;
    protected SleepTimer sleepTimer;

    protected int selectedPack = 1;
    /**
     * Captured once, when the activity object is built, so openPsalmOfTheDay uses the day on which
     * this activity was created rather than the current day.
     */
    protected Calendar calendar = Calendar.getInstance();
    protected WebView contentView;
    protected SeekBar playbackSeekBar;
    protected TextView positionText;
    protected TextView durationText;
    protected ProgressBar loadingBar;
    protected TextView verseText;
    protected Set<String> savedKeys;
    protected boolean premiumForever = false;
    protected boolean premiumSubscribed = false;
    /**
     * Assigned in onServiceConnected. After a disconnect only isServiceBound turns false and this
     * reference remains, which is why some code tests the flag and some tests for null.
     */
    protected SoundPlayerService soundService;
    protected boolean isServiceBound = false;
    protected ImageButton controlButton;
    /**
     * Created on the thread that builds the activity, the main thread, so updateTask runs there
     * and may touch views.
     */
    protected Handler progressHandler = new Handler();
    /**
     * Data index into the current pack's string array, not a list row; toDisplayPosition converts
     * it for the list.
     */
    protected int currentPosition = 0;
    protected int currentPack = 0;
    protected int currentArrayId = 0;
    protected boolean randomMode = true;
    protected boolean loopEnabled = false;
    private ImageButton timerButton;
    protected TimePickerDialog timePickerDialog;

    /**
     * Bind callback. It keeps the service instance from the local binder so that playback calls
     * happen in-process.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SoundPlayerService.LocalBinder binder = (SoundPlayerService.LocalBinder) service;
            soundService = binder.getService();
            isServiceBound = true;
            Log.d(MAIN_LOG_TAG, "onServiceConnected isBound = " + isServiceBound);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isServiceBound = false;
        }
    };

    /**
     * Negative button of the timer dialog. It only acts when a timer has been created: it stops
     * the countdown and restores the plain icon and the app-name title.
     */
    private DialogInterface.OnClickListener cancelTimerListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (sleepTimer != null) {
                sleepTimer.cancel();
                timerButton.setBackground(getResources().getDrawable(R.drawable.sand_clock_icon));
                setTitle(getString(R.string.app_name));
            }
        }
    };

    /**
     * Receives the picked time and keeps it in the fields so that onDestroy can persist it.
     */
    protected TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hours, int minutes) {
            AbstractActivity.this.hours = hours;
            AbstractActivity.this.minutes = minutes;
            timePickerDialog.setTitle(R.string.timerSetMessage1);

            // For example, 1 hour 30 minutes gives (60+30)*60*1000 = 5,400,000 ms.
            long sleepMillis = toMillis(AbstractActivity.this.hours, AbstractActivity.this.minutes);

            // Any running countdown is cancelled first, so only one SleepTimer is ever live.
            // Choosing 00:00 therefore cancels the timer and starts none, and the icon is reset.
            if (sleepTimer != null)
                sleepTimer.cancel();
            timerButton.setBackground(getResources().getDrawable(R.drawable.sand_clock_icon));

            // Only a non-zero duration starts a new countdown. The alert icon then shows that a
            // timer is running.
            if (sleepMillis != 0) {
                sleepTimer =
                        new SleepTimer(sleepMillis, 1000); // 1 second interval
                sleepTimer.start();

                timerButton.setBackground(getResources().getDrawable(R.drawable.sand_clock_icon_alert));
            }
            updateTitle();
        }
    };

    // Converts hours and minutes to milliseconds
    private long toMillis(int hours, int minutes) {
        // Computed in int before being widened. The largest picker value, 23:59, gives 86,340,000,
        // which is well within the int range.
        return ((hours*60 + minutes) * 60 * 1000);
    }

    /**
     * The single Runnable posted to progressHandler. Removing it by this reference stops the
     * progress loop.
     */
    Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Shows the chosen duration as HH:MM:SS, for example hours 1 and minutes 5 give "01:05:00".
     * The seconds field is read but is not assigned in this class.
     */
    private void updateTitle() {
        setTitle(new StringBuilder().append(padTwoDigits(hours)).append(":").append(padTwoDigits(minutes)).append(":").append(padTwoDigits(seconds)));
    }

    /**
     * Adjusts drawer items from resources, the ad state and the first-launch date. It runs once
     * from onCreate, so purchases made later are not reflected until the activity is created
     * again.
     */
    private void configureMenu() {
        Menu nav_Menu = ((NavigationView) findViewById(R.id.nav_view)).getMenu();
        nav_Menu.findItem(R.id.nav_share).setVisible(!isAdsRemoved());

        nav_Menu.findItem(R.id.nav_admob_banner).setVisible(getResources().getBoolean(R.bool.hasAdmobBanner));
        nav_Menu.findItem(R.id.nav_inmobi_ad).setVisible(getResources().getBoolean(R.bool.hasInmobiAd));

        // Label ad items as ads until a day has passed since the first launch
        long currentTimeInMillis  = Calendar.getInstance().getTimeInMillis();
        long savedStartTimeInMillis = preferences.getLong(FIRST_LAUNCH_DATE_KEY, -1);
        // Whole elapsed days by truncating division: 30 hours gives daysDiff 1, and 23 hours gives
        // 0.
        long millisDiff = currentTimeInMillis-savedStartTimeInMillis;
        long secondsDiff=millisDiff/1000;
        long minutesDiff=secondsDiff/60;
        long hoursDiff=minutesDiff/60;
        long daysDiff=hoursDiff/24;

        String admobString = nav_Menu.findItem(R.id.nav_admob_banner).getTitle().toString();
        String inmobiString = nav_Menu.findItem(R.id.nav_inmobi_ad).getTitle().toString();

        // An unknown first-launch date (-1) is treated like the first day, so both items get the "
        // [ad]" suffix.
        if (savedStartTimeInMillis==-1 || daysDiff < 1) {
            nav_Menu.findItem(R.id.nav_admob_banner).setTitle(admobString + " [ad]");
            nav_Menu.findItem(R.id.nav_inmobi_ad).setTitle(inmobiString + " [ad]");
        }

//        Hide day psalm for single-verse packs
        String[] titleArray = getResources().getStringArray(R.array.namesArray);
        // The daily psalm and verse items are hidden when there is at most one pack, when
        // PackOffset is above 18, in "quran" mode, or in psalter mode.
        if (titleArray.length <= 1 || getResources().getInteger(R.integer.PackOffset) > 18 ||
                getString(R.string.PresentedText).equalsIgnoreCase("quran") || getResources().getBoolean(R.bool.csepsalterMode)) {
            nav_Menu.findItem(R.id.nav_psalm_of_the_day).setVisible(false);
            nav_Menu.findItem(R.id.nav_verse_of_the_day).setVisible(false);
        }

        // When the configured developer name differs from BaseAdActivity.AD_NETWORK, the
        // backgrounds, both ad items and the rate item are hidden, overriding the visibility set
        // above.
        if (!getString(R.string.adDevName).equals(BaseAdActivity.AD_NETWORK)) {
            nav_Menu.findItem(R.id.nav_alph_backgrounds).setVisible(false);

            nav_Menu.findItem(R.id.nav_admob_banner).setVisible(false);
            nav_Menu.findItem(R.id.nav_inmobi_ad).setVisible(false);
            nav_Menu.findItem(R.id.nav_rate).setVisible(false);
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds. For example 3,725,000 ms is 3725 s,
     * which gives 1 h, then 125 s gives 2 min, leaving 5 s: "01:02:05".
     */
    private String formatDuration(long millis)
    {
        int seconds = (int) (millis / 1000);
        int hours = seconds / 3600;
        seconds -= hours * 3600;
        int minutes = seconds / 60;
        seconds -= minutes * 60;
        return padTwoDigits(hours)+":"+padTwoDigits(minutes)+":"+padTwoDigits(seconds);
    }

    /**
     * Countdown that shows the remaining time in the title on each tick. When it ends it stops
     * playback and closes the activity. onFinish calls soundService without checking, so the
     * service must have connected by then.
     */
    public class SleepTimer extends CountDownTimer {

        public SleepTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            soundService.stopPlayback();
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            AbstractActivity.this.setTitle(getString(R.string.timerSetMessage1) + "  " + formatDuration(millisUntilFinished));
        }
    }

    /**
     * Positive-button handler of showMessageDialog; it opens the purchase screen.
     */
    private void onDialogConfirm(DialogInterface dialog, int id) {
        adController.openPurchaseScreen();
    }

    /**
     * Left-pads 0–9 with a zero, for example 7 becomes "07"; values of 10 or more are returned
     * unchanged.
     */
    private static String padTwoDigits(int number) {
        return number >= 10 ? String.valueOf(number) : "0" + String.valueOf(number);
    }

    /**
     * Picks a psalm from the day of the year. With 150 psalms, day 151 gives 1, and day 150 gives
     * 0, which the next line maps to 150; the extra carries psalmNumber-1 as a zero-based index.
     * Playback is stopped and the current pack and position are saved first, so the player can be
     * restored after returning.
     */
    private void openPsalmOfTheDay() {
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        Log.d(MAIN_LOG_TAG, "DAY_OF_YEAR = "+dayOfYear);
        int psalmNumber = dayOfYear % getResources().getStringArray(R.array.psalmsArray).length;
        if (psalmNumber == 0) psalmNumber = getResources().getStringArray(R.array.psalmsArray).length;
        Log.d(MAIN_LOG_TAG, "psalmNumber = "+psalmNumber);

        if (isServiceBound) {
            Log.d(MAIN_LOG_TAG, "stop Player Before Psalms Activity");
            soundService.stopPlayback();
        }

        Log.d(MAIN_LOG_TAG, "Abstract nav menu pack = "+currentPack+", positionInList = "+currentPosition);

        preferences.edit().putInt(LAST_POSITION_KEY, currentPosition).putInt(LAST_PACK_KEY, currentPack).apply();
        Intent psalmDayIntent = new Intent(AbstractActivity.this, PsalmOfTheDayActivity.class);
        // Pack 18 is passed as a fixed pack index for the psalm screen.
        psalmDayIntent.putExtra(PACK_SOUND_NUMBER_KEY, 18);
        psalmDayIntent.putExtra(POSITION_IB_PACK_SOUND_NUMBER_KEY, psalmNumber-1);
        startActivity(psalmDayIntent);
    }

    /**
     * Starts PlayerActivity with a random pack in [0, packCount) and a random item within that
     * pack's array, in random mode. It clears BACK_FROM_PSALMS_KEY so the player does not treat
     * this launch as a return from the psalm screen.
     */
    private void playRandomPack() {
        preferences.edit().putBoolean(BACK_FROM_PSALMS_KEY, false).apply();

        if (soundService != null) soundService.stopPlayback();
        int packCount = getResources().getStringArray(R.array.namesArray).length;
        int randomPack = new Random().nextInt(packCount);
        // In "quran" mode getPackArrayId always returns the first array, so the item count comes
        // from it whatever pack was drawn.
        int tempArrayId = getPackArrayId(randomPack);
        int randomPosition = new Random().nextInt(getResources().getStringArray(tempArrayId).length);
        Log.d(MAIN_LOG_TAG, "RANDOM randomPack = " + randomPack + ", randomPosition = " + randomPosition);
        final Intent playerIntent = new Intent(AbstractActivity.this, PlayerActivity.class);
        playerIntent.putExtra(PACK_SOUND_NUMBER_KEY, randomPack);
        playerIntent.putExtra(POSITION_IB_PACK_SOUND_NUMBER_KEY, randomPosition);
        playerIntent.putExtra(RANDOM_MODE_KEY, true);
        startActivity(playerIntent);
    }

    private void openVerseOfTheDay() {
        Intent verseIntent = new Intent(this, VerseOfTheDayActivity.class);
        startActivity(verseIntent);
    }

    @Override
    public boolean isAdsRemoved() {
        // Ads count as removed if either stored premium flag is set or the subD1 product is
        // reported as purchased.
        return premiumForever || premiumSubscribed
                || ProPackagesHelper.isPurchased(getString(R.string.subD1));
    }

    /**
     * Handles navigation drawer click events
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The book items open a store link built by concatenating the market prefix, the book
        // identifier and the affiliate suffix.
        if (id == R.id.nav_book1) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.market_link) + getString(R.string.book1)+
                    getString(R.string.affiliate_id)));
            startActivity(intent);
        } else if (id == R.id.nav_book2) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.market_link) + getString(R.string.book2)+
                    getString(R.string.affiliate_id)));
            startActivity(intent);
        } else if (id == R.id.nav_book3) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.market_link) + getString(R.string.book3)+
                    getString(R.string.affiliate_id)));
            startActivity(intent);
        }else if (id == R.id.nav_book4) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.market_link) + getString(R.string.book4)+
                    getString(R.string.affiliate_id)));
            startActivity(intent);
        }else if (id == R.id.nav_book5) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.market_link) + getString(R.string.book5)+
                    getString(R.string.affiliate_id)));
            startActivity(intent);
        } else if (id == R.id.nav_share) {
            adController.openPurchaseScreen();
        } else if (id == R.id.nav_favorite) {
            Intent favoritesIntent = new Intent(AbstractActivity.this, FavoritesActivity.class);
            startActivity(favoritesIntent);
            // The interstitial is requested after the favourites screen is launched; -1 is passed
            // as the position argument.
            showInterstitial(-1);
        } else if (id == R.id.nav_home) {
            showContent(null);
        }  else if (id == R.id.nav_psalm_of_the_day) {
            openPsalmOfTheDay();
        } else if (id == R.id.nav_admob_banner) {
            launchOtherApp(this, getString(R.string.admobAppId));
        } else if (id == R.id.nav_inmobi_ad) {
            launchOtherApp(this, getString(R.string.inmobiAppId));
        } else if (id == R.id.nav_rand_psalm) {
            playRandomPack();
        } else if (id == R.id.nav_rate) {
            StoreHelper.rateApp(this, getPackageName());
        } else if (id == R.id.nav_verse_of_the_day) {
            openVerseOfTheDay();
            showInterstitial(-1);
        } else if (id == R.id.nav_more_apps) {
            StoreHelper.openDeveloperPage(this, getString(R.string.adDevName), getPackageName());
        } else if (id == R.id.nav_alph_backgrounds) {
            StoreHelper.openLink(this, getString(R.string.androidActivateLink));
        } else if (id == R.id.search) {
            StoreHelper.searchStore(this, getString(R.string.appKeywForSearch));
        }

        // Runs for every item, including unmatched ones, so the drawer always closes; returning
        // true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Opens the installed app when a launch intent exists; otherwise it falls back to the app's
     * store page.
     */
    public void launchOtherApp(Context context, String packageName) {
        Intent mIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (mIntent == null) {
            mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.setData(Uri.parse(getString(R.string.market_link) + packageName));

        }
        // NEW_TASK lets this start from any Context, including a non-activity one.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
    }

    /**
     * Brings the title, the verse text, the list selection and the web page in line with
     * currentPack and currentPosition. Callers set those fields first.
     */
    public void refreshContent() {
        currentArrayId = getPackArrayId(currentPack);
        setTitle(getResources().getStringArray(R.array.namesArray)[currentPack]);
        // Guards against a position beyond the pack's array, which would otherwise throw; in that
        // case the previous verse text stays.
        if (currentPosition < getResources().getStringArray(currentArrayId).length) {
            verseText.setText(getResources().getStringArray(currentArrayId)[currentPosition]);
        }

        // The list scrolls only when the item's row is outside the visible range. ">=" also
        // scrolls when it sits on the last visible row, which may be cut off.
        if (toDisplayPosition(currentPosition) >= listView.getLastVisiblePosition() ||
                toDisplayPosition(currentPosition) < listView.getFirstVisiblePosition()) {
            int firstItem = toDisplayPosition(currentPosition);
            if (firstItem < 0) firstItem = 0;
            listView.requestFocusFromTouch();
            listView.setSelection(firstItem);
        }

        String pageUrl = buildPageUrl(currentPack, currentPosition);
        contentView.loadUrl(pageUrl);

        // Redraws the rows so the checked state follows the new currentPosition.
        listView.invalidateViews(); // update checked in ListView

    }

    /**
     * Maps a data index to a list row when one ad row opens each slot of AccountsSlot rows
     * starting at FirstAdPosition. Example with FirstAdPosition 3, AccountsSlot 5 and 2 ads: data
     * 0–2 map to themselves, data 3 maps to 4 (the ad is row 3), data 7 maps to 7+4/4+1 = 9 (the
     * second ad is row 8), and data 11 and beyond add 2.
     */
    int toDisplayPosition(int dataPos) {
        if (dataPos < getResources().getInteger(R.integer.FirstAdPosition)) {
            return dataPos;
        }

        // An ad row takes one of every AccountsSlot display rows, so a slot holds AccountsSlot - 1
        // data rows.
        if (dataPos < getResources().getInteger(R.integer.FirstAdPosition) +
                (getResources().getInteger(R.integer.AccountsSlot) - 1) *
                nativeAds.size()) {
            // (dataPos − FirstAdPosition)/(AccountsSlot−1) counts the ads already passed, and +1
            // counts the ad opening the current slot.
            int nextAdPos = dataPos + (dataPos - getResources().getInteger(R.integer.FirstAdPosition))
                    / (getResources().getInteger(R.integer.AccountsSlot) - 1) + 1;
            return nextAdPos; // interleaving ads
        } else {
            return dataPos + nativeAds.size(); // add all ads at the end
        }
    }

    /**
     * Inverse of toDisplayPosition with the same layout. Using the example above, row 4 gives
     * 4−0−1 = 3, row 9 gives 9−1−1 = 7, and row 13 gives 13−2 = 11. An ad row maps to the data
     * item just before it, for example row 8 gives 6.
     */
    int toDataPosition(int displayPos) {
        if (displayPos < getResources().getInteger(R.integer.FirstAdPosition)) {
            return displayPos;
        }

        int dataPos;
        // Boundary is FirstAdPosition + AccountsSlot*ads, the first row after the last ad slot (13
        // in the example); beyond it every ad precedes the row.
        if (displayPos < getResources().getInteger(R.integer.FirstAdPosition)
                + getResources().getInteger(R.integer.AccountsSlot)
                * nativeAds.size()) {
            dataPos = displayPos - getAdSlotsBefore(displayPos) - 1;
        } else {
            dataPos = displayPos - nativeAds.size();
        }

        return dataPos;
    }

    /**
     * Number of complete AccountsSlot-sized slots between FirstAdPosition and row i, for example
     * (9−3)/5 = 1.
     */
    int getAdSlotsBefore(int i) {
        return (i - getResources().getInteger(R.integer.FirstAdPosition))
                / getResources().getInteger(R.integer.AccountsSlot);
    }

    /**
     * Looks up the array resource "sounds_array" + (pack+1), so pack 0 uses sounds_array1.
     * getIdentifier returns 0 when no such resource exists, and "quran" mode always uses the first
     * array.
     */
    int getPackArrayId(int currentPack) {
        int resId = getResources().getIdentifier("sounds_array"+(currentPack+1), "array", getPackageName());
        if (getString(R.string.PresentedText).equalsIgnoreCase("quran")) resId =
                getResources().getIdentifier("sounds_array1", "array", getPackageName());
        return resId;
    }

    /**
     * Called when the activity is first created.
     * - sets up the toolbar, navigation drawer and player views
     * - creates intent to bind SoundPlayerService service
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Menu nav_Menu = navigationView.getMenu();
//        Hide the home item for single-pack apps
        boolean hasManyPacks = getResources().getStringArray(R.array.namesArray).length != 1;
        nav_Menu.findItem(R.id.nav_home).setVisible(hasManyPacks);

        // Premium state is read from preferences before configureMenu uses isAdsRemoved.
        premiumForever = preferences.getBoolean("premiumForever", false);
        premiumSubscribed = preferences.getBoolean("premiumSubscription", false);

        minutes = preferences.getInt(TIMER_MINUTE_KEY, 15);
        hours = preferences.getInt(TIMER_HOUR_KEY, 0);

        // The view with id repeatButton serves as the sleep-timer button whose icon the timer
        // listeners swap.
        timerButton = findViewById(R.id.repeatButton);

        contentView = findViewById(R.id.currentWebView);
        WebSettings webSettings = contentView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        controlButton = findViewById(R.id.imageButtonPlayer);

        // Initialize SeekBar
        playbackSeekBar = findViewById(R.id.libraryCheckBox);
        playbackSeekBar.setProgress(0);
        playbackSeekBar.setMax(100);
        playbackSeekBar.setOnSeekBarChangeListener(seekListener);

        loadingBar = findViewById(R.id.progressBar2);

        durationText = findViewById(R.id.textViewTimeLeft);
        positionText = findViewById(R.id.textViewTimeRight);
        verseText = findViewById(R.id.currentVerse);

        Intent bindIntent = new Intent(AbstractActivity.this, SoundPlayerService.class);
        // Binding completes asynchronously, so isServiceBound is still false on the next line and
        // soundService is null until onServiceConnected runs.
        bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
        Log.d("ZDNPLX_FAV", "AbstractActivity isBound = " + isServiceBound);

        configureMenu();

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 0 is the sleep-timer picker, preset to the stored hours and minutes in 24-hour mode;
        // any other id yields no dialog.
        switch (id) {
            case 0:
                timePickerDialog = new TimerSetDialog(this, timeSetListener, hours, minutes, true);

                timePickerDialog.setTitle(R.string.timerSetMessage1);

                // The dialog itself handles OK, which delivers the picked time to timeSetListener;
                // Cancel goes to cancelTimerListener instead.
                timePickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), timePickerDialog);
                timePickerDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), cancelTimerListener);

                timePickerDialog.setCanceledOnTouchOutside(true);

                return timePickerDialog;
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_abstract, menu);
        // The remove-ads action bar item is hidden once ads are removed.
        if (isAdsRemoved()) {
            menu.findItem(R.id.addorremove).setVisible(false);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop the progress loop, cancel the countdown, then stop playback and
        // unbind while still bound, so no callback touches a released service. Finally the timer
        // choice is saved.
        super.onDestroy();
        progressHandler.removeCallbacks(updateTask);
        if (sleepTimer != null)
            sleepTimer.cancel();
        if (isServiceBound) {
            soundService.stopPlayback();
            unbindService(serviceConnection);
            isServiceBound = false;
        }

        preferences.edit()
                .putInt(TIMER_MINUTE_KEY, minutes)
                .putInt(TIMER_HOUR_KEY, hours)
                .apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.addorremove) {
            // Opens the purchase screen and consumes the click; other items fall through to the
            // superclass.
            adController.openPurchaseScreen();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause () {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the url of a page, e.g. "file:///android_asset/bible/pack115/t1.html"
     */
    protected String buildPageUrl(int packId, int positionId) {
        // Pack folders are numbered from 1 and shifted by PackOffset, and pages are numbered from
        // 1. For example pack 2, offset 0 and position 4 give pack3/t5.html. In "quran" mode the
        // pack is ignored and quran/t5.xhtml is used.
        int tempPack = packId + 1 + getResources().getInteger(R.integer.PackOffset);
        int tempPos = positionId + 1;
        String pageUrl = "file:///android_asset/bible/pack" + tempPack + "/t" + tempPos + ".html";
        if (getString(R.string.PresentedText).equalsIgnoreCase("quran"))
            pageUrl = "file:///android_asset/quran/t" + tempPos + ".xhtml";
        return pageUrl;
    }

    public void showContent(View v) {
        Intent displayIntent = new Intent(this, ContentActivity.class);
        // CLEAR_TOP returns to an existing ContentActivity in the task, closing the activities
        // above it, instead of stacking a new copy.
        displayIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(displayIntent);
    }

    /**
     * Reads the total length and the current position from the service, shows both as text and
     * sets the seek bar to the played percentage.
     */
    public void updateProgress() {
        if (isServiceBound) {
            // The total length depends on the item, the pack and the random and loop modes, so
            // these fields are passed on each tick.
            long totalDuration = soundService.getDuration(currentPosition, currentPack, randomMode, loopEnabled);
            long currentDuration = soundService.getCurrentPosition();

            // Displaying Total Duration time
            durationText.setText(TimeFormatter.formatTime(totalDuration));
            // Displaying time completed playing
            positionText.setText(TimeFormatter.formatTime(currentDuration));

            // Updating progress bar
            int progress = TimeFormatter.getProgressPercentage(currentDuration, totalDuration);

            playbackSeekBar.setProgress(progress);
        }

        // Reschedules itself every second, even while unbound, so the loop keeps running once
        // started, until onDestroy removes it. Every call adds another pending post, so remove
        // updateTask before calling again to keep a single loop.
        progressHandler.postDelayed(updateTask, 1000);
    }

    /**
     * Shows the loading spinner in place of the seek bar until the service reports the media as
     * prepared. Before the service connects, nothing changes.
     */
    protected void updatePlayerViews() {
        if (soundService != null) {
            if (!soundService.isPrepared()) {
                playbackSeekBar.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
            } else {
                playbackSeekBar.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
            }
        }
    }
    /**
     * SeekBar on change listener. called when user touches the SeekBar
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        // Dragging pauses the progress loop so the ticking does not move the thumb under the
        // finger; releasing seeks and restarts the loop.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        /**
         * When user starts moving the progress handler
         * */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // remove message Handler from updating progress bar
            progressHandler.removeCallbacks(updateTask);
        }

        /**
         * When user stops moving the progress handler
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The pending tick is removed first, so the updateProgress call below leaves only one
            // loop posted.
            progressHandler.removeCallbacks(updateTask);
            if (isServiceBound) {
                int totalDuration = soundService.getDuration(currentPosition, currentPack, randomMode, loopEnabled);
                // Local variable holding the seek target in milliseconds; it shadows the
                // currentPosition field, which keeps the item index. For example 50% of 200,000 ms
                // is 100,000 ms.
                int currentPosition = TimeFormatter.progressToMillis(seekBar.getProgress(), totalDuration);

                // forward or backward to certain seconds
                soundService.seekTo(currentPosition);
            }

            // update timer progress again
            updateProgress();
        }
    };

    /**
     * Shows a message with a single button whose handler opens the purchase screen.
     */
    public void showMessageDialog(Context ctx,String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.ThemeDialogCustom);
        builder.setTitle(R.string.dialog_message)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, this::onDialogConfirm).create().show();

    }
}
