/*
 * Drives the three ad adapters for MoPub (banner, interstitial and rewarded video) under
 * Robolectric. The server extras carry adUnitCode and publisherId. The tests check which MoPub
 * listener calls follow each load, show, click, reward, close or failure; for rewarded video they
 * check which MoPubRewardedVideoManager log lines follow instead. They also check that nothing
 * more is reported after onInvalidate. The ad objects inside the adapters are reached through
 * reflection so that their events can be fired directly.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import co.enhance.ads.BannerAd;
import co.enhance.ads.InterstitialAd;
import co.enhance.ads.RewardedAd;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.InOrder;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The three adapters, called as MoPub calls them. */
@RunWith(RobolectricTestRunner.class)
public class EnhanceAdsTest {
    /**
     * UNIT is a valid configuration. An empty adUnitCode leads to no fill. A missing adUnitCode,
     * or a publisherId that is not a number, is a configuration error.
     */
    private static final Map<String, String> UNIT = Map.of("adUnitCode", "unit", "publisherId", "7");
    private static final Map<String, String> NO_FILL = Map.of("adUnitCode", "");
    private static final Map<String, String> NO_UNIT = Map.of("publisherId", "7");
    private static final Map<String, String> BAD_PUBLISHER = Map.of("adUnitCode", "unit", "publisherId", "seven");

    private final Context context = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final CustomEventBanner.CustomEventBannerListener bannerListener = mock(CustomEventBanner.CustomEventBannerListener.class);
    private final CustomEventInterstitial.CustomEventInterstitialListener interstitialListener =
            mock(CustomEventInterstitial.CustomEventInterstitialListener.class);
    private final EnhanceAdsInterstitial interstitial = new EnhanceAdsInterstitial();
    private final EnhanceAdsRewardedVideo video = new EnhanceAdsRewardedVideo();

    /**
     * The values are Objects so that a test can pass a String width and trigger a bad-size
     * failure.
     */
    private static Map<String, Object> size(Object width, Object height) {
        return Map.of("com_mopub_ad_width", width, "com_mopub_ad_height", height);
    }

    /** Loads a banner and returns the view that MoPub is handed. */
    private static BannerAd loadBanner(EnhanceAdsBanner banner, CustomEventBanner.CustomEventBannerListener listener, int height) {
        banner.loadBanner(RuntimeEnvironment.getApplication(), listener, size(320, height), UNIT);
        // The view handed to onBannerLoaded is captured and cast, so the adapter is expected to
        // pass the BannerAd itself.
        ArgumentCaptor<View> view = ArgumentCaptor.forClass(View.class);
        verify(listener).onBannerLoaded(view.capture());
        return (BannerAd) view.getValue();
    }

    private static BannerAd.AdSize sizeFor(int height) {
        return loadBanner(new EnhanceAdsBanner(), mock(CustomEventBanner.CustomEventBannerListener.class), height).getAdSize();
    }

    /**
     * The adapter's class name is stripped from each log message so that the expected lines stay
     * short.
     */
    private static List<String> rewardedReports() {
        return ShadowLog.getLogsForTag("MoPubRewardedVideoManager").stream()
                .map(log -> log.msg.replace("EnhanceAdsRewardedVideo ", "")).collect(Collectors.toList());
    }

    @Test
    public void bannerLoadHandsTheBannerViewToMoPub() {
        // A requested height of 90 maps to LEADERBOARD.
        assertEquals(BannerAd.AdSize.LEADERBOARD, loadBanner(new EnhanceAdsBanner(), bannerListener, 90).getAdSize());
    }

    @Test
    public void bannerSizeIsTheFirstTallEnough() {
        // Heights 50, 250 and 600 each map to the first size tall enough. A height of 601 fits no
        // size and falls back to BANNER.
        assertEquals(BannerAd.AdSize.BANNER, sizeFor(50));
        assertEquals(BannerAd.AdSize.MEDIUM_RECTANGLE, sizeFor(250));
        assertEquals(BannerAd.AdSize.SKYSCRAPER, sizeFor(600));
        assertEquals(BannerAd.AdSize.BANNER, sizeFor(601));
    }

    @Test
    public void bannerFailures() {
        new EnhanceAdsBanner().loadBanner(context, bannerListener, size(320, 50), NO_UNIT);
        new EnhanceAdsBanner().loadBanner(context, bannerListener, size(320, 50), BAD_PUBLISHER);
        // A width given as the String "320" instead of a number also counts as a configuration
        // error.
        new EnhanceAdsBanner().loadBanner(context, bannerListener, size("320", 50), UNIT);
        verify(bannerListener, times(3)).onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        verify(bannerListener, never()).onBannerLoaded(any());

        // An empty adUnitCode reports NETWORK_NO_FILL instead of a configuration error.
        new EnhanceAdsBanner().loadBanner(context, bannerListener, size(320, 50), NO_FILL);
        verify(bannerListener).onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
        // A failure raised on a banner that has already loaded is reported as INTERNAL_ERROR.
        loadBanner(new EnhanceAdsBanner(), bannerListener, 50).fail(3);
        verify(bannerListener).onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
    }

