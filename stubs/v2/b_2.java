// Stand-in for the ads SDK's native ad options: the ad-choices placement.
package v2;

public class b_2 {
    private final int adChoicesPlacement;

    b_2(int adChoicesPlacement) {
        this.adChoicesPlacement = adChoicesPlacement;
    }

    public static class a_2 {
        private int adChoicesPlacement = 1;

        public a_2 c(int placement) {
            this.adChoicesPlacement = placement;
            return this;
        }

        public b_2 a() {
            return new b_2(adChoicesPlacement);
        }
    }
}
