/*
 * Loads quick COD data in the background and classifies the response for a QuickCodLoader on the
 * main thread. The loader is held per instance. doInBackground sends the first Request and returns
 * null on an IOException. onPostExecute chooses between onQuickCodLoaded and onQuickCodEmpty from
 * the response code and body.
 */
package com.synera.android.async;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class QuickCodAsync extends CoreAsync<Request, Void, Response>{
    private final String TAG = QuickCodAsync.class.getSimpleName();
    private QuickCodLoader mQuickCodLoader;

    public QuickCodAsync(QuickCodLoader quickCodLoader) {
        this.mQuickCodLoader = quickCodLoader;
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
                FirebaseCrash.report(new Exception(TAG+" getting response issue"+"\n"+e.toString()));
            }
            return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // A null response or code 0 is reported as empty. A new Response stands in for null, so
        // the loader never receives null from this branch.
        if(response==null || response.getResponseCode()==0){
            mQuickCodLoader.onQuickCodEmpty(response != null ? response : new Response());

        }else if(response.getResponseCode()==204){
            mQuickCodLoader.onQuickCodEmpty(response);

        }else if(response.getBody()!=null && mQuickCodLoader != null){
            mQuickCodLoader.onQuickCodLoaded(response);
        }else if(TextUtils.isEmpty(response.getBody()) && mQuickCodLoader != null){
            mQuickCodLoader.onQuickCodEmpty(response);
        }
    }

    public interface QuickCodLoader {
        void loadQuickCod();
        void onQuickCodLoaded(Response response);
        void onQuickCodEmpty(Response response);
    }
}
