/*
 * Runs the whole program in one Robolectric test and prints what each call gives back, asserting
 * nothing. It schedules tasks as JobScheduler jobs and as alarms, running the service that each
 * one starts. It reads SettingsStore. It drives the three ad adapters with MoPub listeners that
 * print every callback. Last, it sets up two analytics plug-ins from manifest meta-data and logs
 * events before and after consent is withdrawn. Robolectric's log goes to standard output, so the
 * log lines interleave with the printed results in call order.
 */
package com.mopub.mobileads;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.enhance.ads.InterstitialAd;
import co.enhance.ads.RewardedAd;
import co.enhance.core.DataConsent;

import com.appnext.base.data.model.Task;
import com.appnext.base.services.OperationJobService;
import com.appnext.base.services.OperationService;
import com.appnext.base.services.manager.SchedulerManager;
import com.appnext.base.services.scheduler.AlarmScheduler;
import com.appnext.core.settings.SettingsStore;
import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.AnalyticsSdk;
import com.sysafen.thirdparty.analytics.AnalyticsAppsFlyer;
import com.sysafen.thirdparty.analytics.AnalyticsFacebook;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the hosts' parts: a library caller for the scheduler and the settings, MoPub for the ad
 * adapters (from MoPub's own package, as its loader calls them), and the analytics framework for
 * the plug-ins. It prints what each call gives back; the log lines are the library's and the
 * stand-ins'. Run: mvn test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void run() throws Exception {
        // The log stream must be redirected before any call so that every log line is printed in
        // order.
        ShadowLog.stream = System.out;
        scheduler();
        ads();
        analytics();
    }

    private void scheduler() {
        System.out.println("== scheduler (JobScheduler)");
        SchedulerManager manager = SchedulerManager.getInstance(app);
        Task sync = new Task("sync", "config_sync", Task.TYPE_DAILY, 0);
        Task report = new Task("report", "send_report", Task.TYPE_ONCE, 60000);
        // The daily task becomes a job repeating every 86400000 ms. The forced one-off task gets a
        // latency of 0, and its 60000 ms interval goes unused.
        manager.schedule(sync, false);
        manager.schedule(report, true);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        printJobs("scheduled", jobs);
        manager.cancel(report);
        printJobs("after cancel(report)", jobs);
        // Only the sync task is passed in, so exactly one job is pending afterwards, which is what
        // get(0) below relies on.
        manager.rescheduleAll(Arrays.asList(sync));
        printJobs("after rescheduleAll", jobs);
        JobParameters params = mock(JobParameters.class);
        when(params.getExtras()).thenReturn(jobs.getAllPendingJobs().get(0).getExtras());
        Robolectric.setupService(OperationJobService.class).onStartJob(params);
        runStartedService();

        System.out.println("== scheduler (alarms, below API 21)");
        AlarmScheduler alarmScheduler = new AlarmScheduler(app);
        Task refresh = new Task("refresh", "refresh_ads", Task.TYPE_INTERVAL, 900000);
        // A forced interval task is due now and repeats every 900000 ms.
        alarmScheduler.schedule(refresh, true, null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            System.out.println("alarm: type " + alarm.getType() + ", at " + alarm.getTriggerAtMs() + ", every "
                    + alarm.getIntervalMs() + " ms, key " + shadowOf(alarm.operation).getSavedIntent().getStringExtra("config_data_obj"));
        }
        // Firing the alarm starts OperationService with the task key, and runStartedService then
        // picks up that intent.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        runStartedService();
        alarmScheduler.remove(refresh);
        System.out.println("alarms after remove(refresh): " + alarms.getScheduledAlarms().size());

        System.out.println("== settings");
        SettingsStore settings = new SettingsStore("{\"settings\":{\"interval\":3600},"
                + "\"new\":{\"banner\":\"on\"},\"existing\":{\"banner\":\"off\"}}");
        System.out.println("getSetting(interval) = " + settings.getSetting("interval"));
        System.out.println("getValue(new, banner) = " + settings.getValue("new", "banner"));
        // The "existing" section has no "video" key, so null is printed.
        System.out.println("getValue(existing, video) = " + settings.getValue("existing", "video"));
    }

    private static void printJobs(String when, JobScheduler jobs) {
        System.out.print(when + ":");
        for (JobInfo job : jobs.getAllPendingJobs()) {
            // The printed job id is the hash of the task id. A periodic job shows its interval,
            // and a one-shot job shows its latency.
            System.out.print(" [job " + job.getId() + " key " + job.getExtras().getString("config_data_obj")
                    + (job.isPeriodic() ? " every " + job.getIntervalMillis() : " after " + job.getMinLatencyMillis()) + " ms]");
        }
        System.out.println();
    }

    /** Plays the system's part: the service that an alarm or a job started now runs. */
    private void runStartedService() {
        // Each call takes the next started-service intent in order, so there is exactly one call
        // per alarm or job run.
        Intent intent = shadowOf(app).getNextStartedService();
        System.out.println("started " + intent.getComponent().getShortClassName() + " with key " + intent.getStringExtra("config_data_obj"));
        OperationService service = Robolectric.buildService(OperationService.class, intent).create().startCommand(0, 1).get();
        System.out.println("OperationService stopped itself: " + shadowOf(service).isStoppedBySelf());
    }

    /** A MoPub listener that prints each callback it gets. */
    private static <T> T printing(Class<T> type) {
        // The proxy implements the listener interface and prints every method with its arguments.
        // Returning null serves its void callbacks.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            System.out.println("MoPub got " + method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
            return null;
        }));
    }

    private void ads() throws Exception {
        Map<String, String> serverExtras = Map.of("adUnitCode", "unit-1", "publisherId", "42");
        // A publisherId that is not a number makes the second load of each ad kind report a
        // configuration error.
        Map<String, String> badExtras = Map.of("adUnitCode", "unit-1", "publisherId", "forty-two");

        System.out.println("== banner");
        CustomEventBanner.CustomEventBannerListener bannerListener = printing(CustomEventBanner.CustomEventBannerListener.class);
        EnhanceAdsBanner banner = new EnhanceAdsBanner();
        banner.loadBanner(app, bannerListener, Map.of("com_mopub_ad_width", 320, "com_mopub_ad_height", 50), serverExtras);
        // The banner is invalidated after its load, so nothing more reaches the printing listener
        // from it.
        banner.onInvalidate();
        new EnhanceAdsBanner().loadBanner(app, bannerListener, Map.of("com_mopub_ad_width", 320, "com_mopub_ad_height", 50), badExtras);

        System.out.println("== interstitial");
        CustomEventInterstitial.CustomEventInterstitialListener interstitialListener =
                printing(CustomEventInterstitial.CustomEventInterstitialListener.class);
        EnhanceAdsInterstitial interstitial = new EnhanceAdsInterstitial();
        interstitial.loadInterstitial(activity, interstitialListener, Map.of(), serverExtras);
        interstitial.showInterstitial();
        InterstitialAd interstitialAd = ReflectionHelpers.getField(interstitial, "interstitialAd");
        interstitialAd.click();
        interstitialAd.close();
        interstitial.onInvalidate();
        new EnhanceAdsInterstitial().loadInterstitial(activity, interstitialListener, Map.of(), badExtras);

        System.out.println("== rewarded video");
        EnhanceAdsRewardedVideo video = new EnhanceAdsRewardedVideo();
        System.out.println("checkAndInitializeSdk = " + video.checkAndInitializeSdk(activity, Map.of(), serverExtras));
        video.loadWithSdkInitialized(activity, Map.of(), serverExtras);
        // Whether a video is available is printed after the load and before it is shown.
        System.out.println("hasVideoAvailable = " + video.hasVideoAvailable());
        video.showVideo();
        RewardedAd rewardedAd = ReflectionHelpers.getField(video, "rewardedAd");
        rewardedAd.click();
        rewardedAd.watchToEnd();
        rewardedAd.close();
        video.onInvalidate();
        // Without an adUnitCode, checkAndInitializeSdk returns false.
        System.out.println("checkAndInitializeSdk without adUnitCode = " + video.checkAndInitializeSdk(activity, Map.of(), Map.of()));
        new EnhanceAdsRewardedVideo().loadWithSdkInitialized(activity, Map.of(), badExtras);
    }

    private void analytics() {
        System.out.println("== analytics");
        Bundle metaData = new Bundle();
        metaData.putString("fgl.appsflyer.dev_key", "example-dev-key");
        metaData.putBoolean("fgl.appsflyer.enabled", true);
        metaData.putBoolean("co.enhance.appsflyer.ilrd_reporting.enabled", true);
        metaData.putString("com.facebook.sdk.ApplicationId", "fb1234567890");
        metaData.putBoolean("fgl.facebook.analytics.enabled", true);
        // The keys are placed in the application's manifest meta-data as the package manager
        // reports it, before Enhance.setApplication is called.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        Enhance.setApplication(app);
        Robolectric.buildActivity(Activity.class).setup();

        HashMap<String, String> purchase = new HashMap<>(Map.of("quantity", "2"));
        for (AnalyticsSdk sdk : List.of(new AnalyticsAppsFlyer(), new AnalyticsFacebook())) {
            System.out.println("-- " + sdk.getSdkName() + " " + sdk.getSdkVersion() + ", requires data consent: " + sdk.requiresDataConsent());
            // Consent is granted before initialize. It is withdrawn afterwards so that the last
            // event shows what logging does after opting out.
            sdk.setDataConsentStatus(DataConsent.Status.OPTED_IN);
            sdk.initialize();
            sdk.logPurchaseEvent("gem_pack", "USD", 4.99, purchase);
            sdk.logCustomEvent("level_up", Map.of("level", "3"));
            sdk.setDataConsentStatus(DataConsent.Status.OPTED_OUT);
            sdk.logCustomEvent("after_opt_out");
        }
    }
}
