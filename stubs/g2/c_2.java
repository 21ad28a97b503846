// Stand-in for the ads SDK's ad listener: g() when loaded, e() when loading failed.
package g2;

public abstract class c_2 {
    public void g() {
    }

    public void e(l_2 error) {
    }
}
