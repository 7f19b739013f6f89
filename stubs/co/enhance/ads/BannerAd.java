// Stand-in for the ad network SDK's banner: fills any non-empty ad unit code, serves nothing.
package co.enhance.ads;

import android.content.Context;
import android.view.View;

public class BannerAd extends View {
    public enum AdSize {
        BANNER(320, 50),
        LEADERBOARD(728, 90),
        MEDIUM_RECTANGLE(300, 250),
        SKYSCRAPER(160, 600);

        public final int width;
        public final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final String adUnitCode;
    private AdSize adSize = AdSize.BANNER;
    private int publisherId = -1;
    private BannerAdListener listener;

    public BannerAd(Context context, String adUnitCode) {
        super(context);
        this.adUnitCode = adUnitCode;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setPublisherId(int publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Any non-empty code loads at once on the caller's thread, with no request sent, whereas a
     * real ad network can return no fill for a valid code.
     */
    public void loadAd() {
        if (listener == null) {
            return;
        }
        if (adUnitCode != null && !adUnitCode.isEmpty()) {
            listener.onAdLoaded();
        } else {
            listener.onAdFailedToLoad();
        }
    }

    /** Reports an SDK error, as the network would. */
    public void fail(int errorCode) {
        if (listener != null) {
            listener.onAdError(errorCode);
        }
    }

    public void destroy() {
        listener = null;
    }
}
