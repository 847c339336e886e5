package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

/**
 * Loads the shop's policies shown in the product tabs (shipping, payments, returns, stitching):
 * status 200 goes to onTabDetailsLoaded, any other status (0 without a connection) to
 * onTabDetailsLoadingFailed.
 */
public class GetProductDetailTabAsync extends CoreAsync<Request, Void, Response> {
    private static final String TAG = GetProductDetailTabAsync.class.getSimpleName();
    private ProductDetailsTabLoader mTabLoader;

    public GetProductDetailTabAsync(ProductDetailsTabLoader tabLoader) {
        mTabLoader = tabLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        Request request = params[0];
        try {
            return mApiClient.execute(request);
        } catch (IOException e) {
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
            Response response = new Response();
            response.setRequest(request);
            return response;
        }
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
