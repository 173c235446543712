/*
 * Sends one form-encoded request from a shared thread pool, retries on I/O failure, parses the
 * JSON reply and posts the result to the listener on the main thread. Callers fill the parameters
 * with addParam, addParams or setParams, then call execute or send. execute copies the map first,
 * so changing the parameters later does not affect a request already started. perform drives
 * request, which builds the URL or body through encode and reads the reply with readAll;
 * deliverSuccess and deliverFail hand results over through the shared main-thread handler.
 */
package com.evrovan.passportsdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call to the passport server over HttpURLConnection. Parameters are sent form-encoded (in the
 * body for POST, in the query for GET), in the order they were added. The server answers
 * {"status":0,"statusText":"..","data":{..}}: status 0 reports "data" (or the whole object when
 * there is no "data") to onSuccess, any other status reports status and statusText to onFail.
 * The listener, which may be null, is called on the main thread.
 */
public class HttpRequest {
    /** request type: GET */
    public static final int HTTP_TYPE_GET = 10;
    /** request type: POST, form-encoded */
    public static final int HTTP_TYPE_POST = 11;

    /** the server could not be reached or did not answer */
    private static final int ERR_CODE_NETWORK = -7;
    /** the answer is not JSON */
    private static final int ERR_CODE_JSON = -8;

    /**
     * Timeouts in milliseconds: 15 s to connect and 20 s per read; hitting either throws
     * IOException and counts as one failed attempt.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 20000;

    /**
     * A cached pool shared by every request makes threads on demand and reuses idle ones, so
     * concurrent requests do not queue behind one another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever worker
     * finished the request.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final String mUrl;
    private final int mHttpType;
    private final int mRetryTimes;
    private final IResponseUIListener mListener;
    /**
     * Insertion order fixes the order of parameters on the wire; putting an existing key again
     * replaces its value but keeps its first position.
     */
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    /**
     * @param httpType   HTTP_TYPE_POST or HTTP_TYPE_GET
     * @param retryTimes how many more times to try when the server cannot be reached
     */
    public HttpRequest(Context context, String url, int httpType, int retryTimes, IResponseUIListener listener) {
        mUrl = url;
        mHttpType = httpType;
        mRetryTimes = retryTimes;
        mListener = listener;
    }

    public void addParam(String key, String value) {
        mParams.put(key, value);
    }

    public void addParams(Map<String, String> params) {
        mParams.putAll(params);
    }

    /**
     * Replaces the parameters added so far.
     */
    public void setParams(Map<String, String> params) {
        mParams.clear();
        mParams.putAll(params);
    }

    /**
     * Runs the request on a background thread.
     */
    public void execute() {
        // Snapshot taken on the calling thread, so the worker never reads mParams while a caller
        // is still adding to it.
        final Map<String, String> params = new LinkedHashMap<String, String>(mParams);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                perform(params);
            }
        });
    }

    /**
     * Same as execute: the request runs on a background thread.
     */
    public void send() {
        execute();
    }

    private void perform(Map<String, String> params) {
        String body = null;
        IOException lastError = null;
        // Makes at most retryTimes + 1 attempts and stops at the first body; e.g. retryTimes 2
        // gives up after three IOExceptions. A negative value makes no attempt, and the failure is
        // reported with the text "network error".
        for (int attempt = 0; attempt <= mRetryTimes && body == null; attempt++) {
            try {
                body = request(params);
            } catch (IOException e) {
                lastError = e;
                Logger.e("HttpRequest", "[perform] url=" + mUrl + ", attempt=" + attempt + ", error=" + e);
            }
        }
        if (body == null) {
            deliverFail(ERR_CODE_NETWORK, lastError != null ? lastError.toString() : "network error");
            return;
        }
        Logger.d("HttpRequest", "[perform] url=" + mUrl + ", response=" + body);
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            deliverFail(ERR_CODE_JSON, "json data error");
            return;
        }
        // A reply with no status field counts as status 0, that is, as success.
        int status = json.optInt("status", 0);
        if (status != 0) {
            deliverFail(status, json.optString("statusText", ""));
            return;
        }
        // Falls back to the whole object when data is missing or is not an object; e.g.
        // {"status":0,"uid":"x"} reaches onSuccess as itself.
        JSONObject data = json.optJSONObject("data");
        deliverSuccess(data != null ? data : json);
    }

    /**
     * Returns the response body, whatever the HTTP status, or throws when there is none.
     */
    private String request(Map<String, String> params) throws IOException {
        String query = encode(params);
        boolean post = mHttpType == HTTP_TYPE_POST;
        String url = mUrl;
        // GET appends the query, joining with & when the URL already has a ?; POST leaves the URL
        // as it is and sends the query as the body.
        if (!post && query.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            conn.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                byte[] data = query.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The fixed length equals the bytes already encoded, so the body is streamed
                // without buffering and Content-Length is exact.
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream os = conn.getOutputStream();
                try {
                    os.write(data);
                } finally {
                    os.close();
                }
            }
            int code = conn.getResponseCode();
            // Codes of 400 and above read the error stream, because getInputStream throws for
            // them; a server error page therefore still reaches the JSON step instead of counting
            // as a network failure.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                // An error code with no body is handled like an unreachable server: perform
                // catches it and tries again.
                throw new IOException("http " + code + " without body");
            }
            try {
                return new String(readAll(in), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // Runs in finally, so the connection is released even when writing or reading throws.
            conn.disconnect();
        }
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys and values are URL-encoded as UTF-8, and a null value leaves nothing after the
            // =; e.g. {a:null, b:"x y"} becomes a=&b=x+y.
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
            if (entry.getValue() != null) {
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void deliverSuccess(final JSONObject result) {
        if (mListener == null) {
            return;
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                mListener.onSuccess(result);
            }
        });
    }

    private void deliverFail(final int errCode, final String errMsg) {
        // Logs every failure, even when there is no listener to tell.
        Logger.i("HttpRequest", "[deliverFail] url=" + mUrl + ", errCode=" + errCode + ", errMsg=" + errMsg);
        if (mListener == null) {
            return;
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                mListener.onFail(errCode, errMsg);
            }
        });
    }
}
