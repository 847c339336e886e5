/*
 * Runs one product request on a worker thread. The loader's callbacks then run on the main thread,
 * where onPostExecute picks the success or failure callback by status alone.
 */
package com.synera.android.async;

import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Loads one product: status 200 goes to onProductLoaded, any other status to onProductLoadFailed
 * (0 when the server could not be reached), then onProductPostLoad.
 */
public class ProductDetailAsync extends CoreAsync<Request, Void, Response> {
    private ProductLoader mProductLoader;

    public ProductDetailAsync(ProductLoader productLoader) {
        mProductLoader = productLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        return fetch(params[0]);
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // With no loader nothing is reported, not even onProductPostLoad.
        if (mProductLoader == null) {
            return;
        }
        if (response.getResponseCode() == 200) {
            mProductLoader.onProductLoaded(response);
        } else {
            mProductLoader.onProductLoadFailed(response);
        }
        // Runs after either branch, so work common to success and failure can go here instead of
        // in both callbacks.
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
