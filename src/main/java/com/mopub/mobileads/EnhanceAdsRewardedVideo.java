/*
 * Connects MoPub's rewarded-video custom-event contract to the co.enhance.ads RewardedAd class. It
 * keeps no MoPub listener; every outcome is reported through static MoPubRewardedVideoManager
 * calls keyed by this class and an id built from the ad unit code. checkAndInitializeSdk only
 * captures that code, loadWithSdkInitialized reads it again along with the optional publisher id
 * and starts the load, and hasVideoAvailable gates showVideo. onInvalidate detaches and destroys
 * the ad.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.util.Log;

import co.enhance.ads.RewardedAd;
import co.enhance.ads.RewardedAdListener;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;

import java.util.Map;

public class EnhanceAdsRewardedVideo extends CustomEventRewardedVideo {

    private static final String AD_UNIT_CODE_ID_KEY = "adUnitCode";
    private static final String PUBLISHER_ID_KEY = "publisherId";
    private static final String adapterVersion = "0.0.2.0";
    private static final String AD_NETWORK_ID = "enhanceads";

    private final String TAG = "mopub_med::enhanceAds";

    private RewardedAd rewardedAd;
    private String adUnitCode;
    private int publisherId = -1;
    private boolean initialized;

    public EnhanceAdsRewardedVideo() {

    }

    /**
     * No SDK setup happens here; the method records adUnitCode so getAdNetworkId is meaningful,
     * returning false when the extras or key are missing and true otherwise.
     */
    @Override
    public boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {

        try {
            if (serverExtras != null && serverExtras.containsKey(AD_UNIT_CODE_ID_KEY)) {
                adUnitCode = serverExtras.get(AD_UNIT_CODE_ID_KEY);
            } else {
                throw new Exception("Missing \"adUnitCode\".");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    protected void loadWithSdkInitialized(Activity activity, final Map<String, Object> localExtras, final Map<String, String> serverExtras) throws Exception {

        // adUnitCode is read again here, so a code that differs from the one seen during
        // checkAndInitializeSdk replaces it and changes the reporting id.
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
            // Configuration problems here, including a non-numeric publisher id, are reported as
            // INTERNAL_ERROR under the current id.
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(EnhanceAdsRewardedVideo.class, getThirdPartyId(), MoPubErrorCode.INTERNAL_ERROR);
            return;
        }

        rewardedAd = new RewardedAd(activity, adUnitCode);

        if (publisherId > -1) {
            rewardedAd.setPublisherId(publisherId);
        }

        rewardedAd.setAdListener(adListener);
        rewardedAd.loadAd();
    }

    /**
     * Joins the network id and ad unit code; for example, code home gives enhanceads_home. Every
     * manager call uses this id, so changing the code between calls would split one ad's events
     * across two ids.
     */
    private String getThirdPartyId() {

        return AD_NETWORK_ID + '_' + adUnitCode;
    }

    @Override
    protected boolean hasVideoAvailable() {

        // True only after the SDK reports a completed load; false before any load and after
        // onInvalidate.
        return rewardedAd != null && rewardedAd.isLoaded();
    }

    @Override
    protected void showVideo() {

        if (hasVideoAvailable()) {
            rewardedAd.showAd();
        } else {
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(EnhanceAdsRewardedVideo.class, getThirdPartyId(), MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
        }
    }

    @Override
    protected LifecycleListener getLifecycleListener() {

        // Returning null means no activity lifecycle events are forwarded to this adapter.
        return null;
    }

    @Override
    protected String getAdNetworkId() {

        return getThirdPartyId();
    }

    @Override
    protected void onInvalidate() {

        if (rewardedAd != null) {
            // Detaching before destroy keeps a destroyed ad from reporting to the manager.
            rewardedAd.setAdListener(null);
            rewardedAd.destroy();
            rewardedAd = null;
        }
    }

    private RewardedAdListener adListener = new RewardedAdListener() {

        @Override
        public void onRewarded() {
            logDebug("onRewarded");

            // onRewarded carries no data, so the reward is always a fixed amount of 1 with an
            // empty label.
            MoPubRewardedVideoManager.onRewardedVideoCompleted(EnhanceAdsRewardedVideo.class, getThirdPartyId(), MoPubReward.success("", 1));
        }

        @Override
        public void onAdLoaded() {
            logDebug("onAdLoaded");

            MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(EnhanceAdsRewardedVideo.class, getThirdPartyId());
        }

        @Override
        public void onAdFailedToLoad() {
            logDebug("onAdFailedToLoad");

            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(EnhanceAdsRewardedVideo.class, getThirdPartyId(), MoPubErrorCode.NO_FILL);
        }

        @Override
        public void onAdError(int errorCode) {
            logDebug("onAdError [errorCode: " + errorCode + "]");

            // Any SDK error, whatever its numeric code, is reported as a load failure with
            // INTERNAL_ERROR; the code is only logged.
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(EnhanceAdsRewardedVideo.class, getThirdPartyId(), MoPubErrorCode.INTERNAL_ERROR);
        }

        @Override
        public void onAdOpened() {
            logDebug("onAdOpened");

            MoPubRewardedVideoManager.onRewardedVideoStarted(EnhanceAdsRewardedVideo.class, getThirdPartyId());
        }

        @Override
        public void onAdClicked() {
            logDebug("onAdClicked");

            MoPubRewardedVideoManager.onRewardedVideoClicked(EnhanceAdsRewardedVideo.class, getThirdPartyId());
        }

        @Override
        public void onAdClosed() {
            logDebug("onAdClosed");

            MoPubRewardedVideoManager.onRewardedVideoClosed(EnhanceAdsRewardedVideo.class, getThirdPartyId());
        }
    };

    private void logDebug(String msg) {

        Log.d(TAG, "[Rewarded] " + msg);
    }

    public static String getAdapterVersion() {

        return adapterVersion;
    }
}
