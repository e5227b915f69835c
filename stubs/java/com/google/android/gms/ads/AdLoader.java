// Stand-in for the ads SDK (not served here): loads native ads; a load fails (or, when
// StandInAds fills, hands over a small text ad) on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Collections;

public class AdLoader {
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        nativeListener = builder.nativeListener;
        adListener = builder.adListener;
    }

    /**
     * Sends no request, unlike the SDK, which fetches an ad. At call time it reads StandInAds and
     * posts to the main looper either one fixed gray native ad or a no-fill failure.
     */
    public void loadAd(AdRequest request) {
        final boolean filled = StandInAds.isFilling();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (filled) {
                    if (nativeListener != null) {
                        NativeAd.Image image = new NativeAd.Image(new ColorDrawable(Color.GRAY));
                        nativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(
                                "Stand-in ad", "A stand-in native ad.", "Open",
                                Collections.singletonList(image)));
                    }
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(AdError.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        /**
         * The options are dropped here, unlike in the SDK.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
