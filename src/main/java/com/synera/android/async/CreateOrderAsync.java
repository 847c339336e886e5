package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

/**
 * Creates an order from the cart (POST user/orders). A 2xx answer goes to createOrderSuccessful,
 * any other answer to createOrderFailed; a request that gets no answer at all reaches
 * createOrderFailed with response code 0.
 */
public class CreateOrderAsync extends CoreAsync<Request, Void, Response> {
    private final String TAG = CreateOrderAsync.class.getSimpleName();
    private CreateOrderLoader mLoader;

    public CreateOrderAsync(CreateOrderLoader loader) {
        mLoader = loader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        Request request = params[0];
        try {
            return mApiClient.execute(request);
        } catch (IOException e) {
            Crashlytics.logException(new Throwable(TAG + " getting response issue" + "\n" + e.toString()));
            Response response = new Response();
            response.setRequest(request);
            return response;
        }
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
