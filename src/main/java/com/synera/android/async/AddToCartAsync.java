package com.synera.android.async;

import android.app.Activity;

import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Adds one line item to the user's cart. Every answer of the server goes to addedToCartSuccessful,
 * which reads the status itself; only a request that reached no server (status 0) goes to
 * addedToCartFailed. Nothing is delivered once the activity is finishing.
 */
public class AddToCartAsync extends CoreAsync<Request, Void, Response> {
    private AddedToCartLoader mLoader;
    private Activity mActivity;

    public AddToCartAsync(AddedToCartLoader loader, Activity activity) {
        mLoader = loader;
        mActivity = activity;
    }

    @Override
    protected Response doInBackground(Request... params) {
        return fetch(params[0]);
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (mLoader == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (response.getResponseCode() == 0) {
            mLoader.addedToCartFailed(response);
        } else {
            mLoader.addedToCartSuccessful(response);
        }
    }

    public interface AddedToCartLoader {
        void startAddingToCart();
        void addedToCartSuccessful(Response response);
        void addedToCartFailed(Response response);
    }
}
