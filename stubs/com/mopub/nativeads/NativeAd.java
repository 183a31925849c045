/* Stand-in for the MoPub SDK (an ad service, not served here): it never has an ad to show. */
package com.mopub.nativeads;

import android.view.View;

/** A loaded native ad; this stand-in never makes one. */
public class NativeAd {
    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
    }

    public interface MoPubNativeEventListener {
        void onImpression(View view);
        void onClick(View view);
    }
}
