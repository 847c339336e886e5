package com.synera.android.async;

import com.synera.android.managers.CrashReportManager;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Posts the order that a PayPal credit card payment pays for and passes the Response to
 * the PaypalCC_CreateOrderLoader: status 200 to createPaypalCC_OrderSuccessful, any other to
 * createPaypalCC_OrderFailed. A request that cannot be sent fails with status 0.
 */
public class PaypalCreditCardCreateOrderAsync extends CoreAsync<Request, Void, Response> {
    private final PaypalCC_CreateOrderLoader mPaypalCC_CreateOrderLoader;

    public PaypalCreditCardCreateOrderAsync(PaypalCC_CreateOrderLoader paypalCCCreateOrderLoader) {
        mPaypalCC_CreateOrderLoader = paypalCCCreateOrderLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        return fetch(params[0]);
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (response.getResponseCode() == 200) {
            mPaypalCC_CreateOrderLoader.createPaypalCC_OrderSuccessful(response);
        } else {
            mPaypalCC_CreateOrderLoader.createPaypalCC_OrderFailed(response);
        }
    }

    public interface PaypalCC_CreateOrderLoader {
        void createOrderPaypalCC(String paytype);
        void createPaypalCC_OrderSuccessful(Response response);
        void createPaypalCC_OrderFailed(Response response);
    }
}
