package com.synera.android.async;

import android.os.AsyncTask;
import android.os.Build;

import com.synera.android.managers.CrashReportManager;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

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

    /**
     * Sends the request; one that gets no answer at all comes back as a Response with code 0 (the
     * screens show it as no internet), and the failure is reported.
     */
    protected Response fetch(Request request) {
        try {
            return mApiClient.execute(request);
        } catch (IOException e) {
            CrashReportManager.logException(getClass().getSimpleName() + " getting response issue\n" + e.toString());
            Response response = new Response();
            response.setRequest(request);
            return response;
        }
    }
}
