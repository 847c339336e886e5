package com.synera.android.async.PayuAyncTasks;

import com.synera.android.async.CoreAsync;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Posts the order that a PayU payment (card or net banking) pays for and passes the Response to
 * the PayuCreateOrderLoader: status 200 to createPayuOrderSuccessful, any other to
 * createPayuOrderFailed. A request that cannot be sent fails with status 0.
 */
public class PayuCreateOrderAsync extends CoreAsync<Request, Void, Response> {
    private final PayuCreateOrderLoader mPayuCreateOrderLoader;

    public PayuCreateOrderAsync(PayuCreateOrderLoader payuCreateOrderLoader) {
        mPayuCreateOrderLoader = payuCreateOrderLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        return fetch(params[0]);
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (response.getResponseCode() == 200) {
            mPayuCreateOrderLoader.createPayuOrderSuccessful(response);
        } else {
            mPayuCreateOrderLoader.createPayuOrderFailed(response);
        }
    }

    public interface PayuCreateOrderLoader {
        void createOrderPayu(String paytype);
        void createPayuOrderSuccessful(Response response);
        void createPayuOrderFailed(Response response);
    }
}
