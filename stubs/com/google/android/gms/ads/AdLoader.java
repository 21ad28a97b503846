// Stand-in for the ads SDK's native ad loader: hands over placeholder native ads at once; no network.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.PlaceholderNativeAd;

public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener nativeListener;

    AdLoader(NativeAd.OnNativeAdLoadedListener nativeListener) {
        this.nativeListener = nativeListener;
    }

    // One call to the native-ad listener per placeholder ad.
    public void loadAds(AdRequest request, int count) {
        if (nativeListener == null) {
            return;
        }
        // Unlike the SDK, which fetches ads asynchronously, this calls the listener synchronously
        // before it returns.
        for (int i = 0; i < count; i++) {
            nativeListener.onNativeAdLoaded(new PlaceholderNativeAd("Ad " + (i + 1), "Sponsored placeholder", "Open"));
        }
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        /**
         * The listener is dropped, so it never hears of loads or failures.
         */
        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeListener);
        }
    }
}
