// Stand-in for the ads SDK's interstitial load callback: a() failed, b() loaded.
package r2;

import g2.l_2;

public abstract class b_2 {
    public void a(l_2 error) {
    }

    public void b(Object ad) {
    }
}
