package com.synera.android.async;

import android.os.AsyncTask;
import android.os.Build;

import com.synera.android.managers.CrashReportManager;
import com.synera.android.network.ApiClient;

public abstract class CoreAsync<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected ApiClient mApiClient = new ApiClient();

    /**
     * From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool lets several
     * requests run in parallel. Returns null if starting the task throws.
     */
    public AsyncTask<Params, Progress, Result> executeTask( Params... params ) {
        AsyncTask<Params, Progress, Result> task = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task = executeOnExecutor( THREAD_POOL_EXECUTOR, params );
            }
            else
                task = execute( params );
        } catch (Exception e) {
            CrashReportManager.logException("CoreAsync executeTask exception"+"\n"+e.toString());
        }
        return task;
    }

}
