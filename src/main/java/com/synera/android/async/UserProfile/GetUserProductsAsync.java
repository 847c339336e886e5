package com.synera.android.async.UserProfile;

import com.synera.android.async.CoreAsync;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Loads one page of a profile product list (wishlist, a followed user's wishlist, recently viewed)
 * and routes the Response: 200 to onProductsLoaded, any other code to onProductsLoadFailed. No
 * answer gives code 0.
 */
public class GetUserProductsAsync extends CoreAsync<Request, Void, Response> {
    private final UserProductsLoader mUserProductsLoader;

    public GetUserProductsAsync(UserProductsLoader userProductsLoader) {
        mUserProductsLoader = userProductsLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        return fetch(params[0]);
    }

    @Override
    protected void onPostExecute(Response response) {
        if (response.getResponseCode() == 200) {
            mUserProductsLoader.onProductsLoaded(response);
        } else {
            mUserProductsLoader.onProductsLoadFailed(response);
        }
    }

    public interface UserProductsLoader {
        void onProductsLoaded(Response response);
        void onProductsLoadFailed(Response response);
    }
}
