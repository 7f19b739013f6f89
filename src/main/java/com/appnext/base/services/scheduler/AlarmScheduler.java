/*
 * Schedules tasks with AlarmManager. Each task becomes a PendingIntent that starts
 * OperationService and carries the task key as the "config_data_obj" extra. Its request code is
 * the hash of the task id, which is how cancel later finds the same PendingIntent again. One-off,
 * repeating and daily schedules all go through setAlarm. All failures are swallowed silently.
 */
package com.appnext.base.services.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.appnext.base.data.model.Task;
import com.appnext.base.services.OperationService;

import java.util.Iterator;
import java.util.List;

public final class AlarmScheduler extends BaseScheduler {
    /**
     * Application context, so the scheduler does not keep an Activity alive.
     */
    private Context mContext;
    private AlarmManager alarmManager;

    public AlarmScheduler(Context context) {
        try {
            this.mContext = context.getApplicationContext();
            this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        } catch (Throwable th) {
        }
    }

    /**
     * The delay is used as an RTC trigger time, meaning wall-clock milliseconds since the epoch
     * rather than an offset from now. An interval above zero makes the alarm repeat inexactly, and
     * zero or less makes it fire once.
     */
    private void setAlarm(String taskId, String key, long delay, long interval, Bundle bundle) {
        try {
            Intent intent = new Intent(this.mContext, OperationService.class);
            intent.putExtra("config_data_obj", key);
            if (bundle != null) {
                intent.putExtra("more_data", bundle);
            }
            // Two task ids with equal hash codes map to the same request code and so to the same
            // PendingIntent.
            int requestCode = taskId.hashCode();
            // FLAG_UPDATE_CURRENT makes rescheduling the same task replace the extras of the
            // existing PendingIntent instead of creating a second one.
            PendingIntent service = PendingIntent.getService(this.mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (interval > 0) {
                // RTC alarms do not wake a sleeping device, so they fire at the next wake-up after
                // the trigger time.
                this.alarmManager.setInexactRepeating(AlarmManager.RTC, delay, interval, service);
            } else {
                this.alarmManager.set(AlarmManager.RTC, delay, service);
            }
        } catch (Throwable th) {
        }
    }

    @Override
    protected final void scheduleRepeating(Task task, long delay, long interval) {
        setAlarm(task.getTaskId(), task.getKey(), delay, interval, null);
    }

    @Override
    protected final void scheduleOnce(Task task, long delay, Bundle bundle) {
        setAlarm(task.getTaskId(), task.getKey(), delay, 0, bundle);
    }

    @Override
    public final void cancel(Task task) {
        try {
            Intent intent = new Intent(this.mContext, OperationService.class);
            // PendingIntent matching ignores extras, so this bare intent with the task's hash code
            // still matches the one built in setAlarm; FLAG_CANCEL_CURRENT also invalidates it.
            alarmManager.cancel(PendingIntent.getService(this.mContext, task.getTaskId().hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT));
            // Also stops OperationService if it is running.
            this.mContext.stopService(new Intent(this.mContext, OperationService.class));
        } catch (Throwable th) {
        }
    }

    @Override
    protected final void scheduleDaily(Task task, long delay, long interval) {
        // Fixed one-day repeat, whatever the interval.
        setAlarm(task.getTaskId(), task.getKey(), delay, AlarmManager.INTERVAL_DAY, null);
    }

    /**
     * A null list is a no-op; otherwise each task is passed to cancel, which handles its own
     * failures.
     */
    @Override
    public final void cancelAll(List<Task> tasks) {
        if (tasks == null) {
            return;
        }

        try {
            Iterator<Task> it = tasks.iterator();
            while (it.hasNext()) {
                cancel(it.next());
            }
        } catch (Throwable th) {
        }
    }
}
