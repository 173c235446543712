/*
 * Runs each request as a task on a per-client cached thread pool, builds an Apache HttpResponse
 * from the HttpURLConnection result, and passes it to the handler's sendResponseMessage, which
 * decides between success and failure and delivers the callbacks. Requests from one client can run
 * at the same time and finish in any order. I/O errors become a failure with a null body, and the
 * connection is disconnected on every path.
 */
package com.evrovan.teemo.r1.bean.social.httptmp.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Sends GET and form POST requests on a background thread and hands the answer to an
 * AsyncHttpResponseHandler. Requests go through HttpURLConnection, so https uses the defaults set
 * by HttpManager.enableUrlConnectionHttps().
 */
public class AsyncHttpClient {

    /**
     * Applied separately to connecting and to each read, so a slow answer can take longer than ten
     * seconds in total.
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * A cached pool starts a new thread when no idle one is free and reuses idle ones, so parallel
     * requests are not capped.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    public AsyncHttpClient() {
    }

    /**
     * GET url with params as its query string.
     */
    public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        String query = params == null ? "" : params.getParamString();
        if (query.length() > 0) {
            url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        sendRequest(url, "GET", null, responseHandler);
    }

    /**
     * POST params to url as an url-encoded form.
     */
    public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // A null params still sends a POST with an empty form body, because form is then "" and
        // not null.
        sendRequest(url, "POST", params == null ? "" : params.getParamString(), responseHandler);
    }

    /**
     * Runs the request on the thread pool.
     */
    protected void sendRequest(final String url, final String method, final String form,
                               final AsyncHttpResponseHandler responseHandler) {
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                execute(url, method, form, responseHandler);
            }
        });
    }

    /**
     * Sends the request on the current thread and hands the answer to the handler.
     */
    void execute(String url, String method, String form, AsyncHttpResponseHandler responseHandler) {
        responseHandler.setUrl(url);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            // Only POST passes a non-null form; GET sends no body. Fixed-length streaming sets
            // Content-Length from the encoded bytes instead of buffering the body.
            if (form != null) {
                byte[] body = form.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int statusCode = conn.getResponseCode();
            // getInputStream throws for error statuses, so 400 and above read the error stream,
            // which can be null when there is no body; the handler then sees no entity.
            InputStream in = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            BasicHttpResponse response = new BasicHttpResponse(
                    new BasicStatusLine(HttpVersion.HTTP_1_1, statusCode, conn.getResponseMessage()));
            if (in != null) {
                ByteArrayEntity entity = new ByteArrayEntity(readAll(in));
                entity.setContentType(conn.getContentType());
                response.setEntity(entity);
            }
            responseHandler.sendResponseMessage(response);
        } catch (IOException e) {
            // Covers connect, write and read failures, including a malformed URL; the handler gets
            // the exception with a null body.
            responseHandler.sendFailureMessage(e, (String) null);
        } finally {
            if (conn != null) {
                // Runs after success and failure alike to release the connection.
                conn.disconnect();
            }
        }
    }

    /**
     * Reads to the end of the stream in 4 KB chunks and closes the stream even when a read fails.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
