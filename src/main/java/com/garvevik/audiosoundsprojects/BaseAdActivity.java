/*
 * Base activity that shows AdMob banner, interstitial and native ads, with AppLovin as fallback,
 * plus a PromoManager promo ad, for subclasses that supply isAdsRemoved, a list view and its
 * adapter. onCreate sets up preferences and the PromoManager, then posts initAllAds to run one
 * second later, which starts the SDKs and builds each ad object. Load results arrive through
 * listener fields: AdMob banner and interstitial load errors switch to the AppLovin banner or
 * interstitial, and each loaded native ad is appended to nativeAds and redraws the list. The loads
 * started in setupAdmobAds are skipped when isAdsRemoved returns true, and onResume hides the
 * banners in that case.
 */
package com.garvevik.audiosoundsprojects;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.garvevik.audiosoundsprojects.utils.ActivityHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

abstract public class BaseAdActivity extends AppCompatActivity {
    
    protected static String LOG_TAG = "ZDNPLX_ADS";

    public static String AD_NETWORK = "google";

    /**
     * Created in setupAdmobAds and null until the delayed init runs, which is why
     * updateAdVisibility and onDestroy check it before use.
     */
    private AdView admobBanner;
    private LinearLayout applovinBannerContainer;
    private AppLovinAdView applovinBanner;
    private AppLovinInterstitialAdDialog applovinInterstitial;
    /**
     * Last ad delivered by applovinInterstitialLoadListener; showInterstitial renders it through
     * the AppLovin dialog.
     */
    private AppLovinAd applovinInterstitialAd;

    private AdLoader nativeAdLoader;
       
    
    protected SharedPreferences preferences;
    protected ListView listView;
    protected BaseAdapter adapter;
    protected PromoManager adController;
    protected InterstitialAd mInterstitialAd;

    /**
     * Kept so onDestroy can cancel the delayed initAllAds if the activity is destroyed within the
     * first second.
     */
    private Runnable initRunnable;

    /**
     * Static, so one flag is shared by every instance of every subclass for the life of the
     * process; initializeAdLibs skips SDK configuration while it is false.
     */
    protected static boolean adLibsReady = false;
    protected Handler handler = new Handler();

    /**
     * Built once in setupAdmobAds and reused for the banner, the interstitial and its reloads, and
     * the native loader.
     */
    private AdRequest adRequest;


    /**
     * Each native ad delivered by the loader is appended here; nothing in this class removes
     * entries, so the list only grows while the activity lives.
     */
    List<UnifiedNativeAd> nativeAds = new ArrayList<>();
   

    abstract public boolean isAdsRemoved();


    /**
     * Delegates to PromoManager, passing the current ads-removed state.
     */
    protected boolean isAdAllowed() {
        return adController.isAdAvailable(isAdsRemoved());
    }

    
    /**
     * Type 0 always tries to show; any other type tries only when the random number in 0..999 is
     * divisible by 4, which holds for 250 of the 1000 values. For example n = 412 shows (412 % 4
     * == 0) while n = 413 does not. The AdMob interstitial is tried first, and the AppLovin dialog
     * is used only when that check fails and the dialog reports an ad ready.
     */
    public void showInterstitial(int type) {
        
        Random rand = new Random();

        int  n = rand.nextInt(1000);
        Log.d(LOG_TAG, "Random number = "+n);

        if(type == 0 || n % 4 == 0)
        if(!isAdsRemoved()) {

            if(mInterstitialAd!=null && mInterstitialAd.b()) {
                mInterstitialAd.i();
        }
            else
        if(applovinInterstitial !=null && applovinInterstitial.isAdReadyToDisplay()) {
            // Renders the ad stored by applovinInterstitialLoadListener, which is requested only
            // after an AdMob interstitial load error.
            applovinInterstitial.showAndRender(applovinInterstitialAd);
            Log.d(LOG_TAG, "AppLoving Interstitial show");
        }
    }
}

    /**
     * Registers the two test device IDs from string resources with MobileAds, initializes the
     * AppLovin SDK for this context and unmutes its ads.
     */
    protected void initializeAdLibs() {

        Log.d(LOG_TAG, "inside initializeAdLibs");
        
        // Runs only once MyApplication's MobileAds.initialize callback has set adLibsReady.
        if(adLibsReady) {
            
            Log.d(LOG_TAG, "START initializeAdLibs");
        
            List<String> testDeviceIds = Arrays.asList(getString(R.string.testDeviceId1),getString(R.string.testDeviceId2));
            RequestConfiguration.Builder configurationBuilder =
                    new RequestConfiguration.Builder().b(testDeviceIds);
            MobileAds.b(configurationBuilder.a());

            AppLovinSdk.initializeSdk(this);
            
            AppLovinSdk.getInstance( this ).getSettings().setMuted( false );

            
        }
    }

