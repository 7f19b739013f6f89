/*
 * Runs tasks on JobScheduler for BaseScheduler. Each of the three schedule hooks funnels into
 * setJob, which builds one JobInfo aimed at OperationJobService. The job id is the hash of the
 * task id. Its persistable extras carry the task key and, for a one-off task, the caller's extra
 * bundle. Because cancel uses the same hash as setJob, it removes the job that setJob built for
 * that task, and scheduling again under an existing id replaces the earlier job.
 */
package com.appnext.base.services.scheduler;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.appnext.base.data.model.Task;
import com.appnext.base.services.OperationJobService;

import java.util.List;

/**
 * JobScheduler (API 21+): one job per task, its id the task id's hash, as AlarmScheduler's request
 * code. A periodic job has no first-run time; JobScheduler runs it once in each interval.
 */
public final class LollipopScheduler extends BaseScheduler {
    private Context mContext;
    private JobScheduler jobScheduler;

    public LollipopScheduler(Context context) {
        // The application context is kept instead of the caller's context, and it is what the
        // job's ComponentName is built from.
        this.mContext = context.getApplicationContext();
        this.jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private void setJob(Task task, long delay, long interval, Bundle bundle) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("config_data_obj", task.getKey());
        if (bundle != null) {
            // A job keeps only persistable values: numbers and booleans as they are, the rest as text.
            PersistableBundle moreData = new PersistableBundle();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof Integer) {
                    moreData.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    moreData.putLong(key, (Long) value);
                } else if (value instanceof Boolean) {
                    moreData.putBoolean(key, (Boolean) value);
                } else {
                    // A null value is stored as a null string, not as the text "null".
                    moreData.putString(key, value == null ? null : String.valueOf(value));
                }
            }
            extras.putPersistableBundle("more_data", moreData);
        }
        // Two task ids with equal hash codes map to one job id, so the later job replaces the
        // earlier one.
        JobInfo.Builder builder = new JobInfo.Builder(task.getTaskId().hashCode(),
                new ComponentName(mContext, OperationJobService.class)).setExtras(extras);
        // A daily task arrives with INTERVAL_DAY (86400000) and an interval task with its own
        // interval, and both become periodic, so the delay is ignored. A one-off task arrives with
        // 0, and so does any task whose interval is 0 or less; these get a one-shot job.
        if (interval > 0) {
            builder.setPeriodic(interval);
        } else {
            // The wall-clock delay is turned back into a latency from now. For example, now +
            // 3600000 gives about 3600000. A forced run's delay equals the time of scheduling,
            // which is slightly in the past by this point, so max clamps the latency to 0.
            builder.setMinimumLatency(Math.max(0, delay - System.currentTimeMillis()));
        }
        jobScheduler.schedule(builder.build());
    }

    @Override
    protected void scheduleRepeating(Task task, long delay, long interval) {
        setJob(task, delay, interval, null);
    }

    @Override
    protected void scheduleOnce(Task task, long delay, Bundle bundle) {
        setJob(task, delay, 0, bundle);
    }

    @Override
    protected void scheduleDaily(Task task, long delay, long interval) {
        setJob(task, delay, interval, null);
    }

    @Override
    public void cancel(Task task) {
        // The task is cancelled by the same hash that setJob used as the job id.
        jobScheduler.cancel(task.getTaskId().hashCode());
    }

    @Override
    public void cancelAll(List<Task> tasks) {
        for (Task task : tasks) {
            cancel(task);
        }
    }
}
