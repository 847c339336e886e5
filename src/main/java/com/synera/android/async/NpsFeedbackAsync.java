/*
 * Sends one feedback request on a worker thread and hands the Response to the loader on the main
 * thread. Only an exact 200 counts as success, so any other 2xx status, such as 201 or 204,
 * reaches onFeedbackSubmitFailed.
 */
package com.synera.android.async;

import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Posts the NPS rating and answers: 200 goes to onFeedbackSubmitSuccessful, any other code to
 * onFeedbackSubmitFailed. No answer gives code 0.
 */
public class NpsFeedbackAsync extends CoreAsync<Request, Void, Response> {
    private final NpsFeedbackLoader mNpsFeedbackLoader;

    public NpsFeedbackAsync(NpsFeedbackLoader npsFeedbackLoader) {
        mNpsFeedbackLoader = npsFeedbackLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        // Only the first Request given to execute is sent; any further ones are ignored.
        return fetch(params[0]);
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
