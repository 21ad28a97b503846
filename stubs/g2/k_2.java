// Stand-in for the ads SDK's full-screen content callback: b() dismissed, e() shown, c() failed to show.
package g2;

public abstract class k_2 {
    public void b() {
    }

    public void e() {
    }

    public void c(a_2 error) {
    }
}
