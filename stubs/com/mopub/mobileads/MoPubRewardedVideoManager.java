// Stand-in for the MoPub SDK's rewarded-video manager: logs each event an adapter reports.
package com.mopub.mobileads;

import android.util.Log;

import com.mopub.common.MoPubReward;

public class MoPubRewardedVideoManager {
    private static final String TAG = "MoPubRewardedVideoManager";

    /**
     * Each callback here only writes a log line, whereas MoPub passes these events on to the app's
     * rewarded-video listener.
     */
    private static void report(String event, Class<?> adapter, String id, Object detail) {
        Log.i(TAG, event + " " + adapter.getSimpleName() + " " + id + (detail == null ? "" : " " + detail));
    }

    public static void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> adapter, String id) {
        report("onRewardedVideoLoadSuccess", adapter, id, null);
    }

    public static void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> adapter, String id, MoPubErrorCode errorCode) {
        report("onRewardedVideoLoadFailure", adapter, id, errorCode);
    }

    public static void onRewardedVideoPlaybackError(Class<? extends CustomEventRewardedVideo> adapter, String id, MoPubErrorCode errorCode) {
        report("onRewardedVideoPlaybackError", adapter, id, errorCode);
    }

    public static void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> adapter, String id) {
        report("onRewardedVideoStarted", adapter, id, null);
    }

    public static void onRewardedVideoClicked(Class<? extends CustomEventRewardedVideo> adapter, String id) {
        report("onRewardedVideoClicked", adapter, id, null);
    }

    public static void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> adapter, String id, MoPubReward reward) {
        report("onRewardedVideoCompleted", adapter, id, "reward '" + reward.getLabel() + "' x" + reward.getAmount());
    }

    public static void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> adapter, String id) {
        report("onRewardedVideoClosed", adapter, id, null);
    }
}
