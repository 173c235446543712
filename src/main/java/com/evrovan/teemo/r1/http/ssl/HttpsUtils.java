/*
 * Turns a list of certificate streams into the socket factory and trust manager an OkHttp client
 * needs for HTTPS, plus a hostname check that defers to OkHttp's own verifier. getSslSocketFactory
 * builds the trust manager, wraps it in a TLS context and returns both pieces together.
 */
package com.evrovan.teemo.r1.http.ssl;

import java.io.InputStream;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * Builds the TLS setup of the OkHttp clients: servers are trusted through the platform's CAs or
 * through the certificates given (see MyX509TrustManager).
 */
public class HttpsUtils {

    /**
     * Holds the factory together with the trust manager it was built from, so a client can be
     * given the matching pair.
     */
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * The streams are read and closed here.
     */
    public static SSLParams getSslSocketFactory(List<InputStream> certificates) {
        SSLParams sslParams = new SSLParams();
        try {
            X509TrustManager trustManager = MyX509TrustManager.newInstance(certificates);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // With no key managers the client presents no certificate of its own; the null random
            // source lets the platform choose its default.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            sslParams.sSLSocketFactory = sslContext.getSocketFactory();
            sslParams.trustManager = trustManager;
            return sslParams;
        } catch (Exception e) {
            // Any failure, from unreadable certificates to a missing TLS provider, surfaces as an
            // unchecked exception, so callers need no try block but the client setup aborts.
            throw new RuntimeException(e);
        }
    }

    /**
     * Checks that the server's certificate was issued for the host name asked for.
     */
    public static class MyHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return OkHostnameVerifier.INSTANCE.verify(hostname, session);
        }
    }
}
