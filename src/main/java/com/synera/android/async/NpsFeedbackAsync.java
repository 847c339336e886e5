package com.synera.android.async;

import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;

import java.io.IOException;

/**
 * Posts the NPS rating and answers: 200 goes to onFeedbackSubmitSuccessful, any other code to
 * onFeedbackSubmitFailed. No answer gives code 0.
 */
public class NpsFeedbackAsync extends CoreAsync<Request, Void, Response> {
    private static final String TAG = NpsFeedbackAsync.class.getSimpleName();
    private final NpsFeedbackLoader mNpsFeedbackLoader;

    public NpsFeedbackAsync(NpsFeedbackLoader npsFeedbackLoader) {
        mNpsFeedbackLoader = npsFeedbackLoader;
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
        if (response.getResponseCode() == 200) {
            mNpsFeedbackLoader.onFeedbackSubmitSuccessful(response);
        } else {
            mNpsFeedbackLoader.onFeedbackSubmitFailed(response);
        }
    }

    public interface NpsFeedbackLoader {
        void submitFeedback();
        void onFeedbackSubmitSuccessful(Response response);
        void onFeedbackSubmitFailed(Response response);
    }
}
