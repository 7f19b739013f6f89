// Stand-in for the framework that loads the analytics plug-ins: what they read of the host app.
package com.sysafen.enhance;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Enhance {
    private static Application application;
    private static Activity foregroundActivity;

    /** The framework's start: it keeps the host's Application and follows the Activity in front. */
    public static void setApplication(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                foregroundActivity = activity;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static Application getApplicationInstance() {
        return application;
    }

    public static Context getApplicationContext() {
        return application;
    }

    public static Activity getForegroundActivity() {
        return foregroundActivity;
    }

    public static String getStringMetadata(String name) {
        Bundle metaData = metaData();
        return metaData == null ? null : metaData.getString(name);
    }

    public static boolean getBooleanMetadata(String name) {
        Bundle metaData = metaData();
        return metaData != null && metaData.getBoolean(name);
    }

    private static Bundle metaData() {
        try {
            return application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (Exception e) {
            return null;
        }
    }
}
