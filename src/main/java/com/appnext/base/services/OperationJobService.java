/*
 * Hands a JobScheduler job to OperationService. onStartJob copies the job's task key and any
 * persistable extra data into a service intent and starts the service, so that jobs and alarms
 * reach OperationService with the same extras.
 */
package com.appnext.base.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

/**
 * Runs a LollipopScheduler job: hands it on to OperationService with the extras that
 * AlarmScheduler's intents carry.
 */
public class OperationJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        Intent intent = new Intent(this, OperationService.class);
        intent.putExtra("config_data_obj", extras.getString("config_data_obj"));
        PersistableBundle moreData = extras.getPersistableBundle("more_data");
        if (moreData != null) {
            // The PersistableBundle is copied into a plain Bundle because OperationService reads
            // this extra with getBundleExtra.
            intent.putExtra("more_data", new Bundle(moreData));
        }
        startService(intent);
        // Returning false marks the job finished at once, because the work now runs in the started
        // service.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
