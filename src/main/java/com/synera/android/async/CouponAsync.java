package com.synera.android.async;

import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Applies a coupon code to the cart (PUT user/cart/assign_coupon). A 2xx answer goes to
 * couponAppliedSuccessfully, any other answer to couponAppliedFailed; a request that gets no
 * answer at all reaches couponAppliedFailed with response code 0.
 */
public class CouponAsync extends CoreAsync<Request, Void, Response> {
    private CouponApplyLoader mLoader;

    public CouponAsync(CouponApplyLoader loader) {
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
            mLoader.couponAppliedSuccessfully(response);
        } else {
            mLoader.couponAppliedFailed(response);
        }
    }

    public interface CouponApplyLoader {
        void applyCoupon();

        void couponAppliedSuccessfully(Response response);

        void couponAppliedFailed(Response response);
    }
}
