package com.synera.android.async;

import com.synera.android.Synera;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

/**
 * Loads the ways the user's cart can be paid (GET user/cart/payment_options with the stored
 * login) and passes the Response to the PaymentOptionsLoader: status 200 to
 * onPaymentOptionsLoaded, any other (0 when the request could not be sent) to
 * onPaymentOptionsFailed.
 */
public class PaymentOptionsAsync extends CoreAsync<Void, Void, Response> {
    private static final String TAG = PaymentOptionsAsync.class.getSimpleName();
    private final PaymentOptionsLoader mPaymentOptionsLoader;

    public PaymentOptionsAsync(PaymentOptionsLoader paymentOptionsLoader) {
        mPaymentOptionsLoader = paymentOptionsLoader;
    }

    @Override
    protected Response doInBackground(Void... params) {
        Request request = new Request.RequestBuilder(NetworkUtil.getRequestUrl("user/cart/payment_options"), Request.RequestTypeEnum.GET)
                .setHeaders(NetworkUtil.getAuthHeaders(Synera.getAppContext()))
                .build();
        Response response = new Response();
        response.setRequest(request);
        try {
            response = mApiClient.execute(request);
        } catch (IOException e) {
            CrashReportManager.logException(1, TAG, "payment options", e);
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (response.getResponseCode() == 200) {
            mPaymentOptionsLoader.onPaymentOptionsLoaded(response);
        } else {
            mPaymentOptionsLoader.onPaymentOptionsFailed(response);
        }
    }

    public interface PaymentOptionsLoader {
        void onPaymentOptionsLoaded(Response response);
        void onPaymentOptionsFailed(Response response);
    }
}
