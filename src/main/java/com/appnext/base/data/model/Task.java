package com.appnext.base.data.model;

/**
 * A task the scheduler runs: its id names the alarm or job, its key tells OperationService what
 * to run. The type says whether it runs once, daily or every interval ms.
 */
public class Task {
    public static final String TYPE_ONCE = "once";
    public static final String TYPE_DAILY = "daily";
    public static final String TYPE_INTERVAL = "interval";

    private final String taskId;
    private final String key;
    private final String type;
    private final long interval;

    public Task(String taskId, String key, String type, long interval) {
        this.taskId = taskId;
        this.key = key;
        this.type = type;
        this.interval = interval;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public long getInterval() {
        return interval;
    }
}
