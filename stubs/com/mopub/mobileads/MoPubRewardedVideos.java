/* Stand-in for the MoPub SDK (an ad service, not served here): it never has an ad to show. */
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

public class MoPubRewardedVideos {
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    /** No video is ever had: the listener set by then hears "no ad" on the main looper. */
    public static void loadRewardedVideo(String adUnitId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_AD);
            }
        });
    }

    public static void showRewardedVideo(String adUnitId) {
        if (listener != null) {
            listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.NOT_LOADED);
        }
    }
}
