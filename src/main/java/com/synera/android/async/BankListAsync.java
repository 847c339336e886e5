/*
 * Fetches the bank list on a background thread and delivers the response to a BankListLoader on
 * the main thread. doInBackground runs the first Request through mApiClient. onPostExecute sends a
 * non-null response with code 200 to onBankListSuccess, and anything else to onBankListFailed.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class BankListAsync extends CoreAsync<Request, Void, Response>{
    /**
     * Static field, shared across instances: constructing another BankListAsync changes which
     * listener every pending task calls back.
     */
    private static BankListLoader sBankListLoader;
    private final String TAG = BankListAsync.class.getSimpleName();

    public BankListAsync(BankListLoader BankListLoader) {
        this.sBankListLoader = BankListLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {

        Request request = params[0];
        Response response = null;
        try {
            response = mApiClient.execute(request);
        } catch (Exception e) {
            // The exception is logged and reported to both crash services, and null is returned
            // instead of being rethrown.
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG+" getting response issue"+"\n"+e.toString()));
            FirebaseCrash.report(new Exception(TAG+" getting response issue"+"\n"+e.toString()));
        }
        return response;


    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if(response != null && response.getResponseCode() == 200){
            if(sBankListLoader!=null){
                sBankListLoader.onBankListSuccess(response);
            }
        }else if(response == null || response.getResponseCode()!=200){
            if(sBankListLoader!=null){
                sBankListLoader.onBankListFailed(response);
            }

        }

    }

    public interface BankListLoader {
        void getBanks();
        void onBankListSuccess(Response response);
        void onBankListFailed(Response response);
    }
}
