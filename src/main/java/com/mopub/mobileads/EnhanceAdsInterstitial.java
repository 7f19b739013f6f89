/*
 * Connects MoPub's interstitial custom-event contract to the co.enhance.ads InterstitialAd class.
 * loadInterstitial insists on an Activity context, reads the ad unit code and optional publisher
 * id from the server extras, then creates and loads an InterstitialAd and keeps the MoPub
 * listener. The adListener field translates each SDK event into the matching MoPub callback, and
 * showInterstitial displays only once the SDK reports the ad as loaded. onInvalidate detaches and
 * destroys the ad and clears the stored listener.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import co.enhance.ads.InterstitialAd;
import co.enhance.ads.InterstitialAdListener;

import java.util.Map;

public class EnhanceAdsInterstitial extends CustomEventInterstitial {

    private static final String AD_UNIT_CODE_ID_KEY = "adUnitCode";
    private static final String PUBLISHER_ID_KEY = "publisherId";
    private static final String adapterVersion = "0.0.2.0";

    private final String TAG = "mopub_med::enhanceAds";

    private InterstitialAd interstitialAd;
    private String adUnitCode;
    /**
     * -1 means no publisher id was supplied; it is forwarded only when greater than -1.
     */
    private int publisherId = -1;

    private CustomEventInterstitial.CustomEventInterstitialListener mCustomEventInterstitialListener;

    public EnhanceAdsInterstitial() {

    }

    @Override
    protected void loadInterstitial(Context context, final CustomEventInterstitialListener customEventInterstitialListener,
                                    final Map<String, Object> localExtras, final Map<String, String> serverExtras) {

        // A non-Activity context fails at once, before the extras are read.
        if (!(context instanceof Activity)) {
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // A missing extras map or key, or a non-numeric publisher id, ends in the catch with a
        // configuration error and no ad object.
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
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // Stored only after validation passes, so the relay callbacks below have a listener to
        // notify.
        mCustomEventInterstitialListener = customEventInterstitialListener;
        interstitialAd = new InterstitialAd(context, adUnitCode);

        if (publisherId > -1) {
            interstitialAd.setPublisherId(publisherId);
        }

        interstitialAd.setAdListener(adListener);
        interstitialAd.loadAd();
    }

    @Override
    protected void showInterstitial() {

        // Showing requires both an ad object and a completed load; calling this before onAdLoaded
        // reports VIDEO_PLAYBACK_ERROR, while after onInvalidate nothing is reported because the
        // stored listener is null.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.showAd();
        } else {

            if (mCustomEventInterstitialListener != null) {
                mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
            }
        }
    }

    @Override
    protected void onInvalidate() {

        if (interstitialAd != null) {
            // Detaching first stops a destroyed ad from calling back into MoPub.
            interstitialAd.setAdListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
            mCustomEventInterstitialListener = null;
        }
    }

    /**
     * Every callback checks the stored listener for null because onInvalidate clears it while the
     * SDK may still deliver events.
     */
    private InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public void onAdLoaded() {
            logDebug("onAdLoaded");

            if (mCustomEventInterstitialListener != null) {
                mCustomEventInterstitialListener.onInterstitialLoaded();
            }
        }

        @Override
        public void onAdFailedToLoad() {
            logDebug("onAdFailedToLoad");

            if (mCustomEventInterstitialListener != null) {
                mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public void onAdError(int errorCode) {
            logDebug("onAdError [errorCode: " + errorCode + "]");

            if (mCustomEventInterstitialListener != null) {
                // The SDK's numeric error code is only logged; MoPub always sees INTERNAL_ERROR.
                mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
            }
        }

        @Override
        public void onAdOpened() {
            logDebug("onAdOpened");

            if (mCustomEventInterstitialListener != null) {
                mCustomEventInterstitialListener.onInterstitialShown();
            }
        }

        @Override
        public void onAdClicked() {
            logDebug("onAdClicked");

            if (mCustomEventInterstitialListener != null) {
                mCustomEventInterstitialListener.onInterstitialClicked();
            }
        }

        @Override
        public void onAdClosed() {
            logDebug("onAdClosed");

            if (mCustomEventInterstitialListener != null) {
                // The SDK's close event maps to MoPub's dismissed callback, just as open maps to
                // shown.
                mCustomEventInterstitialListener.onInterstitialDismissed();
            }
        }
    };

    private void logDebug(String msg) {

        Log.d(TAG, "[Intersitial] " + msg);
    }

    public static String getAdapterVersion() {

        return adapterVersion;
    }
}
