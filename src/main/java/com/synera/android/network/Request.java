/*
 * Describes one HTTP call. It is assembled with the nested RequestBuilder and read by
 * ApiClient.execute. build() copies the builder's fields into final fields. The header and body
 * maps are shared by reference, not copied, so changing a map after build() also changes the
 * request.
 */
package com.synera.android.network;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One call to the shop API, made with RequestBuilder: the URL, the method, the headers and a body
 * that is either form fields (setBody) or a JSON object (setBodyJson).
 */
public class Request {

    /**
     * ApiClient sends each constant's name verbatim as the HTTP method.
     */
    public enum RequestTypeEnum {
        GET, POST, PUT, DELETE
    }

    private final String mUrl;
    private final RequestTypeEnum mRequestType;
    private final Map<String, String> mHeaders;
    private final Map<String, String> mBody;
    private final JSONObject mBodyJson;

    /**
     * The constructor is private, so a Request can only be made through RequestBuilder.build().
     */
    private Request(RequestBuilder builder) {
        mUrl = builder.mUrl;
        mRequestType = builder.mRequestType;
        mHeaders = builder.mHeaders;
        mBody = builder.mBody;
        mBodyJson = builder.mBodyJson;
    }

    public String getUrl() {
        return mUrl;
    }

    public RequestTypeEnum getRequestType() {
        return mRequestType;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public Map<String, String> getBody() {
        return mBody;
    }

    public JSONObject getBodyJson() {
        return mBodyJson;
    }

    public static class RequestBuilder {
        private final String mUrl;
        private final RequestTypeEnum mRequestType;
        /**
         * Starts as an empty map, so a request built without setHeaders still has non-null
         * headers. setHeaders(null) replaces it with null, and ApiClient then skips headers.
         */
        private Map<String, String> mHeaders = new HashMap<>();
        /**
         * Stays null unless set. ApiClient writes a body only when this or mBodyJson is non-null,
         * and it uses the JSON when both are set.
         */
        private Map<String, String> mBody;
        private JSONObject mBodyJson;

        public RequestBuilder(String url, RequestTypeEnum requestType) {
            mUrl = url;
            mRequestType = requestType;
        }

        public RequestBuilder setHeaders(Map<String, String> headers) {
            mHeaders = headers;
            return this;
        }

        public RequestBuilder setBody(Map<String, String> body) {
            mBody = body;
            return this;
        }

        public RequestBuilder setBodyJson(JSONObject bodyJson) {
            mBodyJson = bodyJson;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
