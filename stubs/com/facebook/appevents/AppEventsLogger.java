// Stand-in for the Facebook app events SDK (its servers are not reached): logs each event with its
// app id and parameters.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static void activateApp(Application application) {
        Log.i(TAG, "activateApp " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId);
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    /**
     * This writes one log line with the Bundle's text; the Facebook SDK instead queues the event
     * for upload to its servers.
     */
    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "app " + applicationId + ": " + eventName + " " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Log.i(TAG, "app " + applicationId + ": purchase " + purchaseAmount + " " + currency + " " + parameters);
    }
}
