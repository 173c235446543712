/*
 * Gathers album HTTP steps that bypass Retrofit: a setup of process-wide TLS defaults for
 * HttpsURLConnection, and a blocking picture upload. The setup changes static defaults, so it
 * affects only connections opened after it runs and has to happen before any https request made
 * through AsyncHttpClient.
 */
package com.evrovan.teemo.r1.bean.social.httptmp;

import android.content.res.AssetManager;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.http.ssl.HttpsUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.UploadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * HTTP helpers of the family album outside Retrofit.
 */
public class HttpManager {

    private static final String TAG = HttpManager.class.getSimpleName();

    private static final String CERT_DIR = "cer";

    /**
     * Makes HttpsURLConnection (the loopj-style clients, downloads, the TCP host check) trust the
     * same servers as the Retrofit client: the platform CAs plus the certificates in assets/cer,
     * with host-name checking.
     */
    public static void enableUrlConnectionHttps() {
        // Each certificate entry is opened as a stream and handed to HttpsUtils; if listing or
        // opening fails part way, the streams opened so far are still used, and with none the list
        // passed on is empty.
        List<InputStream> certificates = new ArrayList<>();
        AssetManager assets = MyApplication.getInstance().getAssets();
        try {
            String[] names = assets.list(CERT_DIR);
            if (names != null) {
                for (String name : names) {
                    certificates.add(assets.open(CERT_DIR + "/" + name));
                }
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "reading certificates failed: " + e.getMessage(), e);
        }
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(certificates);
        // Both defaults are static, so they replace any earlier setting for every
        // HttpsURLConnection created afterwards in the process.
        HttpsURLConnection.setDefaultSSLSocketFactory(sslParams.sSLSocketFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(new HttpsUtils.MyHostnameVerifier());
    }

    /**
     * Uploads the picture at path for img as the multipart part fileKey and blocks until the
     * server answers. Returns the server's JSON envelope {code, message, data{tiny, small, large,
     * original}}, or null when the upload failed. Call it off the main thread.
     */
    public static JSONObject uploadPicToServer(FeedItemBean.Imgs img, String path, String url, String fileKey) {
        // All the work, including the blocking and the null result on failure, happens in
        // UploadUtil; the arguments pass through unchanged.
        return UploadUtil.uploadPicToServer(img, path, url, fileKey);
    }
}
