// Stand-in for the AppsFlyer SDK (not served here, its servers not reached): keeps the state that
// the calls set and logs each event it takes, only while started.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private boolean started;
    private boolean anonymized;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        Log.i(TAG, "init with dev key " + devKey);
        return this;
    }

    public void setDebugLog(boolean enabled) {
        Log.i(TAG, "debug log " + enabled);
    }

    public void anonymizeUser(boolean anonymize) {
        anonymized = anonymize;
        Log.i(TAG, "anonymizeUser " + anonymize);
    }

    public void start(Context context) {
        start(context, devKey);
    }

    public void start(Context context, String devKey) {
        this.devKey = devKey;
        started = devKey != null;
        Log.i(TAG, started ? "started" : "not started: no dev key");
    }

    public void stop(boolean shouldStop, Context context) {
        started = !shouldStop;
        Log.i(TAG, started ? "started" : "stopped");
    }

    /**
     * This only writes a log line, and only while started; the AppsFlyer SDK instead sends the
     * event to its servers.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (started) {
            Log.i(TAG, "logEvent " + eventName + " " + eventValues + (anonymized ? " (anonymized)" : ""));
        }
    }
}
