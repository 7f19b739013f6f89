// Stand-in for the ad network SDK's full-screen ad: fills any non-empty ad unit code, and lets its
// caller act as the user on the shown ad.
package co.enhance.ads;

import android.content.Context;

public class InterstitialAd {
    private final String adUnitCode;
    private int publisherId = -1;
    protected InterstitialAdListener listener;
    private boolean loaded;
    protected boolean shown;

    public InterstitialAd(Context context, String adUnitCode) {
        this.adUnitCode = adUnitCode;
    }

    public void setPublisherId(int publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = adUnitCode != null && !adUnitCode.isEmpty();
        if (listener == null) {
            return;
        }
        if (loaded) {
            listener.onAdLoaded();
        } else {
            listener.onAdFailedToLoad();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void showAd() {
        if (!loaded) {
            return;
        }
        loaded = false;
        shown = true;
        if (listener != null) {
            listener.onAdOpened();
        }
    }

    /** The user taps the shown ad. */
    public void click() {
        if (shown && listener != null) {
            listener.onAdClicked();
        }
    }

    /** The user closes the shown ad. */
    public void close() {
        if (shown && listener != null) {
            listener.onAdClosed();
        }
        shown = false;
    }

    /** Reports an SDK error, as the network would. */
    public void fail(int errorCode) {
        if (listener != null) {
            listener.onAdError(errorCode);
        }
    }

    public void destroy() {
        listener = null;
        loaded = false;
        shown = false;
    }
}
