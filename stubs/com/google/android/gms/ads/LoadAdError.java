/* Stand-in for Google Mobile Ads (an ad service, not served here): it never has an ad to show. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    private LoadAdError(String message) {
        super(message);
    }

    /** What every load of this stand-in reports. */
    public static LoadAdError noAd() {
        return new LoadAdError("No ad to show");
    }
}
