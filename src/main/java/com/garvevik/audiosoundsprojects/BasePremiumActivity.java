package com.garvevik.audiosoundsprojects;

/**
 * The contents screen with the user's premium status: the status is set up with the screen's
 * views, and its flags are saved through savePremiumStatus.
 */
public abstract class BasePremiumActivity extends BaseActivity {
    public static String TAG = "ZDNPLX_PREMIUM";
    protected boolean isPremiumForever = false;
    protected boolean isPremiumSubscription = false;

    protected abstract void setupPremiumStatus();

    @Override
    protected void initViews() {
        // A null status keeps the flag held so far: the saved one.
        isPremiumForever = preferences.getBoolean("premiumForever", false);
        isPremiumSubscription = preferences.getBoolean("premiumSubscription", false);
        setupPremiumStatus();
    }
}
