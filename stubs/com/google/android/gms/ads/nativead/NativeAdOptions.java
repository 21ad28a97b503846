// Stand-in for the ads SDK's native ad options: the ad-choices placement.
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {
    /**
     * Never read here; the SDK positions the ad-choices icon with it.
     */
    private final int adChoicesPlacement;

    NativeAdOptions(int adChoicesPlacement) {
        this.adChoicesPlacement = adChoicesPlacement;
    }

    public static class Builder {
        private int adChoicesPlacement = 1;

        public Builder setAdChoicesPlacement(int placement) {
            this.adChoicesPlacement = placement;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(adChoicesPlacement);
        }
    }
}
