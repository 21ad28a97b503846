// Stand-in for the ad controller: ads may show unless hidden; no exit ad; remove-ads purchase answers unpaid.
package core;

import android.app.Activity;
import android.widget.Toast;

import w4.PurchaseChecker;

public class AdController {
    private static final String REMOVE_ADS_PRODUCT_ID = "remove_ads";

    private Activity activity;

    public AdController(Activity activity) {
        this.activity = activity;
    }

    // Whether ads may show.
    public boolean canShowAds(boolean hideAds) {
        return !hideAds;
    }

    // Set-up: keeps the activity.
    public void init(Activity activity) {
        this.activity = activity;
    }

    // Whether an exit ad is ready: never in the stand-in.
    public boolean isExitAdReady() {
        return false;
    }

    // Asks the billing stand-in; its answer is always unpaid, so only a Toast is shown.
    public void purchaseRemoveAds() {
        if (!PurchaseChecker.isPurchased(REMOVE_ADS_PRODUCT_ID) && activity != null) {
            Toast.makeText(activity, "Purchases are not available in this build.", Toast.LENGTH_SHORT).show();
        }
    }
}
