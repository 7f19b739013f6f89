// Stand-in for the ad network SDK's rewarded ad callbacks.
package co.enhance.ads;

public interface RewardedAdListener extends InterstitialAdListener {
    void onRewarded();
}
