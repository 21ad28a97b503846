// Stand-in for the billing library's lifetime-premium status.
package a5;

public class PremiumForever {
    private final boolean active;

    public PremiumForever(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
