/*
 * Runs one blocking HttpURLConnection exchange and packs the status, the body text and the named
 * headers into a Response. The address first goes through NetworkUtil.resolve. When both bodies
 * are set, the JSON body is sent and the form fields are not. A connection or read failure
 * surfaces as an IOException to the caller, and the callers shown run this inside a background
 * task. The connection is disconnected in the finally block on every path.
 */
package com.synera.android.network;

import com.synera.android.Utils.LoginManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes one HTTP call for a Request and returns what the server answered, whatever its status
 * (a 401 also signs the user out). A form body is sent url-encoded, a JSON body as
 * application/json.
 */
public class ApiClient {
    /**
     * Used for both connecting and reading, so a server that stalls at either stage ends the call
     * with an IOException after 30 seconds.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    public Response execute(Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(NetworkUtil.resolve(request.getUrl())).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // The enum constant names are exactly the HTTP verbs, so name() can be passed as the
            // method.
            connection.setRequestMethod(request.getRequestType().name());
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    // A header whose value is null is left out instead of being sent.
                    if (header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            byte[] body = null;
            // The JSON body is checked first, so a request that carries both bodies sends only the
            // JSON.
            if (request.getBodyJson() != null) {
                connection.setRequestProperty("Content-Type", "application/json");
                body = request.getBodyJson().toString().getBytes("UTF-8");
            } else if (request.getBody() != null) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> field : request.getBody().entrySet()) {
                    // Fields are joined as key=value pairs separated by &, in the map's iteration
                    // order, with both parts URL-encoded. For example, name "A B" becomes
                    // name=A+B.
                    if (form.length() > 0) form.append('&');
                    form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
                }
                body = form.toString().getBytes("UTF-8");
            }
            if (body != null) {
                // setDoOutput must be called before getOutputStream; writing the body here means
                // the request is complete before the status is read.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }

            Response response = new Response();
            response.setRequest(request);
            // getResponseCode waits for the status line. Error statuses are stored like any other,
            // so 4xx and 5xx answers come back as a Response instead of throwing.
            response.setResponseCode(connection.getResponseCode());
            if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // The server no longer accepts the stored login.
                LoginManager.onServerLogout();
            }
            // For status 400 and above the body is read from the error stream. That stream can be
            // null, for example when there is no body, and then the body becomes an empty string.
            InputStream in = response.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            response.setBody(in == null ? "" : read(in));
            Map<String, List<String>> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key, so skipping null keys
                // keeps only the named headers.
                if (header.getKey() != null) headers.put(header.getKey(), header.getValue());
            }
            response.setHeaders(headers);
            return response;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads the stream to its end in 8 KB chunks, closes it, and decodes all the bytes together as
     * UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
