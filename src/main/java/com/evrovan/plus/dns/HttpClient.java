/*
 * Sends HTTP requests and returns the raw body of a 200 response, or null on any failure.
 * `request` checks connectivity and adds a `network` parameter. It can swap the URL's host for an
 * IP through `HttpDnsResolver.resolveUrl`, then appends query parameters and opens the connection,
 * going through the system HTTP proxy when the active mobile network's extra info mentions wap. It
 * then writes an optional body and reads the reply. `requestParsed` and `postParsed` add JSON
 * decoding on top of `request`, and the only instance state is the Context used for connectivity
 * checks and the network type.
 */
package com.evrovan.plus.dns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.plus.util.AppInfo;
import com.evrovan.plus.util.JsonUtil;
import com.evrovan.plus.util.Logger;
import com.evrovan.plus.util.ManifestUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

@NBSInstrumented
public class HttpClient {
    private Context context;

    private static final String TAG = HttpClient.class.getCanonicalName();

    public HttpClient(Context context) {
        this.context = context;
    }

    public static String appendParams(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        } else {
            StringBuilder sb = new StringBuilder(url);
            int qmIndex = url.indexOf("?");
            if (qmIndex == -1) {
                sb.append("?");
            } else if (qmIndex != url.length() - 1 && !url.endsWith("&")) {
                sb.append("&");
            }
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String entryValue = entry.getValue();
                if (entryValue == null) {
                    continue;
                }
                sb.append(entry.getKey()).append("=");
                try {
                    // If encoding throws, the unencoded value is appended instead.
                    entryValue = URLEncoder.encode(entryValue, "UTF-8");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                sb.append(entryValue);
                sb.append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        }
    }

    /**
     * Reads the stream to its end in 1 KB chunks and returns everything read; the stream is left
     * open for the caller to close.
     */
    private byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int i = 0;
        while (-1 != (i = in.read(buffer))) {
            baos.write(buffer, 0, i);
        }
        return baos.toByteArray();
    }

    /**
     * A null stream is ignored, and a failure while closing is logged rather than thrown, so it
     * cannot mask the result of the read.
     */
    private void closeStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
                Logger.error(TAG, "error close stream", e);
            }
        }
    }

    /**
     * True only when the app holds ACCESS_NETWORK_STATE, the active network is not Wi-Fi, and its
     * extra info contains "wap" in any case. A missing permission, no active network or any
     * exception all give false.
     */
    private boolean useWapProxy() {
        if (!ManifestUtil.hasPermission(context,"android.permission.ACCESS_NETWORK_STATE")) {
            return false;
        }

        try {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                String extraInfo = networkInfo.getExtraInfo();
                if (extraInfo != null && extraInfo.toLowerCase().contains("wap")) {
                    Logger.debug(TAG, "use local proxy");
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null when `request` returns null. Otherwise the body is turned into a String with the
     * platform default charset and decoded by `JsonUtil` into the given type.
     */
    public <T> T requestParsed(String url, Map<String, String> params, byte[] payload, Type type, String method, boolean enableHttpDns) {
        byte[] res = request(url, params, payload, method, enableHttpDns);
        if (res == null) {
            return null;
        } else {
            return JsonUtil.fromJson(new String(res), type);
        }
    }

    /**
     * Shorthand for `requestParsed` with method POST.
     */
    public <T> T postParsed(String url, Map<String, String> params, byte[] payload, Type type, boolean enableHttpDns) {
        return requestParsed(url, params, payload, type, "POST", enableHttpDns);
    }

    /**
     * True when the active network is connected or connecting. If the lookup itself throws, true
     * is returned so the request is still attempted rather than silently skipped.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            Logger.error(TAG, "error getActiveNetworkInfo", e);
            return true;
        }
    }

    /**
     * Returns the response body only for HTTP 200. Another status, an exception or no connectivity
     * all return null, and the connection is always disconnected in the finally block. The params
     * map is modified: a `network` entry is put into the caller's map, or into a new one when
     * params is null.
     */
    public byte[] request(String url, Map<String, String> params, byte[] payload, String method, boolean enableHttpDns) {

        if (!isNetworkAvailable()) {
            Logger.warn(TAG, "network not ok");
            return null;
        }

        if (params == null) {
            params = new HashMap<String, String>();
        }
        // Overwrites any `network` value the caller supplied.
        params.put("network", AppInfo.getNetworkType(context));

        String host = null;
        // Resolution runs before `appendParams`, so `resolveUrl` splits the bare URL. hd[0] is the
        // URL with its host replaced by a cached IP (or unchanged), and hd[1] is the original host
        // name, kept for the Host header and certificate check. `resolveUrl` throws when the
        // resolver was never initialised, and since this is outside the try, that exception
        // reaches the caller.
        if (enableHttpDns) {
            String[] hd = HttpDnsResolver.resolveUrl(url);
            url = hd[0];
            host = hd[1];
        }

        url = appendParams(url, params);

        HttpURLConnection connection = null;

        try {
            if (useWapProxy()) {
                // The proxy address comes from system properties. If http.proxyPort is unset or
                // not a number, `parseInt` throws, which the catch below turns into a null result.
                String hostName = System.getProperty("http.proxyHost");
                String port = System.getProperty("http.proxyPort");
                Proxy p = new Proxy(Proxy.Type.HTTP,new InetSocketAddress(hostName,Integer.parseInt(port)));
                connection = (HttpURLConnection) NBSInstrumentation.openConnectionWithProxy(new URL(url).openConnection(p));
            } else {
                connection = (HttpURLConnection) NBSInstrumentation.openConnection(new URL(url).openConnection());
            }

            connection.setRequestProperty("Content-Type", "application/json");

            // Applied only to HTTPS with a resolved host, which also makes the cast below valid.
            // Plain HTTP requests to an IP get no Host header here.
            if (host != null && url.startsWith("https://")) {
                connection.setRequestProperty("Host", host);
                final String verifiedHost = host;
                // the URL carries a resolved IP, so verify the certificate against the original host
                ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(verifiedHost, sslSession);
                    }
                });
            }

            // Ten seconds to connect and thirty seconds to read; a timeout surfaces as an
            // exception and a null result.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            connection.setDoInput(true);
            connection.setUseCaches(false);

            // Keep-alive is turned off only on platforms older than Froyo, and the setting is
            // process-wide because it is a system property.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                System.setProperty("http.keepAlive", "false");
            }
            // `setDoOutput` must come before `getOutputStream`. The payload is written as given,
            // labelled application/json by the header set above.
            if (payload != null) {
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                os.write(payload);
                os.flush();
                os.close();
            }
            // Reading the response code is what sends the request and waits for the status line.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                try {
                    byte[] res = readBytes(in);
                    Logger.debug(TAG, "http " + method + " response for " + url + ":\n" + new String(res));
                    return res;
                } finally {
                    closeStream(in);
                }
            } else {
                Logger.warn(TAG, "response code: " + responseCode + " for " + url);
                return null;
            }
        } catch (Exception e) {
            Logger.error(TAG, "failed sending message", e);
            return null;
        } finally {
            // Runs on every path, including the early returns inside the try, so each call
            // releases its connection.
            if (connection != null) {
                connection.disconnect();
            }
        }

    }
}
