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

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;

import g2.f_2;
import g2.g_2;
import g2.h_2;
import g2.k_2;
import g2.l_2;
import g2.s_2;

import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public abstract class BaseAdActivity extends androidx.appcompat.app.AppCompatActivity {

    protected static String LOG_TAG = "ZDNPLX_ADS";
    public static String adProvider = "google";
    protected boolean mobileAdsEnabled = false;
    protected r2.a_2 interstitialAd;

    List<NativeAd> nativeAds = new ArrayList<>();
    private h_2 bannerAdView;
    private f_2 adRequest;
    private g2.e_2 adLoader;
    protected Handler handler = new Handler();
    protected AdController adController;
    protected boolean adsAllowed = false;
    protected SharedPreferences preferences;
    protected ListView listView;
    protected BaseAdapter adapter;

    g2.c_2 bannerListener = new g2.c_2() {
        @Override
        public void g() {
            Log.d(LOG_TAG, "AdMob banner onAdLoaded");
            // The hide state may have changed since the request was made, so it is checked again
            // when the ad arrives.
            BaseAdActivity.this.bannerAdView.setVisibility(BaseAdActivity.this.shouldHideAds() ? View.GONE : View.VISIBLE);
        }

        @Override
        public void e(l_2 loadAdErrorCode) {
            Log.d(LOG_TAG, "AdMob banner onAdFailedToLoad, errorCode = " + loadAdErrorCode);
        }
    };

    private g_2 getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts to density-independent width, e.g. 1080 px / 3.0 = 360. The cast truncates any
        // fraction.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return g_2.a(this, adWidth);
    }

    private void initAds() {
        // The configuration must be set before any load starts, and the controller is set up last.
        initMobileAds();
        loadAds();
        initAdController();
    }

    private void setupBannerAd() {
        // Create a banner ad. The ad size and ad unit ID must be set before calling loadAd.
        bannerAdView = new h_2(this);
        bannerAdView.setAdUnitId(getString(R.string.admobbannerid));
        // Get a reference to the ad container.
        RelativeLayout adContainer = findViewById(R.id.main_ad_banner_view_container);
        // Add the ad view to your activity layout.
        adContainer.addView(bannerAdView);
        // Set an AdListener on the AdView to respond to lifecycle events.
        bannerAdView.setVisibility(shouldHideAds() ? View.INVISIBLE : View.VISIBLE);
        bannerAdView.setAdListener(bannerListener);
        g_2 adSize = getAdSize();
        bannerAdView.setAdSize(adSize);
        // Start loading the ad.
        bannerAdView.b(adRequest);
    }

    private void loadNativeAd() {
        g2.e_2.a_2 adBuilder = new g2.e_2.a_2(this, getString(R.string.admobnativeid2));
        adLoader = adBuilder.c(new com.google.android.gms.ads.nativead.b_2.c_2() {
            @Override
            public void a(com.google.android.gms.ads.nativead.b_2 nativeAd) {
                Log.d(LOG_TAG, "onNativeAdLoaded Admob NATIVE ad " + nativeAd.c());
                nativeAds.add(nativeAd);
                refreshAdViews();

            }
        }).e(new g2.c_2() {
            @Override
            public void e(l_2 adError) {
                // Handle the failure by logging, altering the UI, and so on.
                Log.d(LOG_TAG, "onAdFailedToLoad Admob NATIVE ad errorCode = " + adError.c());
                // The list is redrawn on failure too, so rows waiting on a native ad get rendered
                // without one.
                refreshAdViews();

            }
        }).g(new v2.b_2.a_2()
                .c(3)
                .a()).a();
        adLoader.b(adRequest, getResources().getInteger(R.integer.ad_display_count_native));
    }

    public void showInterstitialAd(int checkNumber) {
        Random r = new Random();
        int nr = r.nextInt(1000);
        Log.d("ZDNPLX_ADS", "Random number = " + nr);


        // A non-zero check number lets the ad through only about one time in four.
        if (checkNumber != 0 && nr % 4 != 0) {
            onAdFinished();
            return;
        }
        if (!shouldHideAds()) {
            if (this.interstitialAd != null) {
                interstitialAd.e(BaseAdActivity.this);
            } else {
                onAdFinished();
            }
        } else {
            onAdFinished();
        }
    }

    abstract void onAdFinished();

    protected void initMobileAds() {
        Log.d(LOG_TAG, "inside initializeAdLibs");
        // mobileAdsEnabled defaults to false. It must be set before initAds runs for this
        // configuration to apply.
        if (mobileAdsEnabled) {
            Log.d(LOG_TAG, "START initializeAdLibs");
            List<String> testDeviceIds = Arrays.asList(getString(R.string.device_id), getString(R.string.device_id_2));
            s_2 configuration =
                    new s_2.a_2().b(testDeviceIds).a();
            MobileAds.b(configuration);

        }
    }

    protected boolean canShowAds() {
        return adController.a(shouldHideAds());
    }

    protected void refreshAdViews() {
        Log.d(LOG_TAG, "invalidateViews 1");
        // adapter and listView must be non-null by the first onResume, because onResume reaches
        // this method before the delayed init has run.
        adapter.notifyDataSetChanged();
        listView.invalidateViews();
    }

    protected void adjustBannerHeight() {
        final RelativeLayout container = findViewById(R.id.main_ad_banner_view_container);
        final ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.height = g_2.o.c(this);
        container.requestLayout();
        Log.d(LOG_TAG, "SMART_BANNER height = " + g_2.o.c(this));
    }

    protected void loadAds() {
        // Built before the hide check. When ads are hidden nothing is loaded, and bannerAdView
        // stays null, which is why later code checks it for null.
        adRequest = new f_2.a_2()
                .c();
        if (!shouldHideAds()) {
            setupBannerAd();
            loadInterstitialAd();
            loadNativeAd();
        }
    }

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
        initLayout();
        adsAllowed = AdsAvailabilityChecker.isAvailable(new WeakReference<>(this));
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        adController = new AdController(this);
        // Sets the container height before any banner loads, so the layout does not jump when the
        // ad appears.
        adjustBannerHeight();
        // Kept in a field so onDestroy can cancel it. Otherwise initAds could run up to 1000 ms
        // later on a destroyed activity.
        initRunnable = () -> initAds();
        handler.postDelayed(initRunnable, 1000);
    }

    protected boolean isAdReady() {
        return adController.d();
    }

    private Runnable initRunnable;

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(initRunnable);
        if (bannerAdView != null) {
            bannerAdView.a();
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
        updateAdVisibility();
    }

    public void loadInterstitialAd() {
        r2.a_2.b(this, getResources().getString(R.string.admobinterstitialid), adRequest,
                new r2.b_2() {
                    @Override
                    public void a(l_2 loadError) {
                        Log.d(LOG_TAG, loadError.c());
                        // A null interstitial makes showInterstitialAd skip straight to
                        // onAdFinished.
                        interstitialAd = null;
                    }

                    public void onInterstitialLoaded(r2.a_2 ad) {
                        interstitialAd = ad;
                        Log.d(LOG_TAG, "AdMob interstitial onAdLoaded");
                        interstitialAd.c(new k_2() {
                            @Override
                            public void b() {
                                // Called when fullscreen content is dismissed.
                                Log.d(LOG_TAG, "AdMob interstitial was dismissed.");
                                interstitialAd = null;
                                // The loaded interstitial is used once, so a new one is requested
                                // on dismissal, but only while ads may be shown. onAdFinished
                                // comes after the reload starts.
                                if (!shouldHideAds()) {
                                    loadInterstitialAd();
                                }
                                onAdFinished();
                            }

                            @Override
                            public void e() {
                                // Cleared as soon as it shows, so a second showInterstitialAd call
                                // before dismissal takes the onAdFinished path instead.
                                interstitialAd = null;
                                Log.d(LOG_TAG, "The ad was shown.");
                            }

                            @Override
                            public void c(g2.a_2 adError) {
                                Log.d(LOG_TAG, "AdMob interstitial failed to show.");
                                interstitialAd = null;
                                onAdFinished();
                            }
                        });

                    }

                    @Override
                    public void b(Object ad) {
                        onInterstitialLoaded((r2.a_2) ad);
                    }
                });
    }

    public abstract boolean shouldHideAds();

    public abstract void initLayout();

    protected void initAdController() {
        adController.c(this);
    }


}
