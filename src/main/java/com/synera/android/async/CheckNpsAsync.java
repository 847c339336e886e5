package com.synera.android.async;

import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Asks whether an order may still get NPS feedback (and for its survey) and hands every Response
 * to the loader, which reads the code itself. No answer gives code 0.
 */
public class CheckNpsAsync extends CoreAsync<Request, Void, Response> {
    private final CheckNpsLoader mCheckNpsLoader;

    public CheckNpsAsync(CheckNpsLoader checkNpsLoader) {
        mCheckNpsLoader = checkNpsLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        return fetch(params[0]);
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
