/*
 * X509 trust manager that accepts a server chain if either the platform trust setup or a store
 * built from caller-supplied certificates accepts it. The constructor first sets up the system
 * manager. It then loads the supplied streams into an in-memory keystore and, only when at least
 * one certificate landed there, builds a second manager over it. checkServerTrusted tries the
 * system manager first and falls back to the custom one, throwing CertificateException when
 * neither accepts. Instances come from newInstance, and the supplied streams are closed during
 * construction.
 */
package com.evrovan.teemo.r1.http.ssl;

import com.evrovan.teemo.r1.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MyX509TrustManager implements X509TrustManager {
    private static final String TAG = "MyX509TrustManager";
    /**
     * Manager from the keystore-based or default factory; stays null if every initialization
     * attempt failed.
     */
    private X509TrustManager sunJSSEX509TrustManager;
    /**
     * Manager over the supplied certificates; stays null when none could be loaded or its factory
     * failed.
     */
    private X509TrustManager customX509TrustManager;
    private KeyStore truststore;
    /**
     * Re-parsed copies of the stored certificates; only its emptiness is read, to decide whether
     * to build the custom manager.
     */
    private List<X509Certificate> x509caList = new ArrayList<>(1);
    /**
     * Caller's certificate streams; createKeyStore reads and closes each one.
     */
    private List<InputStream> certificates;

    private MyX509TrustManager(List<InputStream> certificates) {
        this.certificates = certificates;

        TrustManager tms[] = null;
        // First attempt: a JKS store read from the file "trustedCerts" through the SunJSSE
        // provider; a missing file or unavailable provider throws and drops to the fallback in the
        // catch.
        try {
            KeyStore ks = KeyStore.getInstance("JKS");
            if (ks != null) {
                FileInputStream is = null;
                try {
                    is = new FileInputStream("trustedCerts");
                    ks.load(is, "passphrase".toCharArray());

                    TrustManagerFactory tmf
                            = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
                    tmf.init(ks);
                    tms = tmf.getTrustManagers();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            LogUtils.e(TAG, e.getMessage(), e);
                        }
                    }
                }

            } else {
                TrustManagerFactory tmf
                        = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                tms = tmf.getTrustManagers();
            }

            // Takes the first X509TrustManager the factory returned and ignores any others.
            for (int i = 0; i < tms.length; i++) {
                if (tms[i] instanceof X509TrustManager) {
                    sunJSSEX509TrustManager = (X509TrustManager) tms[i];
                    break;
                }
            }
        } catch (Exception e) {
            // Fallback: initializing with a null KeyStore makes the factory use the platform's
            // default trusted CAs.
            try {
                TrustManagerFactory tmf
                        = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                tms = tmf.getTrustManagers();

                for (int i = 0; i < tms.length; i++) {
                    if (tms[i] instanceof X509TrustManager) {
                        sunJSSEX509TrustManager = (X509TrustManager) tms[i];
                        break;
                    }
                }
            } catch (Exception e2) {
                LogUtils.e(TAG, "@@@Couldn't initialize https ca JSSE|" + e.getMessage(), e);
            }
        }

        // init self cert key store
        truststore = createKeyStore();
        try {
            // If createKeyStore returned null, this call throws, and the catch below leaves
            // x509caList empty, so no custom manager is built.
            Enumeration<String> aliasesIt = truststore.aliases();
            if (aliasesIt != null) {
                while (aliasesIt.hasMoreElements()) {
                    String alias = aliasesIt.nextElement();
                    Certificate ca = truststore.getCertificate(alias);
                    // Each stored certificate is encoded and parsed back through an X.509 factory
                    // so it can be held as an X509Certificate.
                    InputStream is = new ByteArrayInputStream(ca.getEncoded());
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    X509Certificate x509ca = (X509Certificate) cf.generateCertificate(is);
                    x509caList.add(x509ca);
                    closeIS(is);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "@@@Couldn't initialize https ca custom|" + e.getMessage(), e);
        }

        if (!x509caList.isEmpty()) {
            try {
                TrustManagerFactory tmf
                        = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // The factory treats the certificate entries in truststore as its trust anchors.
                tmf.init(truststore);
                TrustManager customTms[] = tmf.getTrustManagers();
                for (int i = 0; i < customTms.length; i++) {
                    if (customTms[i] instanceof X509TrustManager) {
                        customX509TrustManager = (X509TrustManager) customTms[i];
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "@@@Couldn't initialize https ca custom|" + e.getMessage(), e);
            }
        }
    }

    public static MyX509TrustManager newInstance(List<InputStream> certificates) {
        return new MyX509TrustManager(certificates);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
    }

    /**
     * Example: a server presenting a self-signed certificate fails the system check, then passes
     * if that same certificate was among the supplied streams; any exception from the custom check
     * is swallowed, and only the generic message below is reported.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {

        boolean ok = false;

        if (sunJSSEX509TrustManager != null) {
            try {
                sunJSSEX509TrustManager.checkServerTrusted(chain, authType);
                LogUtils.i(TAG, "@@@@@@@@@@@@@@@@@ ca checkServerTrusted success");
                return;
            } catch (CertificateException certException) {
                // do custom verify
            }
        }

        if (customX509TrustManager != null) {
            try {
                customX509TrustManager.checkServerTrusted(chain, authType);
                LogUtils.i(TAG, "@@@@@@@@@@@@@@@@@ custom checkServerTrusted success");
                return;
            } catch (Exception caverify) {
            }
        }

        // Reached only when neither manager accepted the chain or neither exists, since both
        // success paths return early.
        if (!ok) {
            LogUtils.i(TAG, "@@@@@@@@@@@@@@@@@ checkServerTrusted fails");
            throw new CertificateException("https cert verify fails");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Reports only the system manager's issuers; the supplied certificates are not included.
        return sunJSSEX509TrustManager.getAcceptedIssuers();
    }

    /**
     * Closes a stream and logs, rather than throws, any IOException.
     */
    private static void closeIS(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                LogUtils.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Builds an in-memory keystore of the platform default type with one certificate entry per
     * readable stream; returns null if the store itself cannot be created.
     */
    private KeyStore createKeyStore() {
        KeyStore keyStore = null;
        try {
            // The load(null, null) that follows initializes the store empty, which a KeyStore
            // requires before entries can be set.
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

            // Initialize it as an empty keystore
            keyStore.load(null, null);

            if (certificates != null && !certificates.isEmpty()) {
                int index = 0;
                for (InputStream is : certificates) {
                    try {
                        final CertificateFactory cerFactory = CertificateFactory.getInstance("X509");
                        final Certificate ca = cerFactory.generateCertificate(is);

                        // The index advances only after a certificate parses, so aliases stay
                        // contiguous: streams A (bad), B, C give aliases "0" and "1".
                        final String certificateAlias = Integer.toString(index);
                        ++index;
                        keyStore.setCertificateEntry(certificateAlias, ca);
                    } catch (Exception e) {
                        LogUtils.e(TAG, e.getMessage(), e);
                    } finally {
                        // Each stream is closed here whether or not parsing succeeded, so callers
                        // cannot read it again afterwards.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                LogUtils.e(TAG, e.getMessage(), e);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            keyStore = null;
        }

        return keyStore;
    }
}
