// Stand-in for the ads SDK's ad size: width and height in dp.
package g2;

import android.content.Context;

public class g_2 {
    public static final g_2 o = new g_2(320, 50);

    private final int widthDp;
    private final int heightDp;

    g_2(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    // Adaptive banner size for the given width; the stand-in always uses a 50 dp height.
    public static g_2 a(Context context, int widthDp) {
        return new g_2(widthDp, 50);
    }

    // Height in pixels for the context's screen density.
    public int c(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(heightDp * density);
    }
}
