package com.synera.android.async;

import android.app.Activity;

import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Moves a cart line into the wishlist (DELETE user/cart/line_item/{id}/move_to_wishlist). A 2xx
 * answer goes to moveToWishListSuccess, any other answer (code 0 when none came) to
 * moveToWishListFailure; nothing is passed on once the activity is finishing.
 */
public class MoveToWishListAsync extends CoreAsync<Request, Void, Response> {
    private MoveToWishListLoader mLoader;
    private Activity mActivity;

    public MoveToWishListAsync(MoveToWishListLoader loader, Activity activity) {
        mLoader = loader;
        mActivity = activity;
    }

    @Override
    protected Response doInBackground(Request... params) {
        return fetch(params[0]);
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (mLoader == null || mActivity.isFinishing()) {
            return;
        }
        if (response.getResponseCode() >= 200 && response.getResponseCode() < 300) {
            mLoader.moveToWishListSuccess(response);
        } else {
            mLoader.moveToWishListFailure(response);
        }
    }

    public interface MoveToWishListLoader {
        void moveToWishList();

        void moveToWishListSuccess(Response response);

        void moveToWishListFailure(Response response);
    }
}
