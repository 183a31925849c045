/* Stand-in for Google Mobile Ads (an ad service, not served here): it never has an ad to show. */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdError;

public abstract class RewardedAdCallback {
    public void onRewardedAdClosed() {
    }

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdFailedToShow(AdError error) {
    }

    public abstract void onUserEarnedReward(RewardItem reward);
}
