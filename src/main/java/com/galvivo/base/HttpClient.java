/*
 * Builds and sends one POST per call with HttpURLConnection and turns the outcome into an
 * HttpClientResponse whose ResultAPI is a success only for a 2xx status. Headers, content type,
 * timeouts and retry are kept on the instance and apply to every later request, so one instance
 * can be reused for the same endpoint. The three requestHttp overloads all lead to the byte array
 * form, which runs request either on the caller's thread or on a new thread.
 */
package com.galvivo.base;

import com.galvivo.ResultAPI;
import com.galvivo.impl.ConfigurationImpl;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP POST to one URL. With a listener the request runs on its own thread and the listener is
 * called there; with a null listener the call answers synchronously with the response.
 */
public class HttpClient {

    public enum HttpContentType {
        OCTET_STREAM("application/octet-stream");

        private final String value;

        HttpContentType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public interface HttpRequestListener {
        void onHttpRequest(ResultAPI result, HttpClientResponse response);
    }

    /** The HTTP status (0 when no connection was made), the body as text, and the result. */
    public static class HttpClientResponse {
        public int code;
        public String content;
        public ResultAPI resultApi;
    }

    private String url;
    private boolean retry = true;
    private String contentType = "application/json; charset=utf-8";
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Both timeouts are in seconds and are read from ConfigurationImpl when the client is built,
     * then multiplied by 1000 before use, so a later change in configuration does not reach an
     * existing client.
     */
    private int connectTimeout = ConfigurationImpl.getInstance().getHttpConnectTimeout();
    private int readTimeout = ConfigurationImpl.getInstance().getHttpReadTimeout();

    public HttpClient(String url) {
        this.url = url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** With retry on, a request that cannot connect is tried once more. */
    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public void setContentTypeHeader(String contentType) {
        this.contentType = contentType;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setHttpConnectTimeout(int seconds) {
        this.connectTimeout = seconds;
    }

    public void setHttpReadTimeout(int seconds) {
        this.readTimeout = seconds;
    }

    public HttpClientResponse requestHttp(String body, HttpRequestListener listener) {
        // A null string is sent as an empty body. A null JSONObject reaches here as a null string,
        // so it is sent empty too.
        return requestHttp(body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8), listener);
    }

    public HttpClientResponse requestHttp(JSONObject body, HttpRequestListener listener) {
        return requestHttp(body == null ? null : body.toString(), listener);
    }

    public HttpClientResponse requestHttp(final byte[] body, final HttpRequestListener listener) {
        if (listener == null) {
            return request(body);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClientResponse response = request(body);
                // The listener runs on this worker thread, not the caller's, so anything that
                // touches views must be moved to the main thread by the listener.
                listener.onHttpRequest(response.resultApi, response);
            }
        }).start();
        // Asynchronous callers always get null back; the response reaches them only through the
        // listener.
        return null;
    }

    private HttpClientResponse request(byte[] body) {
        HttpClientResponse response = send(body);
        // Code 0 is set only in the IOException branch of send, so HTTP error statuses such as 500
        // are never retried, and at most two attempts are made.
        if (retry && response.code == 0) {
            response = send(body);
        }
        return response;
    }

    private HttpClientResponse send(byte[] body) {
        HttpClientResponse response = new HttpClientResponse();
        HttpURLConnection connection = null;
        try {
            LoggerImpl.dB(null, "[HttpClient] request : " + url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(connectTimeout * 1000);
            connection.setReadTimeout(readTimeout * 1000);
            connection.setRequestProperty("Content-Type", contentType);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body == null ? new byte[0] : body);
            }
            response.code = connection.getResponseCode();
            // Statuses of 400 and up read the error stream, which can be null; content then stays
            // null.
            InputStream in = response.code < 400 ? connection.getInputStream() : connection.getErrorStream();
            response.content = in == null ? null : read(in);
            // Integer division picks the status class: 204 gives 2 and succeeds, while 304 gives 3
            // and fails with CommonHTTPResponseException.
            response.resultApi = response.code / 100 == 2
                    ? new ResultAPI()
                    : new ResultAPI(-1, ResultAPI.Code.CommonHTTPResponseException, "HTTP " + response.code);
        } catch (IOException e) {
            LoggerImpl.wB(null, "[HttpClient] connection failed : " + e);
            // An IOException while reading the body also lands here, so a request that already got
            // a status is reported as code 0 and is retried.
            response.code = 0;
            response.resultApi = new ResultAPI(-1, ResultAPI.Code.CommonHTTPConnectionException, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
