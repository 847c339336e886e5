package com.synera.android.network;

import java.util.List;
import java.util.Map;

/**
 * What the shop API answered: the status code, the body text and the headers. The login answer
 * is stored as this object in JSON, so callers read its auth headers under "mHeaders".
 */
public class Response {
    private int mResponseCode;
    private String mBody;
    private Map<String, List<String>> mHeaders;
    private transient Request mRequest;

    public int getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public Map<String, List<String>> getHeaders() {
        return mHeaders;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        mHeaders = headers;
    }

    public Request getRequest() {
        return mRequest;
    }

    public void setRequest(Request request) {
        mRequest = request;
    }
}
