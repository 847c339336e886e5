package com.synera.android.async.PaytmAsyncTasks;

import com.synera.android.async.CoreAsync;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

/**
 * Posts the order that a Paytm payment pays for and passes the Response to
 * the PaytmCreateOrderLoader: status 200 to onCreatePaytmOrderSuccess, any other to
 * onCreatePaytmOrderFailure. A request that cannot be sent fails with status 0.
 */
public class PaytmCreateOrderAsync extends CoreAsync<Request, Void, Response> {
    private static final String TAG = PaytmCreateOrderAsync.class.getSimpleName();
    private final PaytmCreateOrderLoader mPaytmCreateOrderLoader;

    public PaytmCreateOrderAsync(PaytmCreateOrderLoader paytmCreateOrderLoader) {
        mPaytmCreateOrderLoader = paytmCreateOrderLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        Response response = new Response();
        response.setRequest(params[0]);
        try {
            response = mApiClient.execute(params[0]);
        } catch (IOException e) {
            CrashReportManager.logException(1, TAG, "create order", e);
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (response.getResponseCode() == 200) {
            mPaytmCreateOrderLoader.onCreatePaytmOrderSuccess(response);
        } else {
            mPaytmCreateOrderLoader.onCreatePaytmOrderFailure(response);
        }
    }

    public interface PaytmCreateOrderLoader {
        void createPaytmOrder(String payType);
        void onCreatePaytmOrderSuccess(Response response);
        void onCreatePaytmOrderFailure(Response response);
    }
}
