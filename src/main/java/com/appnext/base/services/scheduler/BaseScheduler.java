package com.appnext.base.services.scheduler;

import android.app.AlarmManager;
import android.os.Bundle;

import com.appnext.base.data.model.Task;

import java.util.List;

public abstract class BaseScheduler {
    /**
     * delay is the wall-clock time of the first run: one interval from now (a day for a daily
     * task), or now when forced. Only a one-off task carries the extra bundle.
     */
    public final void schedule(Task task, boolean force, Bundle bundle) {
        long interval = Task.TYPE_DAILY.equals(task.getType()) ? AlarmManager.INTERVAL_DAY : task.getInterval();
        long delay = System.currentTimeMillis() + (force ? 0 : interval);
        if (Task.TYPE_ONCE.equals(task.getType())) {
            scheduleOnce(task, delay, bundle);
        } else if (Task.TYPE_DAILY.equals(task.getType())) {
            scheduleDaily(task, delay, interval);
        } else {
            scheduleRepeating(task, delay, interval);
        }
    }

    public final void remove(Task task) {
        cancel(task);
    }

    public final void rescheduleAll(List<Task> tasks) {
        cancelAll(tasks);
        for (Task task : tasks) {
            schedule(task, false, null);
        }
    }

    protected abstract void scheduleRepeating(Task task, long delay, long interval);

    protected abstract void scheduleOnce(Task task, long delay, Bundle bundle);

    protected abstract void scheduleDaily(Task task, long delay, long interval);

    public abstract void cancel(Task task);

    public abstract void cancelAll(List<Task> tasks);
}
