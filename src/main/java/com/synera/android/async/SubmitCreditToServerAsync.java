package com.synera.android.async;

import com.synera.android.network.Response;

/**
 * Sending a credit to the server: the thank-you screen listens for its outcome (no screen of the
 * app starts one yet, so only the listener is here).
 */
public class SubmitCreditToServerAsync {

    public interface CreditSubmitListener {
        void onCreditSubmitted(Response response);

        void onCreditSubmitFailed(Response response);
    }
}
