/*
 * Robolectric tests that build the AppsFlyer and Facebook analytics plug-ins against stub SDKs and
 * check what each plug-in sends by reading the stubs' log lines. setUp makes one Bundle the app's
 * manifest meta-data, hands the Application to Enhance, brings an Activity up and enables both
 * plug-ins. Each test edits that Bundle before it builds a plug-in through appsFlyer() or
 * facebook(). Both helpers first reset the class's static m_instance. Results come back through
 * logged() and assertContains().
 */
package com.sysafen.thirdparty.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import co.enhance.core.DataConsent;

import com.sysafen.enhance.Enhance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The two plug-ins, created and driven as the framework does, with the host's manifest meta-data. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final Bundle metaData = new Bundle();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Installs metaData as the package's manifest meta-data, which Enhance.getStringMetadata
        // and getBooleanMetadata read through the package manager.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        Enhance.setApplication(app);
        // Must come after setApplication: the lifecycle callbacks Enhance registers record the
        // resumed Activity, and without them getForegroundActivity would stay null.
        Robolectric.buildActivity(Activity.class).setup();
        metaData.putString("fgl.appsflyer.dev_key", "dev-key");
        metaData.putBoolean("fgl.appsflyer.enabled", true);
        metaData.putBoolean("fgl.facebook.analytics.enabled", true);
    }

    /** Creates the plug-in and initializes it opted in. */
    private static AnalyticsAppsFlyer appsFlyer() {
        // Clears the static m_instance before construction, so nothing kept there by an earlier
        // call or test remains.
        ReflectionHelpers.setStaticField(AnalyticsAppsFlyer.class, "m_instance", null);
        AnalyticsAppsFlyer appsFlyer = new AnalyticsAppsFlyer();
        // setDataConsentStatus calls onDataConsentStatusChange only when the status differs, so
        // this step from UNKNOWN to OPTED_IN reaches the plug-in, and it happens before
        // initialize().
        appsFlyer.setDataConsentStatus(DataConsent.Status.OPTED_IN);
        appsFlyer.initialize();
        return appsFlyer;
    }

    private AnalyticsFacebook facebook(String appId) {
        ReflectionHelpers.setStaticField(AnalyticsFacebook.class, "m_instance", null);
        // Set before the constructor runs; a null appId maps the key to null, so
        // Enhance.getStringMetadata returns null for it.
        metaData.putString("com.facebook.sdk.ApplicationId", appId);
        return new AnalyticsFacebook();
    }

    private static List<String> logged(String tag, String prefix) {
        // An empty prefix keeps every message of the tag in logged order, and ShadowLog
        // accumulates over the whole test unless cleared.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith(prefix)).collect(Collectors.toList());
    }

    private static void assertContains(String text, String... parts) {
        for (String part : parts) {
            // Passes the whole line as the failure message; parts are checked one at a time
            // because a HashMap prints its entries in no fixed order.
            assertTrue(text, text.contains(part));
        }
    }

    @Test
    public void appsFlyerPurchaseReachesTheSdk() {
        appsFlyer().logPurchaseEvent("gem-pack", "USD", 4.99, new HashMap<>(Map.of("quantity", "3", "af_content_type", "gems")));

        List<String> events = logged("AppsFlyer", "logEvent");
        assertEquals(1, events.size());
        // Checks the renaming: id becomes af_content_id, amount becomes af_revenue and quantity
        // becomes af_quantity, while af_content_type passes through as given.
        assertContains(events.get(0), "logEvent af_purchase {", "af_revenue=4.99", "af_currency=USD", "af_quantity=3",
                "af_content_id=gem-pack", "af_content_type=gems");
    }

    @Test
    public void appsFlyerNotConfiguredSendsNothing() {
        metaData.remove("fgl.appsflyer.dev_key");
        appsFlyer().logCustomEvent("level_up");
        // Restores the key, so the second plug-in differs from the first only in
        // fgl.appsflyer.enabled being false.
        metaData.putString("fgl.appsflyer.dev_key", "dev-key");
        metaData.putBoolean("fgl.appsflyer.enabled", false);
        appsFlyer().logPurchaseEvent("gem-pack", "USD", 4.99, new HashMap<>());

        assertEquals(List.of(), logged("AppsFlyer", "logEvent"));
    }

    @Test
    public void appsFlyerOptOutStopsAndAnonymizesOptInStartsAgain() {
        AnalyticsAppsFlyer appsFlyer = appsFlyer();
        // Drops the init and start lines, so only the lines caused by the consent changes are
        // compared.
        ShadowLog.clear();

        appsFlyer.setDataConsentStatus(DataConsent.Status.OPTED_OUT);
        appsFlyer.logCustomEvent("while_out");
        appsFlyer.setDataConsentStatus(DataConsent.Status.OPTED_IN);
        appsFlyer.logCustomEvent("level_up", Map.of("level", "2"));

        // The event sent while opted out is absent, because the stub logs only while started, and
        // no line carries the anonymized suffix.
        assertEquals(List.of("anonymizeUser true", "stopped", "anonymizeUser false", "started", "logEvent level_up {level=2}"),
                logged("AppsFlyer", ""));
    }

    @Test
    public void appsFlyerRegistersImpressionRevenueOnceAndOnlyWhenEnabled() {
        appsFlyer();
        assertEquals(List.of(), logged("AppsFlyerAdRevenue", ""));

        metaData.putBoolean("co.enhance.appsflyer.ilrd_reporting.enabled", true);
        AnalyticsAppsFlyer appsFlyer = appsFlyer();
        appsFlyer.setDataConsentStatus(DataConsent.Status.OPTED_OUT);
        appsFlyer.setDataConsentStatus(DataConsent.Status.OPTED_IN);

        // There is one initialized line despite the opt-out and opt-in on the second plug-in.
        assertEquals(List.of("initialized for [MOPUB]", "recording MoPub impression data"), logged("AppsFlyerAdRevenue", ""));
    }

    @Test
    public void appsFlyerBadQuantityAndNullParameters() {
        AnalyticsAppsFlyer appsFlyer = appsFlyer();
        appsFlyer.logPurchaseEvent("gem-pack", "USD", 4.99, new HashMap<>(Map.of("quantity", "three")));
        appsFlyer.logPurchaseEvent("coin", "EUR", 1.0, null);
        appsFlyer.logCustomEvent("level_up", null);

        List<String> events = logged("AppsFlyer", "logEvent");
        // Three calls give two events: the custom event with null parameters sends nothing, while
        // both purchases fall back to a quantity of 1.
        assertEquals(2, events.size());
        assertContains(events.get(0), "af_quantity=1");
        assertContains(events.get(1), "af_quantity=1", "af_content_id=coin");
    }

    @Test
    public void facebookPurchaseReachesTheSdk() {
        facebook("fb123").logPurchaseEvent("gem-pack", "USD", 4.99, new HashMap<>(Map.of("quantity", "3")));

        // The prefix "app " skips the activateApp lines, so only events are counted.
        List<String> events = logged("AppEventsLogger", "app ");
        assertEquals(1, events.size());
        // "fb123" is sent as app 123 because the fb prefix is stripped, and quantity becomes
        // fb_num_items.
        assertContains(events.get(0), "app 123: purchase 4.99 USD Bundle[{", "fb_num_items=3", "fb_content_id=gem-pack");
    }

    @Test
    public void facebookNotConfiguredSendsNothing() {
        // Covers a missing app id here, then a present id with the enabled flag false.
        facebook(null).logCustomEvent("level_up");
        metaData.putBoolean("fgl.facebook.analytics.enabled", false);
        facebook("fb123").logPurchaseEvent("gem-pack", "USD", 4.99, new HashMap<>());

        assertEquals(List.of(), logged("AppEventsLogger", "app "));
    }

    @Test
    public void facebookStripsAnUpperCasePrefixToo() {
        facebook("FB456").logCustomEvent("level_up");

        // The upper-case FB is stripped too, and a custom event without parameters goes out with a
        // null Bundle.
        assertEquals(List.of("app 456: level_up null"), logged("AppEventsLogger", "app "));
    }

    @Test
    public void facebookBadQuantityAndNullParameters() {
        AnalyticsFacebook facebook = facebook("fb123");
        facebook.logPurchaseEvent("gem-pack", "USD", 4.99, new HashMap<>(Map.of("quantity", "three")));
        facebook.logPurchaseEvent("coin", "EUR", 1.0, null);
        facebook.logCustomEvent("level_up", null);
        facebook.logCustomEvent("level_up", Map.of("level", "2"));

        List<String> events = logged("AppEventsLogger", "app ");
        // Four calls give three events: here the purchase with null parameters is dropped, unlike
        // with AppsFlyer, while the custom event with null parameters is sent with a null Bundle.
        assertEquals(3, events.size());
        assertContains(events.get(0), "fb_num_items=1");
        assertEquals(List.of("app 123: level_up null", "app 123: level_up Bundle[{level=2}]"), events.subList(1, 3));
    }
}
