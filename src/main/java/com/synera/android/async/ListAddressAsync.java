package com.synera.android.async;

import android.app.Activity;

import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Loads the user's saved addresses. Every answer of the server goes to loadAddressSuccess, which
 * reads the status itself (200 list, 204 none); a request that reached no server (status 0) goes
 * to loadAddressFailed. Nothing is delivered once the activity is finishing.
 */
public class ListAddressAsync extends CoreAsync<Request, Void, Response> {
    private AddressLoader mAddressLoader;
    private Activity mActivity;

    public ListAddressAsync(AddressLoader addressLoader, Activity activity) {
        mAddressLoader = addressLoader;
        mActivity = activity;
    }

    @Override
    protected Response doInBackground(Request... params) {
        return fetch(params[0]);
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (mAddressLoader == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (response.getResponseCode() == 0) {
            mAddressLoader.loadAddressFailed(response);
        } else {
            mAddressLoader.loadAddressSuccess(response);
        }
    }

    public interface AddressLoader {
        void loadAddressList();
        void loadAddressSuccess(Response response);
        void loadAddressFailed(Response response);
    }
}
