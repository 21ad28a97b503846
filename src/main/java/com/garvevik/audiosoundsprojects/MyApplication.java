package com.garvevik.audiosoundsprojects;

import android.app.Application;
import android.content.SharedPreferences;


import com.google.android.gms.ads.MobileAds;
import com.helper.admob.aoa.AppOpenManager;

import com.google.android.gms.ads.initialization.InitializationStatus;
import android.preference.PreferenceManager;
import w4.PurchaseChecker;

/**
 * This is the MyApplication class which extends Application in Android.
 * It is used to initialize the MobileAds SDK,
 * and to check if the user has bought or opted for premium forever or premium subscription.
 * If the user hasn't bought or opted for either of them, then the AppOpenManager is created.
 */
public class MyApplication extends Application {

    private static AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialization starts without waiting for the result, and the callback does nothing.
        MobileAds.initialize(this, status -> onAdsInitialized(status));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean premiumForever = preferences.getBoolean("premiumForever", false);
        boolean premiumSubscription = preferences.getBoolean("premiumSubscription", false);
        // Ads stay hidden if either saved premium flag is true or the premium-forever product is
        // recorded as purchased. Only when none of these holds is the app-open manager created.
        boolean purchaseBefore = PurchaseChecker.isPurchased(getString(R.string.il_premium_forever_product_id));
        boolean shouldHideAds = premiumForever || premiumSubscription || purchaseBefore;
        if (!shouldHideAds) {
            // The static field keeps the manager reachable for as long as the process lives.
            appOpenManager = new AppOpenManager(this);
        }
    }

    private static void onAdsInitialized(InitializationStatus initializationStatus) {
        // Nothing to do once the ads SDK has been initialized.
    }
}
