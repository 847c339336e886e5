package com.synera.android.async;

import com.synera.android.Synera;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Loads the user's cart (the given Request, or GET user/cart with the stored login) and passes the
 * Response to the CartLoader: 404 (no cart on the server) to onEmptyCart, any other answer (code 0
 * when none came) to onCartLoaded.
 */
public class CartAsync extends CoreAsync<Request, Void, Response> {
    private static final String CART_URL = "https://api.shop.example/api/v1/user/cart";
    private final CartLoader mCartLoader;

    public CartAsync(CartLoader cartLoader) {
        mCartLoader = cartLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        Request request = params.length > 0 ? params[0]
                : new Request.RequestBuilder(CART_URL, Request.RequestTypeEnum.GET)
                .setHeaders(NetworkUtil.getAuthHeaders(Synera.getAppContext()))
                .build();
        return fetch(request);
    }

    @Override
    protected void onPostExecute(Response response) {
        if (mCartLoader == null) {
            return;
        }
        if (response.getResponseCode() == 404) {
            mCartLoader.onEmptyCart(response);
        } else {
            mCartLoader.onCartLoaded(response);
        }
    }

    public interface CartLoader {
        void loadCart();
        void onEmptyCart(Response response);
        void onCartLoaded(Response response);
    }
}
