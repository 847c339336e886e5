package com.synera.android.async.PayuAyncTasks;

import com.synera.android.async.CoreAsync;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

/**
 * Posts the order that a PayU payment (card or net banking) pays for and passes the Response to
 * the PayuCreateOrderLoader: status 200 to createPayuOrderSuccessful, any other to
 * createPayuOrderFailed. A request that cannot be sent fails with status 0.
 */
public class PayuCreateOrderAsync extends CoreAsync<Request, Void, Response> {
    private static final String TAG = PayuCreateOrderAsync.class.getSimpleName();
    private final PayuCreateOrderLoader mPayuCreateOrderLoader;

    public PayuCreateOrderAsync(PayuCreateOrderLoader payuCreateOrderLoader) {
        mPayuCreateOrderLoader = payuCreateOrderLoader;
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
