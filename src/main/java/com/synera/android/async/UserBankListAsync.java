/*
 * Fetches the user's bank details on a background thread and gives the result to a
 * UserBankDetailsLoader on the main thread. doInBackground executes the first Request with
 * mApiClient, returning null if it throws. onPostExecute calls onUserBankDetailsSuccess for a
 * non-null response with code 200, and onUserBankDetailsFailed in every other case.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class UserBankListAsync extends CoreAsync<Request, Void, Response>{

    /**
     * Static, so one listener is shared by all instances, and the newest constructor call replaces
     * it for tasks already running.
     */
    private static UserBankDetailsLoader sUserBankDetailsLoader;
    private final String TAG = BankListAsync.class.getSimpleName();

    public UserBankListAsync(UserBankDetailsLoader UserBankDetailsLoader) {
        this.sUserBankDetailsLoader = UserBankDetailsLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {

        Request request = params[0];
        Response response = null;
        try {
            response = mApiClient.execute(request);
        } catch (Exception e) {
            // After printing and reporting the error to both crash services, the method falls
            // through and returns null.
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
            if(sUserBankDetailsLoader!=null){
                sUserBankDetailsLoader.onUserBankDetailsSuccess(response);
            }
        }else if(response == null || response.getResponseCode()!=200){
            if(sUserBankDetailsLoader!=null){
                sUserBankDetailsLoader.onUserBankDetailsFailed(response);
            }

        }

    }

    public interface UserBankDetailsLoader {
        void getUserBankDetails();
        void onUserBankDetailsSuccess(Response response);
        void onUserBankDetailsFailed(Response response);
    }
}
