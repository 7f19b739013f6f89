// Stand-in for the framework's analytics plug-in base: what the plug-ins call and override, and the
// framework's part that sets data consent and initializes a plug-in.
package com.sysafen.enhance.sdks.implementation;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import co.enhance.core.DataConsent;

import java.util.HashMap;
import java.util.Map;

public abstract class AnalyticsSdk {
    private static final String TAG = "Enhance";
    private DataConsent.Status dataConsentStatus = DataConsent.Status.UNKNOWN;

    public boolean autoEnable() {
        return false;
    }

    public boolean requiresDataConsent() {
        return false;
    }

    public boolean autoConfirmDataConsentOptIn() {
        return false;
    }

    public abstract String getSdkId();

    public abstract String getSdkName();

    public abstract String getSdkVersion();

    public DataConsent.Type getRecommendedDataConsentType() {
        return null;
    }

    public void initialize() {
        initializeSdkImpl();
    }

    protected void initializeSdkImpl() {
    }

    public void setDataConsentStatus(DataConsent.Status status) {
        DataConsent.Status oldStatus = dataConsentStatus;
        dataConsentStatus = status;
        if (oldStatus != status) {
            onDataConsentStatusChange(oldStatus, status);
        }
    }

    protected boolean isDataConsentOptedIn() {
        return dataConsentStatus == DataConsent.Status.OPTED_IN;
    }

    protected void onDataConsentStatusChange(DataConsent.Status oldStatus, DataConsent.Status newStatus) {
    }

    public void activityOnCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void logPurchaseEvent(String id, String currencyCode, double amount, HashMap<String, String> eventParams) {
    }

    public void logCustomEvent(String name) {
    }

    public void logCustomEvent(String name, Map<String, String> eventParams) {
    }

    protected void logDebug(String msg) {
        Log.d(TAG, "[" + getSdkName() + "] " + msg);
    }

    protected void logError(String msg, Throwable throwable) {
        Log.e(TAG, "[" + getSdkName() + "] " + msg, throwable);
    }
}
