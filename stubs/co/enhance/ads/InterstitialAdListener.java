// Stand-in for the ad network SDK's full-screen ad callbacks.
package co.enhance.ads;

public interface InterstitialAdListener extends BannerAdListener {
    void onAdOpened();

    void onAdClicked();

    void onAdClosed();
}
