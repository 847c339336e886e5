package com.synera.android.async;

import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Removes a line from the cart (DELETE user/cart/line_item/{id}). A 2xx answer goes to
 * cartItemDeletedSuccessfully, any other answer to cartItemDeletionFailed; a request that gets no
 * answer at all reaches cartItemDeletionFailed with response code 0.
 */
public class CartDeleteItemAsync extends CoreAsync<Request, Void, Response> {
    private DeleteItemCartLoader mLoader;

    public CartDeleteItemAsync(DeleteItemCartLoader loader) {
        mLoader = loader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        return fetch(params[0]);
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (mLoader == null) {
            return;
        }
        if (response.getResponseCode() >= 200 && response.getResponseCode() < 300) {
            mLoader.cartItemDeletedSuccessfully(response);
        } else {
            mLoader.cartItemDeletionFailed(response);
        }
    }

    public interface DeleteItemCartLoader {
        void removeItemFromCart(int lineItemId);

        void cartItemDeletedSuccessfully(Response response);

        void cartItemDeletionFailed(Response response);
    }
}
