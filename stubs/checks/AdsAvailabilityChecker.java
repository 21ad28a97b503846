// Stand-in for the ads availability check: ads are available while the activity is still alive.
package checks;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class AdsAvailabilityChecker {
    public static boolean isAvailable(WeakReference<? extends Activity> activityRef) {
        if (activityRef == null) {
            return false;
        }
        Activity activity = activityRef.get();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
