// Stand-in for the billing library's purchase check: the stand-in records no purchases.
package w4;

public class PurchaseChecker {
    public static boolean isPurchased(String productId) {
        return false;
    }
}
