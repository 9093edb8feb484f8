package com.ibpush.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import java.util.concurrent.TimeUnit;

import utils.Logger;
import zenralio.app.TwsApp;

/**
 * Periodic job that tries again to start the push service while it cannot run (for example
 * without network). Each run hands over to TwsApp.startOrStopIbPushService.
 */
public class PushJobSchedulerService extends JobService {

    public static final int JOB_ID = 0x1b0;
    public static final long PERIOD_MS = TimeUnit.MINUTES.toMillis(15);

    /** Schedules the job once; an already pending job is kept. */
    public static void schedule(Context context) {
        final JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        if (scheduler == null) {
            Logger.warn("PushJobSchedulerService.schedule: no JobScheduler");
            return;
        }
        if (scheduler.getPendingJob(JOB_ID) != null) {
            return;
        }
        final JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, PushJobSchedulerService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(PERIOD_MS)
                .build();
        final int result = scheduler.schedule(job);
        Logger.info("PushJobSchedulerService.schedule: result=" + result, false);
    }

    public static void cancel(Context context) {
        final JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        if (scheduler != null) {
            scheduler.cancel(JOB_ID);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        final TwsApp app = TwsApp.instance;
        if (app != null) {
            app.startOrStopIbPushService(null);
        }
        // the work is posted to the platform; nothing keeps running in this job
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