    @Test
    public void bannerCallsNothingAfterInvalidate() {
        EnhanceAdsBanner banner = new EnhanceAdsBanner();
        BannerAd bannerAd = loadBanner(banner, bannerListener, 50);

        // After onInvalidate, the failure below must reach the listener with no further call at
        // all.
        banner.onInvalidate();
        bannerAd.fail(3);

        verifyNoMoreInteractions(bannerListener);
    }

    @Test
    public void interstitialLoadShowClickAndClose() {
        // The interstitial is loaded with an Activity. Loading it with the application context
        // instead fails, as interstitialFailures shows.
        interstitial.loadInterstitial(activity, interstitialListener, Map.of(), UNIT);
        interstitial.showInterstitial();
        InterstitialAd ad = ReflectionHelpers.getField(interstitial, "interstitialAd");
        ad.click();
        ad.close();

        InOrder order = inOrder(interstitialListener);
        order.verify(interstitialListener).onInterstitialLoaded();
        order.verify(interstitialListener).onInterstitialShown();
        order.verify(interstitialListener).onInterstitialClicked();
        order.verify(interstitialListener).onInterstitialDismissed();
    }

    @Test
    public void interstitialFailures() {
        interstitial.loadInterstitial(context, interstitialListener, Map.of(), UNIT);
        interstitial.loadInterstitial(activity, interstitialListener, Map.of(), NO_UNIT);
        interstitial.loadInterstitial(activity, interstitialListener, Map.of(), BAD_PUBLISHER);
        // Three configuration errors result: a non-Activity context, a missing ad unit and a bad
        // publisher id.
        verify(interstitialListener, times(3)).onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);

        interstitial.loadInterstitial(activity, interstitialListener, Map.of(), NO_FILL);
        interstitial.showInterstitial();
        InterstitialAd ad = ReflectionHelpers.getField(interstitial, "interstitialAd");
        ad.fail(3);
        // The no-fill load, the show with no loaded ad and the fail call must together yield each
        // of these three errors exactly once.
        verify(interstitialListener).onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
        verify(interstitialListener).onInterstitialFailed(MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
        verify(interstitialListener).onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);

        interstitial.onInvalidate();
        ad.fail(3);
        interstitial.showInterstitial();
        // The total stays at six, three configuration errors plus three others: after
        // onInvalidate, neither the failure nor the show adds a call.
        verify(interstitialListener, times(6)).onInterstitialFailed(any());
    }

    @Test
    public void rewardedVideoLoadShowClickRewardAndClose() throws Exception {
        // checkAndInitializeSdk returns true when an ad unit is present and false without one, as
        // rewardedVideoFailures checks.
        assertTrue(video.checkAndInitializeSdk(activity, Map.of(), UNIT));
        video.loadWithSdkInitialized(activity, Map.of(), UNIT);
        video.showVideo();
        RewardedAd ad = ReflectionHelpers.getField(video, "rewardedAd");
        ad.click();
        ad.watchToEnd();
        ad.close();

        // Each report names "enhanceads_" followed by the ad unit code. The reward has an empty
        // label and an amount of 1.
        assertEquals(List.of("onRewardedVideoLoadSuccess enhanceads_unit", "onRewardedVideoStarted enhanceads_unit",
                "onRewardedVideoClicked enhanceads_unit", "onRewardedVideoCompleted enhanceads_unit reward '' x1",
                "onRewardedVideoClosed enhanceads_unit"), rewardedReports());
    }

    @Test
    public void rewardedVideoFailures() throws Exception {
        assertFalse(video.checkAndInitializeSdk(activity, Map.of(), NO_UNIT));
        // Unlike the banner and the interstitial, a bad publisher id on a rewarded load is
        // reported as an INTERNAL_ERROR load failure.
        video.loadWithSdkInitialized(activity, Map.of(), BAD_PUBLISHER);
        video.loadWithSdkInitialized(activity, Map.of(), NO_FILL);
        video.showVideo();
        RewardedAd ad = ReflectionHelpers.getField(video, "rewardedAd");
        ad.fail(3);
        video.onInvalidate();
        ad.fail(3);

        // After the no-fill load the id is "enhanceads_" with an empty code. Only four lines
        // appear, because the fail call made after onInvalidate reports nothing.
        assertEquals(List.of("onRewardedVideoLoadFailure enhanceads_unit INTERNAL_ERROR",
                "onRewardedVideoLoadFailure enhanceads_ NO_FILL",
                "onRewardedVideoPlaybackError enhanceads_ VIDEO_PLAYBACK_ERROR",
                "onRewardedVideoLoadFailure enhanceads_ INTERNAL_ERROR"), rewardedReports());
    }
}