    /**
     * Called from the native ad callbacks and from onResume; adapter and listView must already be
     * assigned by the subclass, since both are dereferenced without checks.
     */
    protected void refreshAdapter() {
        Log.d(LOG_TAG, "invalidateViews 1");
        adapter.notifyDataSetChanged();
        listView.invalidateViews();
    }

    /**
     * onCreate calls this before adjustSmartBannerHeight, which looks up admobBannerLayout, so
     * whatever layout is set here must contain that view.
     */
    public void setEmptyContentView() {
        setContentView(0);
    }

    /**
     * Sets the AdMob container's height from AdSize.m for this activity, so the space is sized
     * before any banner is added to it.
     */
    protected void adjustSmartBannerHeight() {
        RelativeLayout ads = findViewById(R.id.admobBannerLayout);
        ViewGroup.LayoutParams layoutParams = ads.getLayoutParams();
        layoutParams.height = AdSize.m.c(this);
        ads.requestLayout();
        Log.d(LOG_TAG, "SMART_BANNER height = " + AdSize.m.c(this));
    }


    /**
     * On a load error the AppLovin banner takes over and becomes visible unless ads are removed;
     * the other callback hides the AppLovin container again, so only one banner shows.
     */
    AdListener bannerAdListener = new AdListener() {
        @Override
        public void I(LoadAdError error) {
            Log.d(LOG_TAG, "AdMob banner onAdFailedToLoad, errorCode = "+error);

            applovinBanner.loadNextAd();
            applovinBannerContainer.setVisibility(isAdsRemoved() ? View.GONE : View.VISIBLE);
        }
        @Override
        public void V() {
            Log.d(LOG_TAG, "AdMob banner onAdLoaded");
            applovinBannerContainer.setVisibility(View.GONE);
        }


    };

