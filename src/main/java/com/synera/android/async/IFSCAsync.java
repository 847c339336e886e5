/*
 * Requests an IFSC in the background and reports to an IFSCLoader on the main thread.
 * doInBackground executes the first Request with mApiClient and returns null if that throws.
 * onPostExecute calls onGetIFSCSuccess for a non-null response coded 200 and onGetIFSCFailed for
 * the rest. Because the listener is static, every IFSCAsync instance shares it.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class IFSCAsync extends CoreAsync<Request, Void, Response>{
    private static IFSCLoader sIFSCLoader;
    private final String TAG = IFSCAsync.class.getSimpleName();

    public IFSCAsync(IFSCLoader IFSCLoader) {
        // Assigning the static field means the most recent constructor call decides which listener
        // all running tasks use.
        this.sIFSCLoader = IFSCLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {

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
            if(sIFSCLoader != null){
                sIFSCLoader.onGetIFSCSuccess(response);
            }
        }else if(response == null || response.getResponseCode() != 200){
            if(sIFSCLoader != null){
                sIFSCLoader.onGetIFSCFailed(response);
            }

        }

    }

    public interface IFSCLoader {
        void getIFSC(String bank, String branch);
        void onGetIFSCSuccess(Response response);
        void onGetIFSCFailed(Response response);
    }
}
