package com.synera.android.async;

import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Asks whether cash on delivery reaches a pincode for a product: status 200 goes to onCodLoaded,
 * any other status (0 without a connection) to onCodLoadingFailed.
 */
public class CodAsync extends CoreAsync<Request, Void, Response> {
    private CodLoader mCodLoader;

    public CodAsync(CodLoader codLoader) {
        mCodLoader = codLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        return fetch(params[0]);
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
