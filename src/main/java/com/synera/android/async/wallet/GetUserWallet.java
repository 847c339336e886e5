package com.synera.android.async.wallet;

import com.synera.android.async.CoreAsync;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Sends a wallet request (the wallet fetch or the referral history post; both answer with the
 * wallet) and routes the Response: 200 to onWalletLoaded, any other code to onWalletLoadFailed.
 * When no answer arrives the Response carries code 0, which the listener reads as no connection.
 */
public class GetUserWallet extends CoreAsync<Request, Void, Response> {
    private final WalletLoadListener mWalletLoadListener;

    public GetUserWallet(WalletLoadListener walletLoadListener) {
        mWalletLoadListener = walletLoadListener;
    }

    @Override
    protected Response doInBackground(Request... params) {
        return fetch(params[0]);
    }

    @Override
    protected void onPostExecute(Response response) {
        if (response.getResponseCode() == 200) {
            mWalletLoadListener.onWalletLoaded(response);
        } else {
            mWalletLoadListener.onWalletLoadFailed(response);
        }
    }

    public interface WalletLoadListener {
        void onWalletLoaded(Response response);
        void onWalletLoadFailed(Response response);
    }
}
