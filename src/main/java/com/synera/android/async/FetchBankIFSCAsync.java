/*
 * Runs one bank lookup request in the background and hands the result to a FetchBankLoader on the
 * main thread. The first Request goes through mApiClient. In onPostExecute a non-null response
 * with code 200 reaches onBankFetchSuccess, and every other case reaches onBankFetchFailed. The
 * listener field is static, so it is shared across instances.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class FetchBankIFSCAsync extends CoreAsync<Request, Void, Response>{

    private static FetchBankLoader sFetchBankLoader;
    private final String TAG = BankListAsync.class.getSimpleName();

    public FetchBankIFSCAsync(FetchBankLoader FetchBankLoader) {
        // Overwrites the shared static listener, so a task created earlier will report to this
        // listener if it finishes later.
        this.sFetchBankLoader = FetchBankLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {

        Request request = params[0];
        Response response = null;
        try {
            response = mApiClient.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are swallowed after logging; the task then returns null rather than
            // failing.
            Crashlytics.logException(new Throwable(TAG+" getting response issue"+"\n"+e.toString()));
            FirebaseCrash.report(new Exception(TAG+" getting response issue"+"\n"+e.toString()));
        }
        return response;


    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if(response != null && response.getResponseCode() == 200){
            if(sFetchBankLoader != null){
                sFetchBankLoader.onBankFetchSuccess(response);
            }
        }else if(response == null || response.getResponseCode() != 200){
            if(sFetchBankLoader != null){
                sFetchBankLoader.onBankFetchFailed(response);
            }

        }

    }

    public interface FetchBankLoader {
        void onBankFetchSuccess(Response response);
        void onBankFetchFailed(Response response);
    }


}
