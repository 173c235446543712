/*
 * Builds an in-memory KeyStore holding the X.509 certificates read from the listed app asset
 * paths, for callers that need a store of bundled certificates.
 */
package com.evrovan.teemo.r1.utils;

import com.evrovan.teemo.r1.base.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.List;

public class HttpUtils {



    public static KeyStore createKeyStore(){
        KeyStore keyStore = null;
        try {
            List<String> cers = Arrays.asList("cer/ip.cer");

            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initializes an empty store, and without it setCertificateEntry
            // would throw because the store is not loaded.
            keyStore.load(null, null);
            InputStream ins = null;
            int index = 0;
            for (String cer : cers) {
                try {
                    ins = MyApplication.getInstance().getAssets().open(cer);
                    Certificate ca = null;
                    CertificateFactory cerFactory = CertificateFactory.getInstance("X509");
                    ca = cerFactory.generateCertificate(ins);
                    // Aliases are the running index as text, "0", "1" and so on; a certificate
                    // that fails to open or parse is skipped without using up an index.
                    keyStore.setCertificateEntry(Integer.toString(index++), ca);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (ins != null) {
                        try {
                            ins.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Only a failure creating or loading the store reaches here, and then null is returned
            // instead of a partial store.
            e.printStackTrace();
            keyStore = null;
        }
        return keyStore;
    }
}
