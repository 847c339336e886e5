package com.synera.android.async;

import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Creates an order from the cart (POST user/orders). A 2xx answer goes to createOrderSuccessful,
 * any other answer to createOrderFailed; a request that gets no answer at all reaches
 * createOrderFailed with response code 0.
 */
public class CreateOrderAsync extends CoreAsync<Request, Void, Response> {
    private CreateOrderLoader mLoader;

    public CreateOrderAsync(CreateOrderLoader loader) {
        mLoader = loader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        return fetch(params[0]);
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (mLoader == null) {
            return;
        }
        if (response.getResponseCode() >= 200 && response.getResponseCode() < 300) {
            mLoader.createOrderSuccessful(response);
        } else {
            mLoader.createOrderFailed(response);
        }
    }

    public interface CreateOrderLoader {
        void createOrder(String payType);

        void createOrderSuccessful(Response response);

        void createOrderFailed(Response response);
    }
}
