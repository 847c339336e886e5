package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Sends the bank details Request (POST to add, PUT to update) and hands whatever came back to the
 * BankDetailsVerifier, which reads the status itself; a request that could not be sent gives null.
 */
public class BankDetailsVerificationAsync extends CoreAsync<Request, Void, Response> {
    private final String TAG = BankDetailsVerificationAsync.class.getSimpleName();
    private BankDetailsVerifier mBankDetailsVerifier;

    public BankDetailsVerificationAsync(BankDetailsVerifier bankDetailsVerifier) {
        this.mBankDetailsVerifier = bankDetailsVerifier;
    }

    @Override
    protected Response doInBackground(Request... params) {
        Response response = null;
        try {
            response = mApiClient.execute(params[0]);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue" + "\n" + e.toString()));
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (mBankDetailsVerifier != null) {
            mBankDetailsVerifier.onBankDetailsVerified(response);
        }
    }

    public interface BankDetailsVerifier {
        void verifyBankDetails();
        void onBankDetailsVerified(Response response);
    }
}
