// Stand-in for PayU's GetResponseTask (not served): PayU's web service cannot be reached here, so each
// call answers its listener with a failure and changes nothing.
package com.payu.sdk;

import android.os.AsyncTask;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.util.List;

public class GetResponseTask extends AsyncTask<List<NameValuePair>, Void, String> {
    private final PaymentListener mListener;

    public GetResponseTask(PaymentListener listener) {
        mListener = listener;
    }

    @Override
    protected String doInBackground(List<NameValuePair>... params) {
        String command = "";
        if (params.length > 0 && params[0] != null) {
            for (NameValuePair param : params[0]) {
                if ("command".equals(param.getName())) command = param.getValue();
            }
        }
        try {
            return new JSONObject().put("status", 0).put("msg", "PayU is not reachable: " + command + " was not sent").toString();
        } catch (Exception e) {
            return "PayU is not reachable";
        }
    }

    @Override
    protected void onPostExecute(String response) {
        mListener.onGetResponse(response);
    }
}
