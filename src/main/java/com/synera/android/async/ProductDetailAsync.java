package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

/**
 * Loads one product: status 200 goes to onProductLoaded, any other status to onProductLoadFailed
 * (0 when the server could not be reached), then onProductPostLoad.
 */
public class ProductDetailAsync extends CoreAsync<Request, Void, Response> {
    private static final String TAG = ProductDetailAsync.class.getSimpleName();
    private ProductLoader mProductLoader;

    public ProductDetailAsync(ProductLoader productLoader) {
        mProductLoader = productLoader;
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
        if (mProductLoader == null) {
            return;
        }
        if (response.getResponseCode() == 200) {
            mProductLoader.onProductLoaded(response);
        } else {
            mProductLoader.onProductLoadFailed(response);
        }
        mProductLoader.onProductPostLoad();
    }

    public interface ProductLoader {
        void onProductPreLoad();
        void loadProduct();
        void onProductLoaded(Response response);
        void onProductPostLoad();
        void onProductLoadFailed(Response response);
        void couldNotLoadProduct();
    }
}
