/* Stand-in for Google Mobile Ads (an ad service, not served here): it never has an ad to show. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** A loaded native ad; this stand-in never makes one. */
public abstract class UnifiedNativeAd {
    public abstract void destroy();
    public abstract String getAdvertiser();
    public abstract String getBody();
    public abstract String getCallToAction();
    public abstract String getHeadline();
    public abstract Image getIcon();
    public abstract String getPrice();
    public abstract Double getStarRating();
    public abstract String getStore();

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
