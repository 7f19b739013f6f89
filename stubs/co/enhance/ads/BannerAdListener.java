// Stand-in for the ad network SDK's banner callbacks (the SDK and its servers are not here).
package co.enhance.ads;

public interface BannerAdListener {
    void onAdLoaded();

    void onAdFailedToLoad();

    void onAdError(int errorCode);
}
