package com.garvevik.audiosoundsprojects;

import a5.PremiumForever;
import a5.PremiumSubscription;

import android.util.Log;

import androidx.lifecycle.ViewModelProvider;

import b5.UsersViewModel;

public final class ContentActivity extends BasePremiumActivity {


    /**
     * A null emission keeps the previously held flag, and that flag is still saved, so the last
     * known state is written again rather than cleared.
     */
    private static void onUpdatePremiumForever(ContentActivity this$0, PremiumForever isPremiumForever) {
        if (isPremiumForever != null) {
            this$0.isPremiumForever = isPremiumForever.isActive();
        }
        Log.d(BasePremiumActivity.TAG, "savePremiumStatus  inside observe");
        this$0.savePremiumStatus("premiumForever", this$0.isPremiumForever);
    }

    /**
     * Same rule as the forever flag: a null emission keeps the current value and still saves it.
     */
    private static void setPremiumSubscription(ContentActivity this$0, PremiumSubscription isPremiumSubscription) {
        if (isPremiumSubscription != null) {
            this$0.isPremiumSubscription = isPremiumSubscription.isActive();
        }
        Log.d(BasePremiumActivity.TAG, "savePremiumStatus inside observe");
        this$0.savePremiumStatus("premiumSubscription", this$0.isPremiumSubscription);
    }

    /**
     * This method is used to set up the users view model by obtaining a ViewModelProvider instance using the new View Model Provider constructor method and then using the get method to retrieve the users view model.
     * The premium forever data and premium subscription data are also set using the observe method of the live data.
     * The premium status is then saved using the savePremiumStatus method.
     */
    @Override
    protected void setupPremiumStatus() {
        Log.d(BasePremiumActivity.TAG, "setupPremiumStatus");
        UsersViewModel usersViewModel = (UsersViewModel) new ViewModelProvider(this).get(UsersViewModel.class);
        // Both observers are bound to this activity's lifecycle. They deliver only while it is
        // active and stop when it is destroyed. Their stored keys "premiumForever" and
        // "premiumSubscription" are the ones read at application start.
        usersViewModel.getPremiumForever().observe(this, (status) -> onUpdatePremiumForever(this, (PremiumForever) status));
        usersViewModel.getPremiumSubscription().observe(this, (status) -> setPremiumSubscription(this, (PremiumSubscription) status));
    }
}
