/*
 * Sends one add-bank Request off the main thread and reports the outcome to an AddBankLoader on
 * the main thread. doInBackground passes the first argument to the inherited mApiClient.
 * onPostExecute then calls onAddBankSuccess only for a non-null response with code 200, and
 * onAddBankFailed otherwise.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class AddBankAsync extends CoreAsync<Request, Void, Response>{
    /**
     * Static, so all instances share one listener: each constructor call replaces the listener
     * that any earlier task still running will report to.
     */
    private static AddBankLoader sAddBankLoader;
    private final String TAG = AddBankAsync.class.getSimpleName();

    public AddBankAsync(AddBankLoader addBankLoader) {
        this.sAddBankLoader = addBankLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {

        // Only the first argument is sent; executing with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        Request request = params[0];
        Response response = null;
        try {
            response = mApiClient.execute(request);
        } catch (Exception e) {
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
            if(sAddBankLoader!=null){
                sAddBankLoader.onAddBankSuccess(response);
            }
        }else if(response == null || response.getResponseCode()!=200){
            if(sAddBankLoader!=null){
                sAddBankLoader.onAddBankFailed(response);
            }

        }

    }

    public interface AddBankLoader {
        void addBank();
        void onAddBankSuccess(Response response);
        void onAddBankFailed(Response response);
    }
}
