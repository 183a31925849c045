/* Stand-in for Google Mobile Ads (an ad service, not served here): it never has an ad to show. */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError: " + message;
    }
}
