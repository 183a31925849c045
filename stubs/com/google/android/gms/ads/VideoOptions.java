/* Stand-in for Google Mobile Ads (an ad service, not served here): it never has an ad to show. */
package com.google.android.gms.ads;

public class VideoOptions {
    public static class Builder {
        /** Sets whether videos start muted; this stand-in shows no video. */
        public Builder b(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
