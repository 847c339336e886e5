package com.synera.android.async;

import android.app.Activity;

import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Loads the products similar to one product: status 200 goes to onSimilarProductsLoaded, any other
 * status (204 none, 0 without a connection) to onSimilarProductsLoadFailed. Nothing is delivered
 * once the activity is finishing.
 */
public class GetSimilarProductsAsync extends CoreAsync<Request, Void, Response> {
    private Activity mActivity;
    private SimilarProductsDataListeners mListener;

    public GetSimilarProductsAsync(Activity activity, SimilarProductsDataListeners listener) {
        mActivity = activity;
        mListener = listener;
    }

    @Override
    protected Response doInBackground(Request... params) {
        return fetch(params[0]);
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (mListener == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (response.getResponseCode() == 200) {
            mListener.onSimilarProductsLoaded(response);
        } else {
            mListener.onSimilarProductsLoadFailed(response);
        }
    }

    public interface SimilarProductsDataListeners {
        void onSimilarProductsLoaded(Response response);
        void onSimilarProductsLoadFailed(Response response);
    }
}
