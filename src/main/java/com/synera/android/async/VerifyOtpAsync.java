package com.synera.android.async;

import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Checks the OTP the user typed (POST user/cart/verify_otp). A 2xx answer goes to
 * verifyOtpSuccess, any other answer to verifyOtpFailed; a request that gets no answer at all
 * reaches verifyOtpFailed with response code 0.
 */
public class VerifyOtpAsync extends CoreAsync<Request, Void, Response> {
    private VerifyOtpLoader mLoader;

    public VerifyOtpAsync(VerifyOtpLoader loader) {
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
            mLoader.verifyOtpSuccess(response);
        } else {
            mLoader.verifyOtpFailed(response);
        }
    }

    public interface VerifyOtpLoader {
        void verifyOtp(String otp);

        void verifyOtpSuccess(Response response);

        void verifyOtpFailed(Response response);
    }
}
