package com.synera.android.async.PaytmAsyncTasks;

import com.synera.android.async.CoreAsync;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Posts the order that a Paytm payment pays for and passes the Response to
 * the PaytmCreateOrderLoader: status 200 to onCreatePaytmOrderSuccess, any other to
 * onCreatePaytmOrderFailure. A request that cannot be sent fails with status 0.
 */
public class PaytmCreateOrderAsync extends CoreAsync<Request, Void, Response> {
    private final PaytmCreateOrderLoader mPaytmCreateOrderLoader;

    public PaytmCreateOrderAsync(PaytmCreateOrderLoader paytmCreateOrderLoader) {
        mPaytmCreateOrderLoader = paytmCreateOrderLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        return fetch(params[0]);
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
