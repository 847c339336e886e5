package com.synera.android.async;

import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Loads the shop's policies shown in the product tabs (shipping, payments, returns, stitching):
 * status 200 goes to onTabDetailsLoaded, any other status (0 without a connection) to
 * onTabDetailsLoadingFailed.
 */
public class GetProductDetailTabAsync extends CoreAsync<Request, Void, Response> {
    private ProductDetailsTabLoader mTabLoader;

    public GetProductDetailTabAsync(ProductDetailsTabLoader tabLoader) {
        mTabLoader = tabLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        return fetch(params[0]);
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (mTabLoader == null) {
            return;
        }
        if (response.getResponseCode() == 200) {
            mTabLoader.onTabDetailsLoaded(response);
        } else {
            mTabLoader.onTabDetailsLoadingFailed(response);
        }
    }

    public interface ProductDetailsTabLoader {
        void loadTabDetails();
        void onTabDetailsLoaded(Response response);
        void onTabDetailsLoadingFailed(Response response);
    }
}
