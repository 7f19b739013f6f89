/*
 * Connects the AppsFlyer SDK to the Enhance analytics plugin interface. The constructor reads the
 * dev key and feature flags from metadata and initializes AppsFlyer with a conversion listener
 * that only logs. initializeSdkImpl then starts or stops tracking according to data consent, and
 * onDataConsentStatusChange repeats that choice when consent changes later. m_configured is set
 * only after initializeSdkImpl succeeds, and it gates consent handling and event logging. Each
 * time tracking starts, MoPub impression-level ad revenue recording is registered once, if enabled
 * and if the MoPub classes are present.
 */
package com.sysafen.thirdparty.analytics;

import android.app.Activity;
import android.os.Bundle;

import co.enhance.core.DataConsent;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.AppsFlyerAdRevenueWrapperType;
import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.AnalyticsSdk;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsAppsFlyer extends AnalyticsSdk {
  static public final String SDK_ID = "appsflyer";
  static public final String SDK_NAME = "AppsFlyer";
  static public final String SDK_VERSION = "6.1.3";

  /**
   * Records the first constructed instance. Any later instance returns early from the constructor
   * with devKey null, so its initializeSdkImpl only logs "not configured" and its event methods do
   * nothing.
   */
  static private AnalyticsAppsFlyer m_instance;
  private String devKey;
  private boolean debugMode = false;
  private boolean ilrdReportingEnabled = false;
  /**
   * Keeps ad revenue registration from running twice when consent is granted repeatedly.
   */
  private boolean ilrdImplRegistered;

  /**
   * True once initializeSdkImpl finishes either branch, so later consent changes can start or stop
   * tracking.
   */
  private boolean m_configured;

  public AnalyticsAppsFlyer() {
    // Make sure that we don't instantiate the class more than one
    if (m_instance != null)
      return;
    m_instance = this;

    devKey = Enhance.getStringMetadata("fgl.appsflyer.dev_key");
    debugMode = Enhance.getBooleanMetadata("co.enhance.appsflyer.debug_mode");
    ilrdReportingEnabled = Enhance.getBooleanMetadata("co.enhance.appsflyer.ilrd_reporting.enabled");

    try {
      // init only prepares the SDK; tracking begins with start in initializeSdkImpl or on a
      // consent change.
      AppsFlyerLib.getInstance().init(devKey, new AppsFlyerConversionListener() {
        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
          for (String attrName : conversionData.keySet())
            logDebug("attribute: " + attrName + " = " + conversionData.get(attrName));
        }

        @Override
        public void onConversionDataFail(String errorMessage) {
          logDebug("error getting conversion data: " + errorMessage);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> map) {
          logDebug("DEEP LINK WORKING");
        }

        @Override
        public void onAttributionFailure(String s) {
          logDebug("error onAttributionFailure : " + s);
        }
      }, Enhance.getApplicationInstance());
      if (debugMode)
        AppsFlyerLib.getInstance().setDebugLog(true);
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Error e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean autoEnable() {
    return true;
  }

  @Override
  public boolean requiresDataConsent() {
    return true;
  }

  @Override
  public boolean autoConfirmDataConsentOptIn() {
    return true;
  }

  @Override
  public String getSdkId() {
    return SDK_ID;
  }

  @Override
  public String getSdkName() {
    return SDK_NAME;
  }

  @Override
  public String getSdkVersion() {
    return SDK_VERSION;
  }

  @Override
  protected void initializeSdkImpl() {
    // Both a dev key and the enabled flag are required; without either one, m_configured stays
    // false and all later logging is skipped.
    if (devKey != null && Enhance.getBooleanMetadata("fgl.appsflyer.enabled")) {
      Activity activity = Enhance.getForegroundActivity();

      try {
        // Opting in clears anonymization before starting; opting out anonymizes and stops, so
        // nothing is tracked until consent changes.
        if (isDataConsentOptedIn()) {
          logDebug("Start tracking from init.");

          AppsFlyerLib.getInstance().anonymizeUser(false);
          AppsFlyerLib.getInstance().start(Enhance.getApplicationInstance());

          registerMoPubImpressionImpl();

        } else {
          logDebug("Stop tracking from init.");

          AppsFlyerLib.getInstance().anonymizeUser(true);
          AppsFlyerLib.getInstance().stop(true, Enhance.getApplicationInstance());
        }
        
        logDebug("initialize SDK");
        m_configured = true;
      } catch (Exception e) {
        logError("exception in AppsFlyer: " + e.toString(), e);
      } catch (Error e) {
        logError("error in AppsFlyer: " + e.toString(), e);
      }

    } else
      logDebug("not configured");
  }

  @Override
  protected void onDataConsentStatusChange(DataConsent.Status oldStatus, DataConsent.Status newStatus) {
    try {
      // Consent changes before a successful initializeSdkImpl are ignored, because
      // initializeSdkImpl reads the current consent itself.
      if (m_configured) {
        if (isDataConsentOptedIn()) {
          logDebug("Start tracking from data consent change.");

          AppsFlyerLib.getInstance().anonymizeUser(false);
          AppsFlyerLib.getInstance().start(Enhance.getApplicationInstance(), devKey);

          registerMoPubImpressionImpl();

        } else {
          logDebug("Stop tracking from data consent change.");

          AppsFlyerLib.getInstance().anonymizeUser(true);
          AppsFlyerLib.getInstance().stop(true, Enhance.getApplicationInstance());
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Checks run in order: feature flag, already-registered guard, then MoPub presence. Any one of
   * them can end the call with only a debug message.
   */
  private void registerMoPubImpressionImpl() {
    try {
      if (!ilrdReportingEnabled) {
        logDebug("AppsFlyer impression-level ad revenue feature is not enabled.");
        return;
      }

      if (ilrdImplRegistered) {
        logDebug("AppsFlyer impression-level ad revenue feature already is registered.");
        return;
      }

      // Detect whether the MoPub SDK is on the classpath
      boolean hasMopub = false;

      try {
        // Loading the class is the probe; getSimpleName just uses the result, and any exception or
        // error means MoPub is absent.
        Class.forName("com.mopub.network.ImpressionData").getSimpleName();
        hasMopub = true;
      } catch (Exception | Error e) {}

      if (!hasMopub) {
        logDebug("Can't register the impression-level ad revenue feature, because required MoPub sdk is not included.");
        return;
      }

      AppsFlyerAdRevenue.Builder builder = new AppsFlyerAdRevenue.Builder(Enhance.getApplicationInstance());

      builder.addNetworks(AppsFlyerAdRevenueWrapperType.MOPUB);

      // Set before initialize, so a registration that throws is not retried on later consent
      // changes.
      ilrdImplRegistered = true;
      AppsFlyerAdRevenue.initialize(builder.build());
      AppsFlyerAdRevenue.moPubWrapper().recordImpressionData();

      logDebug("The impression-level ad revenue feature has been registered!");

    } catch (Exception e) {
      e.printStackTrace();
    } catch (Error e) {
      e.printStackTrace();
    }
  }

  @Override
  public DataConsent.Type getRecommendedDataConsentType() {
    return DataConsent.Type.API;
  }

  /**
   * The superclass is always called first, even when AppsFlyer is not configured.
   */
  @Override
  public void logPurchaseEvent(String id, String currencyCode, double amount, HashMap<String, String> eventParams) {
    super.logPurchaseEvent(id, currencyCode, amount, eventParams);

    try {
      if (m_configured) {
        int quantity = 1;
        if (eventParams != null && eventParams.containsKey("quantity"))
          try {
            // A non-integer such as "2.5" fails to parse and leaves quantity at 1.
            quantity = Integer.parseInt(eventParams.get("quantity"));
          } catch (Exception e) {
            logDebug("Product quantity (" + eventParams.get("quantity") + ") must be an integer. Will use instead '1' as quantity");
          }

        Map<String, Object> eventValues = new HashMap<>();
        // Revenue is the amount as given and is not multiplied by quantity. For example, id
        // "gems", "USD", 0.99 and quantity "3" send af_revenue 0.99, af_content_id "gems",
        // af_currency "USD" and af_quantity 3.
        eventValues.put("af_revenue", amount);

        // af_content_type is only copied from the caller's parameters; it is never given a
        // default.
        if (eventParams != null)
          if (eventParams.containsKey("af_content_type"))
            eventValues.put("af_content_type", eventParams.get("af_content_type"));

        eventValues.put("af_content_id", id);
        eventValues.put("af_currency", currencyCode);
        eventValues.put("af_quantity", quantity);

        AppsFlyerLib.getInstance().logEvent(Enhance.getApplicationInstance(), "af_purchase", eventValues);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void activityOnCreate(Activity activity, Bundle savedInstanceState) {
    super.activityOnCreate(activity, savedInstanceState);
  }

  @Override
  public void logCustomEvent(String name) {
    // Delegates with an empty map, so AppsFlyer receives the event with no values.
    logCustomEvent(name, new HashMap<String, String>());
  }

  @Override
  public void logCustomEvent(String name, Map<String, String> eventParams) {
    if (this.m_configured) {
      try {
        // Copies the string map into the Object-valued map that logEvent takes. A null map throws
        // here and is logged as an exception.
        Map<String, Object> eventValue = new HashMap<String, Object>(eventParams);
        AppsFlyerLib.getInstance().logEvent(Enhance.getApplicationContext(), name, eventValue);
      } catch (Exception e) {
        logError("exception in AppsFlyer: " + e.toString(), e);
      } catch (Error e) {
        logError("error in AppsFlyer: " + e.toString(), e);
      }
    }
  }
}
