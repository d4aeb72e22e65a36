/*
 * Tests the premium purchase flow and how it is stored in LocalBillingDb. The store's answer is
 * set through ProPackagesHelper.setPurchased. Results are read back from the entitlement DAO's
 * LiveData queries, so the helpers poll while asynchronous work completes. The database singleton
 * is closed and cleared around each test so that every test starts with an empty store.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;
import androidx.room.Room;

import com.google.android.material.navigation.NavigationView;
import com.helper.admob.aoa.ProPackagesHelper;
import com.kotlin.trivialdrive.PurchaseActivity;
import com.kotlin.trivialdrive.billingrepo.localdb.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() throws Exception {
        // Runs both before and after each test, clearing the purchase flag and closing the static
        // instance through reflection so the next getDatabase call builds a new database.
        ProPackagesHelper.setPurchased("premium_forever", false);
        Field field = LocalBillingDb.class.getDeclaredField("instance");
        field.setAccessible(true);
        LocalBillingDb db = (LocalBillingDb) field.get(null);
        if (db != null) db.close();
        field.set(null, null);
    }

    /**
     * Polls up to 50 times, each round sleeping 20 ms and calling TestSupport.idle(100), then
     * asserts the condition so that a timeout fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            TestSupport.idle(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Collects emissions with a temporary forever observer and returns the first one; a query with
     * no matching row yields null, which the tests use to check absence.
     */
    private static <T> T first(LiveData<T> data) throws InterruptedException {
        List<T> seen = new ArrayList<>();
        Observer<T> observer = seen::add;
        data.observeForever(observer);
        await(() -> !seen.isEmpty());
        data.removeObserver(observer);
        return seen.get(0);
    }

    // The purchase screen stores premium only once the store reports it paid.
    @Test
    public void purchaseStoresOnlyPaidEntitlement() throws Exception {
        PurchaseActivity screen = TestSupport.launch(PurchaseActivity.class,
                new Intent().putExtra("PROMO_TEXT", "promo")).get();
        assertEquals("promo", ((TextView) screen.findViewById(R.id.purchase_promo_text)).getText().toString());
        EntitlementDao dao = LocalBillingDb.Companion.getDatabase(app).getEntitlementDao();
        screen.findViewById(R.id.purchase_forever_button).performClick();
        TestSupport.idle(500);
        // While the store reports no purchase, the screen stays open, shows the not-completed
        // toast and stores nothing.
        assertEquals(app.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(first(dao.getForeverEntitlements()));
        // Once a purchase is reported, the same button finishes the screen and writes a premium
        // forever row.
        ProPackagesHelper.setPurchased("premium_forever", true);
        screen.findViewById(R.id.purchase_forever_button).performClick();
        await(screen::isFinishing);
        assertTrue(first(dao.getForeverEntitlements()).isPremium());
    }

    // A stored forever entitlement reaches the home screen's flag, and the player drops the upgrade item.
    @Test
    public void storedPremiumRemovesAdsInPlayer() throws Exception {
        // The insert runs on its own thread because Room rejects queries on the main thread unless
        // allowMainThreadQueries is set; join makes sure the row exists before the home screen
        // starts.
        Thread writer = new Thread(() -> LocalBillingDb.Companion.getDatabase(app).getEntitlementDao()
                .insert(new ForeverEntitlement(true)));
        writer.start();
        writer.join();
        TestSupport.launch(ContentActivity.class, new Intent(app, ContentActivity.class));
        // ContentActivity copies the stored entitlement into the premiumForever preference, which
        // the player then reads.
        await(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("premiumForever", false));
        TestSupport.startService();
        PlayerActivity player = TestSupport.launch(PlayerActivity.class, new Intent(app, PlayerActivity.class)).get();
        assertTrue(player.isAdsRemoved());
        assertFalse(((NavigationView) player.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_share).isVisible());
    }

    // Insert routes each entitlement to its table; the queries return premium rows only.
    @Test
    public void entitlementDaoKeepsPremiumRowsApart() throws Exception {
        // The in-memory database allows main-thread queries, so the DAO is used synchronously
        // here.
        LocalBillingDb db = Room.inMemoryDatabaseBuilder(app, LocalBillingDb.class).allowMainThreadQueries().build();
        EntitlementDao dao = db.getEntitlementDao();
        dao.insert(new ForeverEntitlement(true), new SubscriptionEntitlement(false), new PurchaseEntitlement(true));
        assertTrue(first(dao.getForeverEntitlements()).isPremium());
        assertTrue(first(dao.getPurchases()).isPremium());
        // The subscription row is stored, as the count of 1 shows, but it is not premium, so the
        // query returns nothing.
        assertNull(first(dao.getSubscriptions()));
        assertEquals(1, db.query("select * from subEntitlements", null).getCount());
        // A newly built PurchaseEntitlement(true) is enough to delete the stored row.
        dao.deletePurchase(new PurchaseEntitlement(true));
        assertNull(first(dao.getPurchases()));
        db.close();
    }
}
