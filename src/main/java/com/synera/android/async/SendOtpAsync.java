package com.synera.android.async;

import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Asks the server to text an OTP to the billing address's phone (POST user/cart/generate_otp). A
 * 2xx answer goes to requestOtpSuccess, any other answer to requestOtpFailed; a request that gets
 * no answer at all reaches requestOtpFailed with response code 0.
 */
public class SendOtpAsync extends CoreAsync<Request, Void, Response> {
    private SendOtpLoader mLoader;

    public SendOtpAsync(SendOtpLoader loader) {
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
            mLoader.requestOtpSuccess(response);
        } else {
            mLoader.requestOtpFailed(response);
        }
    }

    public interface SendOtpLoader {
        void requestOtp(Boolean isResend);

        void requestOtpSuccess(Response response);

        void requestOtpFailed(Response response);
    }
}
