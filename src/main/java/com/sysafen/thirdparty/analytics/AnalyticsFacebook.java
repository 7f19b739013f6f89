/*
 * Connects Facebook app events to the Enhance analytics plugin interface. All setup happens in the
 * constructor: it reads the app id, strips its "fb" prefix, and, if analytics is enabled,
 * activates app events, informs the lifecycle tracker of the foreground activity and creates a
 * logger. Each logging method then requires both m_configured and a non-null logger, and otherwise
 * does nothing. This class has no data consent handling.
 */
package com.sysafen.thirdparty.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.appevents.internal.ActivityLifecycleTracker;
import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.AnalyticsSdk;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AnalyticsFacebook extends AnalyticsSdk {
  static public final String SDK_ID = "facebook";
  static public final String SDK_NAME = "Facebook";
  static public final String SDK_VERSION = "9.0.0";

  /**
   * Only the first instance runs setup; later instances return early and stay unconfigured, so
   * their logging calls do nothing.
   */
  static private AnalyticsFacebook m_instance;
  private String appId;

  private boolean m_configured;
  private AppEventsLogger logger;

  public AnalyticsFacebook() {
    // Make sure that we don't instantiate the class more than one
    if (m_instance != null)
      return;
    m_instance = this;

    appId = Enhance.getStringMetadata("com.facebook.sdk.ApplicationId");

    // Strip the "fb" prefix from the app id
    if (appId != null && appId.toLowerCase(Locale.ROOT).startsWith("fb"))
      appId = appId.substring(2);

    if (appId == null || !Enhance.getBooleanMetadata("fgl.facebook.analytics.enabled"))
      logDebug("not configured");
    else {
      Activity activity = Enhance.getForegroundActivity();

      try {
        AppEventsLogger.activateApp(Enhance.getApplicationInstance());

        // Separate try, so a tracker failure is printed but does not stop the logger from being
        // created or the SDK from being marked configured.
        try {
          // Reports create and then resume for the activity already on screen, since it started
          // before this setup ran.
          ActivityLifecycleTracker.onActivityCreated(activity);
          ActivityLifecycleTracker.onActivityResumed(activity);
        } catch (Exception e) {
          e.printStackTrace();
        } catch (Error e) {
          e.printStackTrace();
        }

        // The logger is tied to the foreground activity and to the prefix-stripped app id.
        logger = AppEventsLogger.newLogger(activity, appId);

        logDebug("initialize SDK");
        m_configured = true;
      } catch (Exception e) {
        logError("exception in Facebook: " + e.toString(), e);
      } catch (Error e) {
        logError("error in Facebook: " + e.toString(), e);
      }
    }
  }

  @Override
  public boolean autoEnable() {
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
  public void activityOnCreate(Activity activity, Bundle savedInstanceState) {
    super.activityOnCreate(activity, savedInstanceState);
  }

  @Override
  public void logCustomEvent(String eventName) {
    if (m_configured)
      if (logger != null) {
        try {
          logger.logEvent(eventName);
        } catch (Exception e) {
          logError("exception in Facebook: " + e.toString(), e);
        } catch (Error e) {
          logError("error in Facebook: " + e.toString(), e);
        }
      }
  }

  @Override
  public void logCustomEvent(String event, Map<String, String> eventParams) {
    if (m_configured && logger != null) {
      try {
        // With no parameters, the call falls back to the plain event. Otherwise every value is
        // copied into the Bundle as a string.
        if (eventParams != null) {
          Bundle parameters = new Bundle();
          for (String key : eventParams.keySet())
            parameters.putString(key, eventParams.get(key));
          logger.logEvent(event, parameters);
        } else
          logCustomEvent(event);
      } catch (Exception e) {
        logError("exception in Facebook: " + e.toString(), e);
      } catch (Error e) {
        logError("error in Facebook: " + e.toString(), e);
      }
    }
  }

  private double convertMicrosToDouble(int micros) {
    return micros / 1000000.0;
  }

  @Override
  public void logPurchaseEvent(String id, String currencyCode, double amount, HashMap<String, String> eventParams) {
    if (m_configured && logger != null) {
      try {
        Bundle params = new Bundle();

        int quantity = 1;
        // eventParams must not be null; otherwise the call fails inside the try and only an error
        // is logged.
        if (eventParams.containsKey("quantity"))
          try {
            // A non-integer quantity such as "two" keeps the default of 1.
            quantity = Integer.parseInt(eventParams.get("quantity"));
          } catch (Exception e) {
            logDebug("Product quantity (" + eventParams.get("quantity") + ") must be an integer. Will use instead '1' as quantity");
          }

        params.putString("fb_content_type", "product");
        params.putString("fb_content_id", id);
        params.putString("fb_content", id);
        params.putInt("fb_num_items", quantity);

        // BigDecimal.valueOf goes through Double.toString, so 0.99 stays exactly 0.99.
        // Currency.getInstance throws for a code that is not ISO 4217, and then only an error is
        // logged.
        logger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currencyCode), params);
      } catch (Exception e) {
        logError("exception in Facebook", e);
      } catch (Error e) {
        logError("error in Facebook", e);
      }
    }
  }
}
