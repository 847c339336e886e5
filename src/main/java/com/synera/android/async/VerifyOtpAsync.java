package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

/**
 * Checks the OTP the user typed (POST user/cart/verify_otp). A 2xx answer goes to
 * verifyOtpSuccess, any other answer to verifyOtpFailed; a request that gets no answer at all
 * reaches verifyOtpFailed with response code 0.
 */
public class VerifyOtpAsync extends CoreAsync<Request, Void, Response> {
    private final String TAG = VerifyOtpAsync.class.getSimpleName();
    private VerifyOtpLoader mLoader;

    public VerifyOtpAsync(VerifyOtpLoader loader) {
        mLoader = loader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        Request request = params[0];
        try {
            return mApiClient.execute(request);
        } catch (IOException e) {
            Crashlytics.logException(new Throwable(TAG + " getting response issue" + "\n" + e.toString()));
            Response response = new Response();
            response.setRequest(request);
            return response;
        }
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
