/*
 * Shows AdMob banner, interstitial and native ads inside an activity whose layout, ad-hiding rule
 * and after-ad action are supplied by subclasses. onCreate builds the layout and an AdController,
 * then posts a one-second delayed initialisation that configures MobileAds, builds one shared
 * AdRequest and, unless ads are hidden, loads the banner, an interstitial and native ads. Loaded
 * native ads are kept in a list and trigger a list refresh, while the interstitial reference is
 * set on load and cleared when it is shown or fails. Every path through showInterstitialAd ends in
 * onAdFinished, either at once or from the full-screen callbacks.
 */
package com.garvevik.audiosoundsprojects;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import checks.AdsAvailabilityChecker;

import core.AdController;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public abstract class BaseAdActivity extends androidx.appcompat.app.AppCompatActivity {

    protected static String LOG_TAG = "ZDNPLX_ADS";
    public static String adProvider = "google";
    /**
     * Defaults to false, so initMobileAds does nothing unless a subclass sets this before the
     * delayed initialisation runs.
     */
    protected boolean mobileAdsEnabled = false;
    /**
     * Holds an interstitial only between a successful load and its display; null means nothing is
     * ready to show.
     */
    protected InterstitialAd interstitialAd;

    /**
     * Grows by one entry per loaded native ad and is never trimmed here; every entry is destroyed
     * in onDestroy.
     */
    List<NativeAd> nativeAds = new ArrayList<>();
    private AdView bannerAdView;
    private AdRequest adRequest;
    private AdLoader adLoader;
    protected Handler handler = new Handler();
    protected AdController adController;
    protected boolean adsAllowed = false;
    protected SharedPreferences preferences;
    protected ListView listView;
    protected BaseAdapter adapter;

    AdListener bannerListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            Log.d(LOG_TAG, "AdMob banner onAdLoaded");
            // GONE removes the banner's space from layout, unlike the INVISIBLE used in
            // setupBannerAd and updateAdVisibility, which keep it reserved.
            BaseAdActivity.this.bannerAdView.setVisibility(BaseAdActivity.this.shouldHideAds() ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            Log.d(LOG_TAG, "AdMob banner onAdFailedToLoad, errorCode = " + loadAdError);
        }
    };

    /**
     * Converts the screen width to density-independent units, e.g. 1080 px at density 2.75 gives
     * 392 after truncation, which the adaptive banner API expects.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Order matters: test-device settings go in before loadAds builds and uses the AdRequest.
     */
    private void initAds() {
        initMobileAds();
        loadAds();
        initAdController();
    }

    /**
     * Needs adRequest already built and the banner container present in the layout that initLayout
     * set.
     */
    private void setupBannerAd() {
        // Create a banner ad. The ad size and ad unit ID must be set before calling loadAd.
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(getString(R.string.admobbannerid));
        // Get a reference to the ad container.
        RelativeLayout adContainer = findViewById(R.id.main_ad_banner_view_container);
        // Add the ad view to your activity layout.
        adContainer.addView(bannerAdView);
        // Set an AdListener on the AdView to respond to lifecycle events.
        bannerAdView.setVisibility(shouldHideAds() ? View.INVISIBLE : View.VISIBLE);
        bannerAdView.setAdListener(bannerListener);
        AdSize adSize = getAdSize();
        bannerAdView.setAdSize(adSize);
        // Start loading the ad.
        bannerAdView.loadAd(adRequest);
    }

    private void loadNativeAd() {
        // Each successful load appends to nativeAds and refreshes the list; a failure refreshes
        // too, so the list is redrawn either way.
        AdLoader.Builder adBuilder = new AdLoader.Builder(this, getString(R.string.admobnativeid2));
        adLoader = adBuilder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                Log.d(LOG_TAG, "onNativeAdLoaded Admob NATIVE ad " + nativeAd.getHeadline());
                nativeAds.add(nativeAd);
                refreshAdViews();

            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Handle the failure by logging, altering the UI, and so on.
                Log.d(LOG_TAG, "onAdFailedToLoad Admob NATIVE ad errorCode = " + adError.getMessage());
                refreshAdViews();

            }
        }).withNativeAdOptions(new NativeAdOptions.Builder()
                .setAdChoicesPlacement(3)
                .build()).build();
        // Requests as many native ads as the resource integer gives, all sharing the one
        // AdRequest.
        adLoader.loadAds(adRequest, getResources().getInteger(R.integer.ad_display_count_native));
    }

    public void showInterstitialAd(int checkNumber) {
        Random r = new Random();
        // nr lies in 0..999, so 250 of the 1000 values pass the check below: nr = 12 passes, nr =
        // 13 skips the ad.
        int nr = r.nextInt(1000);
        Log.d(LOG_TAG, "Random number = " + nr);


        // A non-zero check number lets the ad through only about one time in four.
        if (checkNumber != 0 && nr % 4 != 0) {
            onAdFinished();
            return;
        }
        // When ads are hidden or no interstitial has loaded, the caller still gets onAdFinished so
        // its flow continues.
        if (!shouldHideAds()) {
            if (this.interstitialAd != null) {
                interstitialAd.show(BaseAdActivity.this);
            } else {
                onAdFinished();
            }
        } else {
            onAdFinished();
        }
    }

    /**
     * Called exactly once per showInterstitialAd call, directly or after the interstitial is
     * dismissed or fails to show.
     */
    abstract void onAdFinished();

    protected void initMobileAds() {
        Log.d(LOG_TAG, "inside initializeAdLibs");
        if (mobileAdsEnabled) {
            Log.d(LOG_TAG, "START initializeAdLibs");
            // Both resource IDs are registered as test devices before any request is sent.
            List<String> testDeviceIds = Arrays.asList(getString(R.string.device_id), getString(R.string.device_id_2));
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);

        }
    }

    protected boolean canShowAds() {
        return adController.canShowAds(shouldHideAds());
    }

    /**
     * Assumes initLayout has assigned adapter and listView; onResume and the native-ad callbacks
     * both reach this.
     */
    protected void refreshAdViews() {
        Log.d(LOG_TAG, "invalidateViews 1");
        adapter.notifyDataSetChanged();
        listView.invalidateViews();
    }

    /**
     * Reserves the banner container's height up front so content does not jump when the adaptive
     * banner arrives.
     */
    protected void adjustBannerHeight() {
        final RelativeLayout container = findViewById(R.id.main_ad_banner_view_container);
        final ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.height = AdSize.SMART_BANNER.getHeightInPixels(this);
        container.requestLayout();
        Log.d(LOG_TAG, "SMART_BANNER height = " + AdSize.SMART_BANNER.getHeightInPixels(this));
    }

    protected void loadAds() {
        // One request object is reused for the banner, interstitial and native loads.
        adRequest = new AdRequest.Builder()
                .build();
        if (!shouldHideAds()) {
            setupBannerAd();
            loadInterstitialAd();
            loadNativeAd();
        }
    }

    /**
     * Only hides the banner; it does not make it visible again once ads are allowed.
     */
    protected void updateAdVisibility() {
        if (shouldHideAds()) {
            if (bannerAdView != null) {
                bannerAdView.setVisibility(View.INVISIBLE);
            }
        }
        refreshAdViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initLayout runs first so the banner container, list and adapter exist before anything
        // below touches them.
        initLayout();
        adsAllowed = AdsAvailabilityChecker.isAvailable(new WeakReference<>(this));
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        adController = new AdController(this);
        adjustBannerHeight();
        initRunnable = () -> initAds();
        // Ad initialisation is deferred by one second; the runnable is kept so onDestroy can
        // cancel it.
        handler.postDelayed(initRunnable, 1000);
    }

    protected boolean isAdReady() {
        return adController.isExitAdReady();
    }

    private Runnable initRunnable;

    @Override
    protected void onDestroy() {
        // Cancels the pending initialisation so ads are not created for an activity that is
        // already gone.
        handler.removeCallbacks(initRunnable);
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        for (NativeAd nativeAd : nativeAds) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so a change in shouldHideAds takes effect
        // without recreating the activity.
        updateAdVisibility();
    }

    /**
     * Also called again after each dismissed interstitial, keeping at most one loaded ad in
     * interstitialAd.
     */
    public void loadInterstitialAd() {
        InterstitialAd.load(this, getResources().getString(R.string.admobinterstitialid), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadError) {
                        Log.d(LOG_TAG, loadError.getMessage());
                        // Clearing the field makes showInterstitialAd fall through to onAdFinished
                        // instead of showing.
                        interstitialAd = null;
                    }

                    // Not a library callback; onAdLoaded forwards here to store the ad and attach
                    // the full-screen callbacks.
                    public void onInterstitialLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.d(LOG_TAG, "AdMob interstitial onAdLoaded");
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d(LOG_TAG, "AdMob interstitial was dismissed.");
                                interstitialAd = null;
                                if (!shouldHideAds()) {
                                    // Preloads the next interstitial only while ads are still
                                    // allowed, then releases the caller.
                                    loadInterstitialAd();
                                }
                                onAdFinished();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing on show prevents the same interstitial being shown a
                                // second time.
                                interstitialAd = null;
                                Log.d(LOG_TAG, "The ad was shown.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d(LOG_TAG, "AdMob interstitial failed to show.");
                                // No reload here, so a later showInterstitialAd finishes
                                // immediately until something else loads a new ad.
                                interstitialAd = null;
                                onAdFinished();
                            }
                        });

                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        onInterstitialLoaded(ad);
                    }
                });
    }

    /**
     * Checked on every load, show and visibility step; true suppresses all three ad kinds.
     */
    public abstract boolean shouldHideAds();

    public abstract void initLayout();

    /**
     * Runs last in initAds, after the ad loads have been started.
     */
    protected void initAdController() {
        adController.init(this);
    }


}
