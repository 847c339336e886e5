package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

/**
 * Asks whether cash on delivery reaches a pincode for a product: status 200 goes to onCodLoaded,
 * any other status (0 without a connection) to onCodLoadingFailed.
 */
public class CodAsync extends CoreAsync<Request, Void, Response> {
    private static final String TAG = CodAsync.class.getSimpleName();
    private CodLoader mCodLoader;

    public CodAsync(CodLoader codLoader) {
        mCodLoader = codLoader;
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
        if (mCodLoader == null) {
            return;
        }
        if (response.getResponseCode() == 200) {
            mCodLoader.onCodLoaded(response);
        } else {
            mCodLoader.onCodLoadingFailed(response);
        }
    }

    public interface CodLoader {
        void onCodLoaded(Response response);
        void onCodLoadingFailed(Response response);
    }
}
