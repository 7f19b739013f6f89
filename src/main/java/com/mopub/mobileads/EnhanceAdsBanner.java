/*
 * Connects MoPub's banner custom-event contract to the co.enhance.ads BannerAd class. loadBanner
 * reads the ad unit code and optional publisher id from the server extras, picks an SDK size from
 * the requested height in the local extras, then builds, configures and loads a BannerAd. Results
 * arrive asynchronously through the adListener field, which relays them to the MoPub listener
 * stored during loading. onInvalidate detaches and destroys the ad and drops that stored listener,
 * so late SDK callbacks have nothing to notify.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;

import co.enhance.ads.BannerAd;
import co.enhance.ads.BannerAdListener;

import java.util.Map;

public class EnhanceAdsBanner extends CustomEventBanner {

    private static final String AD_UNIT_CODE_ID_KEY = "adUnitCode";
    private static final String PUBLISHER_ID_KEY = "publisherId";
    private static final String adapterVersion = "0.0.2.0";

    private final String TAG = "mopub_med::enhanceAds";

    private BannerAd bannerAd;
    private String adUnitCode;
    /**
     * -1 means no publisher id was supplied; only values above -1 are passed to the SDK.
     */
    private int publisherId = -1;

    private CustomEventBannerListener mCustomEventBannerListener;

    public EnhanceAdsBanner() {

    }

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener,
                              Map<String, Object> localExtras, Map<String, String> serverExtras) {

        // A null extras map, a missing ad unit code and an unparseable publisher id
        // (NumberFormatException from parseInt) all land in the catch and end the load with a
        // configuration error before any SDK object is created.
        try {
            if (serverExtras != null && serverExtras.containsKey(AD_UNIT_CODE_ID_KEY)) {
                adUnitCode = serverExtras.get(AD_UNIT_CODE_ID_KEY);
            } else {
                throw new Exception("Missing \"adUnitCode\".");
            }

            if (serverExtras.containsKey(PUBLISHER_ID_KEY)) {
                publisherId = Integer.parseInt(serverExtras.get(PUBLISHER_ID_KEY));
            }
        } catch (Exception e) {
            e.printStackTrace();
            customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        if (localExtrasAreValid(localExtras)) {

            // The casts unbox without a ClassCastException because localExtrasAreValid has just
            // confirmed that both values are Integer instances.
            int width = (int) localExtras.get("com_mopub_ad_width");
            int height = (int) localExtras.get("com_mopub_ad_height");
            BannerAd.AdSize adSize = matchAdSize(width, height);

            if (adSize == null) {
                if (customEventBannerListener != null) {
                    customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                }

                return;
            }

            // The listener is stored only once the load will go ahead, so the relay callbacks have
            // a target; earlier failures report straight to the argument instead.
            mCustomEventBannerListener = customEventBannerListener;
            bannerAd = new BannerAd(context, adUnitCode);
            bannerAd.setAdSize(adSize);

            if (publisherId > -1) {
                bannerAd.setPublisherId(publisherId);
            }

            // The listener is attached before loadAd so the outcome of this load reaches
            // adListener.
            bannerAd.setAdListener(adListener);
            bannerAd.loadAd();
        } else {

            if (customEventBannerListener != null) {
                customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    private boolean localExtrasAreValid(final Map<String, Object> localExtras) {

        return (localExtras.get("com_mopub_ad_width") instanceof Integer
                && localExtras.get("com_mopub_ad_height") instanceof Integer);
    }

    /**
     * Returns the first constant, checked in the order BANNER, LEADERBOARD, MEDIUM_RECTANGLE,
     * SKYSCRAPER, whose height is at least the requested height; width plays no part. A height
     * taller than SKYSCRAPER's falls back to BANNER, so the result is never null.
     */
    private BannerAd.AdSize matchAdSize(int width, int height) {

        if (height <= BannerAd.AdSize.BANNER.height) {
            return BannerAd.AdSize.BANNER;
        } else if (height <= BannerAd.AdSize.LEADERBOARD.height) {
            return BannerAd.AdSize.LEADERBOARD;
        } else if (height <= BannerAd.AdSize.MEDIUM_RECTANGLE.height) {
            return BannerAd.AdSize.MEDIUM_RECTANGLE;
        }  if (height <= BannerAd.AdSize.SKYSCRAPER.height) {
            return BannerAd.AdSize.SKYSCRAPER;
        } else {
            return BannerAd.AdSize.BANNER;
        }
    }

    @Override
    protected void onInvalidate() {

        if (bannerAd != null) {
            // Clearing the SDK listener before destroy keeps the destroyed ad from reporting back
            // into MoPub.
            bannerAd.setAdListener(null);
            bannerAd.destroy();
            bannerAd = null;
            mCustomEventBannerListener = null;
        }
    }

    private BannerAdListener adListener = new BannerAdListener() {
        @Override
        public void onAdLoaded() {
            logDebug("onAdLoaded");

            if (mCustomEventBannerListener != null) {
                // The BannerAd itself is handed to MoPub as the view to display.
                mCustomEventBannerListener.onBannerLoaded(bannerAd);
            }
        }

        @Override
        public void onAdFailedToLoad() {
            logDebug("onAdFailedToLoad");

            if (mCustomEventBannerListener != null) {
                mCustomEventBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public void onAdError(int errorCode) {
            logDebug("onAdError [errorCode: " + errorCode + "]");

            if (mCustomEventBannerListener != null) {
                // The SDK's numeric error code is only logged; MoPub always receives
                // INTERNAL_ERROR.
                mCustomEventBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
            }
        }
    };

    private void logDebug(String msg) {

        Log.d(TAG, "[Banner] " + msg);
    }

    public static String getAdapterVersion() {

        return adapterVersion;
    }
}
