/*
 * Robolectric tests of PlayerActivity's navigation drawer, options menu, banners, native-ad list
 * rows and page url building. Each test launches through open, which writes the premium flag and,
 * if given, a first-launch time to default preferences before the activity starts, so onCreate
 * sees them. select drives onNavigationItemSelected and returns the next intent the shadow
 * application recorded. The fake UnifiedNativeAd lets tests add ads to the player's list without
 * any network.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.navigation.NavigationView;
import com.kotlin.trivialdrive.PurchaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DrawerAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PlayerActivity player;

    @Before
    public void bind() {
        // Starts the sound service through TestSupport before each test; the returned instance is
        // not kept here.
        TestSupport.startService();
    }

    // Drawer items start the book, favorites, home and store pages
    @Test
    public void drawerItemsStartTheirScreens() {
        open(1, false, 0);
        assertEquals("market://details?id=com.garvevik.audiobook1&referrer=utm_source%3Daudiosounds",
                select(R.id.nav_book1).getDataString());
        assertEquals(FavoritesActivity.class.getName(), select(R.id.nav_favorite).getComponent().getClassName());
        Intent home = select(R.id.nav_home);
        assertEquals(ContentActivity.class.getName(), home.getComponent().getClassName());
        // The home intent has to carry the open pack, here 1, back as packNumber so the list can
        // open on that pack.
        assertEquals(1, home.getIntExtra("packNumber", -1));
        // ids and uris are parallel arrays: uris[i] is the expected data of the view intent that
        // ids[i] starts.
        int[] ids = {R.id.nav_rate, R.id.nav_more_apps, R.id.search, R.id.nav_alph_backgrounds, R.id.nav_admob_banner};
        String[] uris = {"market://details?id=" + app.getPackageName(), "market://dev?id=google",
                "market://search?q=audio%20bible", "https://www.example.org/backgrounds",
                "market://details?id=com.garvevik.audioquran"};
        for (int i = 0; i < ids.length; i++) {
            Intent view = select(ids[i]);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(uris[i], view.getDataString());
        }
    }

    // Drawer items shown by settings and premium; ad items labelled on the first day only
    @Test
    public void drawerVisibilityAndAdLabels() {
        // open with 0 writes no first-launch time, which this first-day case relies on to get the
        // [ad] labels.
        open(1, false, 0);
        for (int id : new int[]{R.id.nav_psalm_of_the_day, R.id.nav_verse_of_the_day, R.id.nav_home,
                R.id.nav_admob_banner, R.id.nav_inmobi_ad, R.id.nav_rate, R.id.nav_share}) {
            assertTrue(item(id).isVisible());
        }
        assertEquals("Audio Quran [ad]", item(R.id.nav_admob_banner).getTitle().toString());
        assertEquals("Audio Psalms [ad]", item(R.id.nav_inmobi_ad).getTitle().toString());
        // Premium plus a first launch two days back (2 × 86,400,000 ms) leaves the first day
        // behind, so share hides and the ad labels lose their suffix.
        open(1, true, System.currentTimeMillis() - 2 * 86_400_000L);
        assertFalse(item(R.id.nav_share).isVisible());
        assertEquals("Audio Quran", item(R.id.nav_admob_banner).getTitle().toString());
        assertEquals("Audio Psalms", item(R.id.nav_inmobi_ad).getTitle().toString());
    }

    // The options menu's remove-ads item opens the purchase screen; hidden with premium
    @Test
    public void optionsMenuOpensPurchaseScreen() {
        open(1, false, 0);
        assertTrue(optionsMenu().findItem(R.id.addorremove).isVisible());
        optionsMenu().performIdentifierAction(R.id.addorremove, 0);
        Intent buy = shadowOf(app).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), buy.getComponent().getClassName());
        // PROMO_TEXT is PurchaseActivity.EXTRA_PROMO_TEXT, the extra that the purchase screen
        // shows as its promo text.
        String[] lines = buy.getStringExtra("PROMO_TEXT").split("\n");
        assertEquals(5, lines.length);
        for (String line : lines) {
            assertTrue(line, line.startsWith(player.getString(R.string.PROMO_PREFIX)));
        }
        // Relaunching replaces player, so the menu read next comes from the new premium activity.
        open(1, true, 0);
        assertFalse(optionsMenu().findItem(R.id.addorremove).isVisible());
    }

    // With no AdMob fill the AppLovin banner shows; with premium both stay hidden
    @Test
    public void bannerFallsBackToAppLovin() {
        open(1, false, 0);
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.applovinBannerLayout).getVisibility());
        open(1, true, 0);
        // Premium leaves the AdMob view INVISIBLE but the AppLovin layout GONE, so each is checked
        // against its own value.
        assertEquals(View.INVISIBLE, banner().getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.applovinBannerLayout).getVisibility());
    }

    // Loaded native ads become list rows 3 and 13 among the Psalms
    @Test
    public void nativeAdsInterleaveListRows() {
        // Pack 18 gives 150 sound rows, enough to reach past both ad slots.
        open(18, false, 0);
        ListView list = player.findViewById(R.id.listView);
        assertEquals(150, list.getAdapter().getCount());
        player.nativeAds.add(new Ad("First"));
        player.nativeAds.add(new Ad("Second"));
        // After refreshAdapter the count grows by one per ad: 150 sounds plus 2 ads gives 152.
        player.refreshAdapter();
        ListAdapter rows = list.getAdapter();
        assertEquals(152, rows.getCount());
        // View type 1 marks an ad row and 0 a sound row; the first 30 rows cover both slots.
        for (int row = 0; row < 30; row++) {
            assertEquals("row " + row, row == 3 || row == 13 ? 1 : 0, rows.getItemViewType(row));
        }
        assertEquals("Second", text(rows.getView(13, null, list), R.id.tvTitle));
        // Row 4 comes after the ad at 3, so it holds data position 3, labelled 4; row 14 follows
        // both ads, 14 − 2 = 12, labelled 13; the last row, 151, is labelled 150.
        assertEquals(" 4", text(rows.getView(4, null, list), R.id.textViewRow));
        assertEquals(" 13", text(rows.getView(14, null, list), R.id.textViewRow));
        assertEquals(" 150", text(rows.getView(151, null, list), R.id.textViewRow));
    }

    // Rules: ad-row mapping both ways and row counts for 0, 1 and 2 ads; Bible page urls
    @Test
    public void adRowMappingAndPageUrls() {
        open(18, false, 0);
        // Pack and item are zero-based here and one-based in the path: pack 0, item 4 gives
        // pack1/t5.html.
        assertEquals("file:///android_asset/bible/pack1/t5.html", player.buildPageUrl(0, 4));
        ListAdapter rows = ((ListView) player.findViewById(R.id.listView)).getAdapter();
        // Ads are added without calling refreshAdapter, so the asserted counts require the adapter
        // to follow nativeAds directly.
        for (int ads = 0; ads <= 2; ads++) {
            if (ads > 0) {
                player.nativeAds.add(new Ad("Ad"));
            }
            assertEquals(150 + ads, rows.getCount());
            int data = 0;
            // Sound rows must map to data positions 0, 1, 2… in order and back again, so
            // toDataPosition and toDisplayPosition invert each other on them; each round ends with
            // 150.
            for (int row = 0; row < rows.getCount(); row++) {
                if (rows.getItemViewType(row) == 0) {
                    assertEquals(data, player.toDataPosition(row));
                    assertEquals(ads + " ads, data " + data, row, player.toDisplayPosition(data++));
                }
            }
            assertEquals(150, data);
        }
    }

    // Rules: a Quran build's pages are quran/t<n>.xhtml whatever the pack
    @Test
    @Config(qualifiers = "mcc999")
    public void quranPageUrl() {
        open(0, false, 0);
        // Under the mcc999 qualifier, pack 3, item 4 still gives t5 with no pack folder in the
        // path.
        assertEquals("file:///android_asset/quran/t5.xhtml", player.buildPageUrl(3, 4));
    }

    private void open(int pack, boolean premium, long firstLaunch) {
        // commit writes synchronously, so the values are already present when the activity's
        // onCreate reads them; a firstLaunch of 0 leaves the key unwritten.
        var prefs = PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("premiumForever", premium);
        if (firstLaunch > 0) {
            prefs.putLong(AbstractActivity.FIRST_LAUNCH_DATE_KEY, firstLaunch);
        }
        prefs.commit();
        Intent intent = new Intent(app, PlayerActivity.class).putExtra(AbstractActivity.PACK_SOUND_NUMBER_KEY, pack);
        player = TestSupport.launch(PlayerActivity.class, intent).get();
    }

    private MenuItem item(int id) {
        return ((NavigationView) player.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /**
     * Each call takes one recorded intent, so every expected intent needs its own select.
     */
    private Intent select(int id) {
        player.onNavigationItemSelected(item(id));
        return shadowOf(app).getNextStartedActivity();
    }

    private Menu optionsMenu() {
        player.invalidateOptionsMenu();
        // Gives the pending menu rebuild time to run, so the toolbar menu reflects the current
        // premium flag.
        TestSupport.idle(100);
        return ((Toolbar) player.findViewById(R.id.toolbar)).getMenu();
    }

    private AdView banner() {
        // The AdMob banner is expected as the first child of admobBannerLayout.
        return (AdView) ((ViewGroup) player.findViewById(R.id.admobBannerLayout)).getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A minimal native ad whose headline and d both return the title, which is what the list rows
     * display.
     */
    private static final class Ad extends UnifiedNativeAd {
        private final String title;

        Ad(String title) {
            this.title = title;
        }

        public NativeAd.Image getIcon() {
            return null;
        }

        public String getHeadline() {
            return title;
        }

        public String getBody() {
            return "";
        }

        public String getCallToAction() {
            return "";
        }

        public String d() {
            return title;
        }
    }
}
