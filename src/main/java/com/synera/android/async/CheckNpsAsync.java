package com.synera.android.async;

import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;

import java.io.IOException;

/**
 * Asks whether an order may still get NPS feedback (and for its survey) and hands every Response
 * to the loader, which reads the code itself. No answer gives code 0.
 */
public class CheckNpsAsync extends CoreAsync<Request, Void, Response> {
    private static final String TAG = CheckNpsAsync.class.getSimpleName();
    private final CheckNpsLoader mCheckNpsLoader;

    public CheckNpsAsync(CheckNpsLoader checkNpsLoader) {
        mCheckNpsLoader = checkNpsLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        try {
            return mApiClient.execute(params[0]);
        } catch (IOException e) {
            Logger.d(TAG, e.toString());
            Response response = new Response();
            response.setRequest(params[0]);
            return response;
        }
    }

    @Override
    protected void onPostExecute(Response response) {
        mCheckNpsLoader.onFeedbackStatus(response);
    }

    public interface CheckNpsLoader {
        void checkFeedbackStatus();
        void onFeedbackStatus(Response response);
    }
}
