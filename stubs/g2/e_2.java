// Stand-in for the ads SDK's native ad loader: hands over placeholder native ads at once; no network.
package g2;

import android.content.Context;

import com.google.android.gms.ads.nativead.b_2;

public class e_2 {
    private final b_2.c_2 nativeListener;

    e_2(b_2.c_2 nativeListener) {
        this.nativeListener = nativeListener;
    }

    // Load: one call to the native-ad listener per placeholder ad.
    public void b(f_2 request, int count) {
        if (nativeListener == null) {
            return;
        }
        for (int i = 0; i < count; i++) {
            nativeListener.a(new b_2("Ad " + (i + 1), "Sponsored placeholder", "Open"));
        }
    }

    public static class a_2 {
        private b_2.c_2 nativeListener;

        public a_2(Context context, String adUnitId) {
        }

        public a_2 c(b_2.c_2 listener) {
            this.nativeListener = listener;
            return this;
        }

        public a_2 e(c_2 listener) {
            return this;
        }

        public a_2 g(v2.b_2 options) {
            return this;
        }

        public e_2 a() {
            return new e_2(nativeListener);
        }
    }
}
