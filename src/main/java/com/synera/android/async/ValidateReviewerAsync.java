/*
 * Checks on a background thread whether the current user may review a product, then passes the
 * answer and the product id to a ValidateReviewerLoader. The id is stored at construction and
 * passed through unchanged, so the callback can tell which product the result belongs to. Unlike
 * the other tasks, there is a single callback for every outcome.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class ValidateReviewerAsync extends CoreAsync<Request, Void, Response> {

    private static final String TAG = ValidateReviewerAsync.class.getSimpleName();
    private ValidateReviewerLoader mValidateReviewerLoader;
    private Integer mProductID;

    public ValidateReviewerAsync(ValidateReviewerLoader validateReviewerLoader, Integer productID) {
        this.mValidateReviewerLoader = validateReviewerLoader;
        this.mProductID = productID;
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
            // Substitutes a new Response for null, so onValidateReview always gets a non-null
            // Response and must inspect its code itself; the loader must not be null.
            mValidateReviewerLoader.onValidateReview(response != null ? response : new Response(),mProductID);
    }

    public interface ValidateReviewerLoader {
        void validateReview(Integer prodId);
        void onValidateReview(Response response,Integer productId);

    }
}
