/*
 * Creates one scheduler when constructed and forwards every schedule, cancel and reschedule call
 * to it. The scheduler is a LollipopScheduler on API level 21 or higher and an AlarmScheduler
 * below that. getInstance shares a single lazily built instance across callers. If the scheduler
 * constructor throws, the error is swallowed and no scheduler is set.
 */
package com.appnext.base.services.manager;

import android.content.Context;
import android.os.Build;

import com.appnext.base.data.model.Task;
import com.appnext.base.services.scheduler.AlarmScheduler;
import com.appnext.base.services.scheduler.BaseScheduler;
import com.appnext.base.services.scheduler.LollipopScheduler;

import java.util.List;

public class SchedulerManager {
    /**
     * Volatile so that a thread skipping the synchronized block in getInstance sees a fully
     * constructed instance.
     */
    private static volatile SchedulerManager instance;
    private BaseScheduler scheduler;

    public SchedulerManager(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.scheduler = new LollipopScheduler(context);
            } else {
                this.scheduler = new AlarmScheduler(context);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Double-checked locking: only the first call's context is used, and later calls ignore their
     * argument.
     */
    public static SchedulerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SchedulerManager.class) {
                if (instance == null) {
                    instance = new SchedulerManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Passes no extra bundle, so task data travels only through the Task itself.
     */
    public final void schedule(Task task, boolean force) {
        this.scheduler.schedule(task, force, null);
    }

    public final void cancel(Task task) {
        this.scheduler.remove(task);
    }

    public final void rescheduleAll(List<Task> tasks) {
        this.scheduler.rescheduleAll(tasks);
    }
}
