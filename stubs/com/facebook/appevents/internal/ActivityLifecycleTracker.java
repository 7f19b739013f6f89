// Stand-in for the Facebook SDK's activity tracker: logs the activities it is told of.
package com.facebook.appevents.internal;

import android.app.Activity;
import android.util.Log;

public class ActivityLifecycleTracker {
    private static final String TAG = "ActivityLifecycleTracker";

    public static void onActivityCreated(Activity activity) {
        Log.i(TAG, "created " + activity);
    }

    public static void onActivityResumed(Activity activity) {
        Log.i(TAG, "resumed " + activity);
    }
}
