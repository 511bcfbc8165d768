// Stand-in for the Google Mobile Ads native ad (ad service, not rebuilt): none is ever created by the loader.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
