package com.synera.android.async.UserProfile;

import android.app.Activity;
import android.content.Context;

import com.synera.android.async.CoreAsync;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Adds a product to the user's wishlist or removes it. Every answer of the server goes to
 * onModifyWishlistSuccess, which reads the status itself (200 added, 201 removed); a request that
 * reached no server (status 0) goes to onModifyWishlistFailed. Nothing is delivered once the
 * screen it was started from is finishing.
 */
public class ModifyWishlistAsync extends CoreAsync<Request, Void, Response> {
    private ModifyWishlistLoader mLoader;
    private Context mContext;

    public ModifyWishlistAsync(ModifyWishlistLoader loader, Context context) {
        mLoader = loader;
        mContext = context;
    }

    @Override
    protected Response doInBackground(Request... params) {
        return fetch(params[0]);
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (mLoader == null || (mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
            return;
        }
        if (response.getResponseCode() == 0) {
            mLoader.onModifyWishlistFailed(response);
        } else {
            mLoader.onModifyWishlistSuccess(response);
        }
    }

    public interface ModifyWishlistLoader {
        void modifyWishlist(boolean isChecked);
        void onModifyWishlistSuccess(Response response);
        void onModifyWishlistFailed(Response response);
    }
}
