// Stand-in for the ad network SDK's rewarded ad: a full-screen ad that rewards when watched to the end.
package co.enhance.ads;

import android.content.Context;

public class RewardedAd extends InterstitialAd {

    public RewardedAd(Context context, String adUnitCode) {
        super(context, adUnitCode);
    }

    public void setAdListener(RewardedAdListener listener) {
        super.setAdListener(listener);
    }

    /** The user watches the shown ad to its end. */
    public void watchToEnd() {
        if (shown && listener instanceof RewardedAdListener) {
            ((RewardedAdListener) listener).onRewarded();
        }
    }
}
