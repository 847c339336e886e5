/*
 * Looks up a pincode on a background thread and returns the response to a PincodeLoader, provided
 * the given Activity is not finishing. The loader and activity are per instance. doInBackground
 * sends the first Request. onPostExecute then picks the success callback for code 200 or the
 * failure callback otherwise.
 */
package com.synera.android.async;

import android.app.Activity;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class PincodeAsync extends CoreAsync<Request, Void, Response> {
    private final String TAG = PincodeAsync.class.getSimpleName();
    private PincodeLoader mpincodeLoader;
    private Activity mActivity;

    public PincodeAsync(PincodeLoader pincodeLoader, Activity activity) {
        this.mpincodeLoader = pincodeLoader;
        this.mActivity = activity;
    }

    @Override
    protected Response doInBackground(Request... params) {
        Request request = params[0];
        Response response = null;
        try {
            response = mApiClient.execute(request);
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG+" getting response issue"+"\n"+e.toString()));
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // Skips both callbacks once the Activity is finishing, so the loader is not called for a
        // closing screen; mActivity must not be null.
        if(!mActivity.isFinishing())
            if(mpincodeLoader!=null && response!=null && response.getResponseCode()==200){
                    mpincodeLoader.onPincodeSuccess(response);
            }else if(mpincodeLoader!=null && (response==null || response.getResponseCode()!=200)){
                    mpincodeLoader.onPincodeFailed(response);
            }
    }

    public interface PincodeLoader {
        void onPincodeSuccess(Response response);
        void onPincodeFailed(Response response);
    }
}
