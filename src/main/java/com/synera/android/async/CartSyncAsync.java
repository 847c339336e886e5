package com.synera.android.async;

import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

/**
 * Sends one cart request and hands back the answer, or null when none came. The thank-you screen
 * keeps one only to cancel it when it closes.
 */
public class CartSyncAsync extends CoreAsync<Request, Void, Response> {

    @Override
    protected Response doInBackground(Request... params) {
        try {
            return mApiClient.execute(params[0]);
        } catch (IOException e) {
            return null;
        }
    }
}
