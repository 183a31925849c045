/* Stand-in for Google Mobile Ads (an ad service, not served here): it never has an ad to show. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** A loaded native ad; this stand-in never makes one. */
public abstract class UnifiedNativeAd {
    /** destroy */
    public abstract void a();
    /** advertiser */
    public abstract String b();
    /** body */
    public abstract String c();
    /** call to action */
    public abstract String d();
    /** headline */
    public abstract String e();
    /** icon */
    public abstract Image f();
    /** price */
    public abstract String h();
    /** star rating */
    public abstract Double i();
    /** store */
    public abstract String j();

    public abstract static class Image {
        /** the drawable */
        public abstract Drawable a();
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
