package com.appnext.base.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * Started by the alarms and jobs of the schedulers: runs the task that "config_data_obj" names,
 * then stops itself.
 */
public class OperationService extends Service {
    private static final String TAG = "OperationService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle moreData = intent.getBundleExtra("more_data");
            Log.i(TAG, "run task " + intent.getStringExtra("config_data_obj")
                    + (moreData == null ? "" : " with " + moreData));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
