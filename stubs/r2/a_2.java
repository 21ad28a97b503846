// Stand-in for the ads SDK's interstitial ad: loads at once; showing reports shown then dismissed.
package r2;

import android.app.Activity;
import android.content.Context;

import g2.f_2;
import g2.k_2;

public class a_2 {
    private k_2 fullScreenCallback;

    // Load: the stand-in hands over a ready interstitial straight away.
    public static void b(Context context, String adUnitId, f_2 request, b_2 callback) {
        if (callback != null) {
            callback.b(new a_2());
        }
    }

    public void c(k_2 callback) {
        this.fullScreenCallback = callback;
    }

    // Show: nothing is displayed; the kept callback hears "shown" then "dismissed".
    public void e(Activity activity) {
        k_2 callback = fullScreenCallback;
        if (callback == null) {
            return;
        }
        callback.e();
        callback.b();
    }
}
