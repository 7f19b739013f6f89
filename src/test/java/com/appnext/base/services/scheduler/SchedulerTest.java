/*
 * Tests the schedulers under Robolectric. Through SchedulerManager it inspects the JobScheduler
 * jobs that schedule, cancel and rescheduleAll leave behind. Through AlarmScheduler it inspects
 * the shadow AlarmManager's alarms. Two tests follow a task all the way through: they feed a job's
 * extras to OperationJobService or fire an alarm, then run the OperationService that was started
 * and check its log line and that it stopped itself.
 */
package com.appnext.base.services.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.appnext.base.data.model.Task;
import com.appnext.base.services.OperationJobService;
import com.appnext.base.services.OperationService;
import com.appnext.base.services.manager.SchedulerManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {
    private static final long HOUR = 3600000;
    /**
     * The one-off task's HOUR interval is used only as the delay before its single run.
     */
    private final Task once = new Task("t-once", "key-once", Task.TYPE_ONCE, HOUR);
    /**
     * The daily task's own interval of 0 is never used, because BaseScheduler substitutes a full
     * day.
     */
    private final Task daily = new Task("t-daily", "key-daily", Task.TYPE_DAILY, 0);
    private final Task repeating = new Task("t-repeat", "key-repeat", Task.TYPE_INTERVAL, HOUR);

    private final Application app = RuntimeEnvironment.getApplication();
    private final JobScheduler jobScheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private SchedulerManager manager;

    @Before
    public void setUp() {
        // Clearing the static instance field means the getInstance call below starts from no
        // manager in each test.
        ReflectionHelpers.setStaticField(SchedulerManager.class, "instance", null);
        manager = SchedulerManager.getInstance(app);
    }

    private JobInfo job(Task task) {
        // The job is looked up by the same hash of the task id that LollipopScheduler uses as its
        // job id. The result is null once the job is cancelled.
        return jobScheduler.getPendingJob(task.getTaskId().hashCode());
    }

    /** Plays the system's part: OperationService runs the intent it was started with. */
    private void assertServiceRuns(Intent started, String logged) {
        assertEquals(OperationService.class.getName(), started.getComponent().getClassName());
        // startId 1 is what OperationService passes to stopSelf, so isStoppedBySelf can be checked
        // right after.
        OperationService service = Robolectric.buildService(OperationService.class, started).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // OperationService logs "run task <key>", plus " with <bundle>" only when the intent
        // carries more_data.
        assertEquals(logged, ShadowLog.getLogsForTag("OperationService").get(0).msg);
    }

    @Test
    public void scheduledJobRunsOperationServiceWithTheTaskKey() {
        manager.schedule(repeating, false);

        JobParameters params = mock(JobParameters.class);
        // The mock hands the pending job's own persistable extras to onStartJob, just as the
        // system would when the job runs.
        when(params.getExtras()).thenReturn(job(repeating).getExtras());
        Robolectric.setupService(OperationJobService.class).onStartJob(params);
        assertServiceRuns(shadowOf(app).getNextStartedService(), "run task key-repeat");
    }

    @Test
    public void eachKindOfTaskGetsItsJob() {
        manager.schedule(once, false);
        manager.schedule(daily, false);
        manager.schedule(repeating, false);

        assertFalse(job(once).isPeriodic());
        // The one-off task's latency is delay - now = (now + 3600000) - now. The 1000 ms margin
        // covers the clock moving between the two readings.
        assertTrue(Math.abs(job(once).getMinLatencyMillis() - HOUR) < 1000);
        // The daily task's interval of 0 is replaced by AlarmManager.INTERVAL_DAY, which is
        // 86400000.
        assertEquals(86400000, job(daily).getIntervalMillis());
        assertEquals(HOUR, job(repeating).getIntervalMillis());
    }

    @Test
    public void cancelRemovesOnlyThatTask() {
        manager.schedule(once, false);
        manager.schedule(repeating, false);

        manager.cancel(once);

        List<JobInfo> pending = jobScheduler.getAllPendingJobs();
        assertEquals(1, pending.size());
        // The only job left must be the repeating one, recognised by its task key.
        assertEquals("key-repeat", pending.get(0).getExtras().getString("config_data_obj"));
    }

    @Test
    public void rescheduleAllReplacesAForcedRunWithAPlainOne() {
        manager.schedule(once, true);
        manager.schedule(repeating, false);
        // A forced run puts the delay at now, so setJob clamps the latency to 0.
        assertEquals(0, job(once).getMinLatencyMillis());

        manager.rescheduleAll(Arrays.asList(once, repeating));

        assertEquals(2, jobScheduler.getAllPendingJobs().size());
        // rescheduleAll cancels every task and then schedules each one again without force, so the
        // one-off latency returns to about an hour.
        assertTrue(job(once).getMinLatencyMillis() > 0);
    }

    @Test
    public void alarmStartsOperationServiceWithTheTaskKey() {
        Bundle moreData = new Bundle();
        moreData.putString("source", "test");
        long before = System.currentTimeMillis();

        new AlarmScheduler(app).schedule(once, true, moreData);

        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The trigger time must fall between the readings taken before and after scheduling,
        // because a forced alarm fires at the current wall-clock time.
        assertTrue(alarm.getTriggerAtMs() >= before && alarm.getTriggerAtMs() <= System.currentTimeMillis());
        alarms.fireAlarm(alarm);
        // The Bundle's text form appears in the log because only a one-off task carries the extra
        // bundle through to the service.
        assertServiceRuns(shadowOf(app).getNextStartedService(), "run task key-once with Bundle[{source=test}]");
    }

    @Test
    public void eachKindOfTaskGetsItsAlarmAndCancelRemovesThem() {
        AlarmScheduler scheduler = new AlarmScheduler(app);
        scheduler.schedule(once, false, null);
        scheduler.schedule(daily, false, null);
        scheduler.schedule(repeating, false, null);

        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            String key = shadowOf(alarm.operation).getSavedIntent().getStringExtra("config_data_obj");
            // The expected repeat interval is chosen by task key: 0 for the one-off alarm,
            // 86400000 for the daily one and HOUR otherwise. The key also serves as the assertion
            // message.
            long interval = key.equals("key-once") ? 0 : key.equals("key-daily") ? 86400000 : HOUR;
            assertEquals(key, interval, alarm.getIntervalMs());
        }
        scheduler.remove(daily);
        // Removing the daily task leaves the one-off and repeating alarms. cancelAll then clears
        // those two.
        assertEquals(2, alarms.getScheduledAlarms().size());
        scheduler.cancelAll(Arrays.asList(once, repeating));
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
