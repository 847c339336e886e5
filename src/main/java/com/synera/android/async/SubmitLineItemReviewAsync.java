package com.synera.android.async;

import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Posts the review of one order line item: 200 goes to submitFeedbackSuccess, any other code to
 * submitFeedbackFailed. No answer gives code 0.
 */
public class SubmitLineItemReviewAsync extends CoreAsync<Request, Void, Response> {
    private final LineItemLoader mLineItemLoader;

    public SubmitLineItemReviewAsync(LineItemLoader lineItemLoader) {
        mLineItemLoader = lineItemLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        return fetch(params[0]);
    }

    @Override
    protected void onPostExecute(Response response) {
        if (response.getResponseCode() == 200) {
            mLineItemLoader.submitFeedbackSuccess(response);
        } else {
            mLineItemLoader.submitFeedbackFailed(response);
        }
    }

    public interface LineItemLoader {
        void submitLineItemFeedback();
        void submitFeedbackSuccess(Response response);
        void submitFeedbackFailed(Response response);
    }
}
