/*
 * Sends one HTTP GET or POST on the caller's thread and wraps the status and body in a Response.
 * request first lets HttpDnsResolver rewrite the URL. When the rewritten URL differs from the
 * given one, the original host goes in the Host header, and for HTTPS the certificate is checked
 * against that host. A status of 400 or more still yields a Response carrying the error body,
 * while an IOException yields code -1 and a null body. The single instance holds no state between
 * calls.
 */
package com.evrovan.plus.report;

import android.content.Context;

import com.evrovan.plus.dns.HttpDnsResolver;
import com.evrovan.plus.model.Response;
import com.evrovan.plus.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * The HTTP client behind SogouPlus.httpGet/httpPost: the host is looked up through HTTP-DNS
 * (when enabled) and the request runs on the calling thread. Every outcome is a Response; a
 * request that reaches no server gives code -1.
 */
public class HttpClient {
    private static final String TAG = HttpClient.class.getCanonicalName();

    private static HttpClient instance;

    private HttpClient() {
    }

    /**
     * Lazily creates the one shared instance; synchronized so two first calls cannot create two.
     */
    public static synchronized HttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public Response get(String url, Map<String, String> params) {
        return request("GET", url, params, null);
    }

    public Response post(String url, Map<String, String> params, byte[] data) {
        return request("POST", url, params, data);
    }

    private Response request(String method, String url, Map<String, String> params, byte[] data) {
        // As used below, [0] is the URL to connect to and [1] the host name to present.
        String[] resolved = HttpDnsResolver.resolveUrl(url);
        final String host = resolved[1];
        String target = com.evrovan.plus.dns.HttpClient.appendParams(resolved[0], params);
        // Substitution is detected by comparing strings; when the resolver hands back the URL
        // unchanged, no Host header or verifier is set.
        boolean viaIp = !resolved[0].equals(url);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(target).openConnection();
            if (viaIp) {
                connection.setRequestProperty("Host", host);
                if (connection instanceof HttpsURLConnection) {
                    // the URL carries a resolved IP, so verify the certificate against the host
                    ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String s, SSLSession sslSession) {
                            // Checks the session certificate against the real host name instead of
                            // the IP in the URL, which a certificate issued for the host name
                            // would not match.
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSession);
                        }
                    });
                }
            }
            // 10 s to connect and 30 s per read; a timeout is an IOException, so the caller gets
            // code -1.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            if (data != null) {
                connection.setDoOutput(true);
                // Only a non-null body turns on output; GET passes null, so nothing is written.
                // The stream is closed before getResponseCode so the whole body has been sent.
                OutputStream os = connection.getOutputStream();
                try {
                    os.write(data);
                } finally {
                    os.close();
                }
            }
            int code = connection.getResponseCode();
            // For 4xx and 5xx statuses getInputStream throws, so the body comes from
            // getErrorStream; that may be null when the server sends none, leaving body null.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] body = null;
            if (in != null) {
                try {
                    body = readBytes(in);
                } finally {
                    in.close();
                }
            }
            Logger.debug(TAG, "http " + method + " " + target + ": " + code);
            return new Response(code, body);
        } catch (IOException e) {
            Logger.error(TAG, "http " + method + " failed for " + target, e);
            return new Response(-1, null);
        } finally {
            if (connection != null) {
                // Runs on every path, including the -1 path, to release the connection.
                connection.disconnect();
            }
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