    /**
     * After one callback the interstitial is requested again with the shared adRequest; on a load
     * error an AppLovin interstitial is requested instead, both only while ads are not removed.
     */
    AdListener interstitialAdListener = new AdListener(){
            @Override
            public void E() {
                Log.d(LOG_TAG, "AdMob interstitial onAdClosed");
                if(!isAdsRemoved())
                    mInterstitialAd.c(adRequest);
            }
            @Override
            public void I(LoadAdError error) {
                Log.d(LOG_TAG, "AdMob interstitial onAdFailedToLoad, errorCode = "+error);
                if(!isAdsRemoved()) {
                    AppLovinSdk.getInstance(BaseAdActivity.this).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, applovinInterstitialLoadListener);
                }

            }
            @Override
            public void V() {
                Log.d(LOG_TAG, "AdMob interstitial onAdLoaded");

            }

    };

     /**
      * Only logs; code 204 gets its own no-fill message and any other code is logged with its
      * value.
      */
     AppLovinAdLoadListener applovinBannerLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            Log.d(LOG_TAG, "Applovin banner load");
        }
        @Override
        public void failedToReceiveAd(int errorCode) {
            if(errorCode == 204)
                Log.d(LOG_TAG, "Applovin banner no-fill: No ads are currently available for this device/country");
            else
                Log.d(LOG_TAG, "Applovin banner error load code = "+errorCode);
        }
    };

    /**
     * Stores each received ad for showInterstitial; a failure keeps the previously stored ad,
     * which may still be null.
     */
    AppLovinAdLoadListener applovinInterstitialLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            Log.d(LOG_TAG, "Applovin Interstitial adReceived");
            applovinInterstitialAd = appLovinAd;
        }
        @Override
        public void failedToReceiveAd(int errorCode) {
            Log.d(LOG_TAG, "Applovin Interstitial error load code = "+errorCode);
        }
    };

    /**
     * Attached to the AppLovin interstitial dialog in setupAppLovinAds; both callbacks only log.
     */
    public AppLovinAdVideoPlaybackListener applovinVideoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd appLovinAd) {
            Log.d(LOG_TAG, "Applovin Interstitial video play start");
        }
        @Override
        public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
            Log.d(LOG_TAG, "Applovin Interstitial video play end");
        }
    };

    /**
     * Applies the width-based size, then passes the shared adRequest to the banner; called only
     * when ads are not removed.
     */
    private void loadAdaptiveBanner() {
        AdSize adSize = computeAdSize();
        admobBanner.setAdSize(adSize);
        admobBanner.b(adRequest);
    }

    /**
     * Converts the display width from pixels to density-independent units: 1080 px at density
     * 2.625 gives 411.43, truncated to 411 by the int cast, and that width is passed with this
     * activity to AdSize.a.
     */
    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float widthPixels = metrics.widthPixels;
        float density = metrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.a(this, adWidth);
    }

    protected void setupAdmobAds() {

        adRequest = new AdRequest.Builder().d();
        RelativeLayout ll = findViewById(R.id.admobBannerLayout);


        admobBanner = new AdView(this);

        admobBanner.setAdUnitId(getString(R.string.bannerAdUnitId));

        ll.addView(admobBanner);

        // INVISIBLE keeps the banner's space in the layout when ads are removed, whereas the
        // AppLovin container uses GONE.
        admobBanner.setVisibility(isAdsRemoved() ? View.INVISIBLE : View.VISIBLE);
       
        admobBanner.setAdListener(bannerAdListener);
        if(!isAdsRemoved())
         loadAdaptiveBanner();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.f(getString(R.string.interstitialAdUnitId));
        mInterstitialAd.d(interstitialAdListener);
        if(!isAdsRemoved())
        mInterstitialAd.c(adRequest);


        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.nativeAdUnitId));
       
        // Each loaded native ad is appended to nativeAds and the list is redrawn, so the adapter
        // sees ads as they arrive.
        builder.e(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void s(UnifiedNativeAd ad) {
                Log.d(LOG_TAG, "onAdonUnifiedNativeAdLoaded Admob NATIVE ad "+ad.d());
                nativeAds.add(ad);
                refreshAdapter();
            }
        });


        // A failed native load still refreshes the adapter so the list redraws with whatever ads
        // it already has.
        builder.f(new AdListener() {
            @Override
            public void I(LoadAdError errorCode) {
                Log.d(LOG_TAG, "onAdFailedToLoad Admob NATIVE ad errorCode = "+errorCode);
                refreshAdapter();
            }
        });
        builder.g(new NativeAdOptions.Builder().b(3).a());

        nativeAdLoader = builder.a();
        

        // The count comes from the nativeAdsCount integer resource; when ads are removed no native
        // ads are requested and nativeAds stays empty.
        if(!isAdsRemoved())
            nativeAdLoader.b(adRequest, getResources().getInteger(R.integer.nativeAdsCount));


    }

    /**
     * Builds the fallback banner and the interstitial dialog without loading either; the banner
     * loads from bannerAdListener and the interstitial ad from interstitialAdListener.
     */
    protected void setupAppLovinAds() {

        applovinBanner = new AppLovinAdView(AppLovinAdSize.BANNER, this);
        applovinBanner.setAdLoadListener(applovinBannerLoadListener);

        
        applovinBannerContainer = findViewById(R.id.applovinBannerLayout);
        // The banner fills its container and is centred in it.
        applovinBannerContainer.addView(applovinBanner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        applovinInterstitial = AppLovinInterstitialAd.create( AppLovinSdk.getInstance(this), this );
        applovinInterstitial.setAdVideoPlaybackListener(applovinVideoPlaybackListener);


    }





    

    /**
     * Both promo methods delegate to the PromoManager created in onCreate.
     */
    protected void preparePromoAd() {
        adController.prepareAd(this);
    }

    protected boolean showPromoAd() {
        
        return adController.showAd();
    }

    /**
     * Only hides banners when ads are removed and never makes them visible again; the null checks
     * cover a resume before the delayed setup has run.
     */
    protected void updateAdVisibility() {
        if(isAdsRemoved()) {
            if(admobBanner!=null) admobBanner.setVisibility(View.INVISIBLE);
            if(applovinBannerContainer!=null) applovinBannerContainer.setVisibility(View.GONE);
        }

        refreshAdapter();
    }

    /**
     * Order matters: the SDKs start first, the AdMob setup attaches listeners that use the
     * AppLovin fields set by the next step, and the promo ad is prepared last.
     */
    private void initAllAds() {
        initializeAdLibs();
        setupAdmobAds();
        setupAppLovinAds();
        preparePromoAd();
    }
   

    /**
     * Ad setup runs 1000 ms after onCreate on this thread's handler; if adLibsReady is still false
     * then, initializeAdLibs skips SDK configuration but the remaining setup steps still run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setEmptyContentView();

        // Registers this activity through a weak reference, so the holder does not keep it
        // reachable after destruction.
        ActivityHolder.setActivity(new WeakReference<>(this));

        preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);

        adController = new PromoManager(this);
       
        adjustSmartBannerHeight();

        
        initRunnable = () -> initAllAds();
        handler.postDelayed(initRunnable, 1000);

       

    }

    @Override
    protected void onDestroy() {
        // Cancels the pending init so it cannot build ads for a destroyed activity.
        handler.removeCallbacks(initRunnable); 
        if (admobBanner != null)
        admobBanner.a();
        super.onDestroy();
       
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
       // Runs on every resume, so a change in isAdsRemoved is applied whenever the activity
       // returns to the foreground.
       updateAdVisibility();
    }

}
