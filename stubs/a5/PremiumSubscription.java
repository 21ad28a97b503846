// Stand-in for the billing library's premium-subscription status.
package a5;

public class PremiumSubscription {
    private final boolean active;

    public PremiumSubscription(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
