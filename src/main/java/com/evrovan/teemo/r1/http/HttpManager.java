/*
 * Builds and hands out the app's OkHttp client and Retrofit instances. getDefaultInstance lazily
 * creates one shared manager that uses the HTTPS base URL from HostConfig, the bundled
 * certificates, three interceptors and a cached RequestService. reset drops that manager, so the
 * next call rebuilds everything. Uncached managers come from newRawHttpManager and getRawInstance,
 * which add retries and use fewer interceptors, and from getDownloadProgressInstance, which wraps
 * download bodies with a progress listener. Every variant loads certificates from the assets
 * folder cer before it builds its client.
 */
package com.evrovan.teemo.r1.http;

import android.content.res.AssetManager;
import android.util.Log;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.http.config.HostConfig;
import com.evrovan.teemo.r1.http.interceptor.DNSProtectInterceptor;
import com.evrovan.teemo.r1.http.interceptor.MakeupInterceptor;
import com.evrovan.teemo.r1.http.progresslistener.DownloadProgressResponseBody;
import com.evrovan.teemo.r1.http.progresslistener.ProgressListener;
import com.evrovan.teemo.r1.http.responseconvert.ResponseConvertFactory;
import com.evrovan.teemo.r1.http.ssl.HttpsUtils;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * 描述：网络框架统一封装
 *
 */
@NBSInstrumented
public class HttpManager {

    public static final String TAG = HttpManager.class.getSimpleName();

    public static HostConfig hostconfig = HostConfig.create();
    public static String URL = hostconfig.getHttps().getProtocol() + "://" + hostconfig.getHttps().getHost() + ":" + hostconfig.getHttps().getPort();
    /**
     * Every builder below passes TimeUnit.SECONDS, so these mean 5 s to connect and 10 s for each
     * read and write.
     */
    public static final long CONNECT_TIME_OUT = 5L;
    public static final long READ_TIME_OUT = 10L;
    public static final long WRITE_TIME_OUT = 10L;

    /**
     * Null until first use, and null again after reset.
     */
    private static HttpManager manager = null;
    public OkHttpClient client;
    public Retrofit retrofit;
    private RequestService service;

    /**
     * The first call builds the client and Retrofit before returning the instance; later calls
     * return that same instance until reset clears it.
     */
    public static HttpManager getDefaultInstance() {
        if (manager == null) {
            manager = new HttpManager();
            manager.initDefaultSettings();
            LogUtils.d(TAG, "init HttpManager instance");
        }
        return manager;
    }
    /**
     * Builds a fresh, uncached manager for any base URL and creates its RequestService right away.
     */
    public static HttpManager newRawHttpManager(String baseURL) {
        HttpManager manager = new HttpManager()
                .initRawSettings(baseURL);
        manager.createDefaultService();
        return manager;
    }

    private HttpManager() {

    }
    /**
     * Only the static reference is cleared; code already holding the old manager, client or
     * service keeps using them.
     */
    public static void reset(){
        manager = null;
        LogUtils.d(TAG+"_Http_TimeOut", "reset HttpManager");
    }

    private HttpManager initDefaultSettings() {
        initOkHttpClient();
        initRetrofit();
        return this;
    }

    private void initOkHttpClient() {
        List<InputStream> iss = getCertificates();
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(iss);
        // OkHttp runs application interceptors in the order they are added, so the BODY-level
        // logging interceptor sees each request after MakeupInterceptor and DNSProtectInterceptor.
        client = NBSOkHttp3Instrumentation.builderInit()
                .connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS)
                .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
                .hostnameVerifier(new HttpsUtils.MyHostnameVerifier())
                .addInterceptor(MakeupInterceptor.newInstance())
                .addInterceptor(DNSProtectInterceptor.newInstance())
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                .build();
    }

    private void initRetrofit() {
        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(URL)
                .addConverterFactory(ResponseConvertFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }


    private HttpManager initRawSettings() {
        initRawSettings(URL);
        return this;
    }

    private HttpManager initRawSettings(String BaseURL) {
        List<InputStream> iss = getCertificates();
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(iss);
        // Unlike the default client, this one sets retryOnConnectionFailure, builds
        // MakeupInterceptor with false, and leaves out DNSProtectInterceptor.
        client = NBSOkHttp3Instrumentation.builderInit()
                .retryOnConnectionFailure(true)
                .connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS)
                .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
                .hostnameVerifier(new HttpsUtils.MyHostnameVerifier())
                .addInterceptor(MakeupInterceptor.newInstance(false))
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                .build();
        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(BaseURL)
                .addConverterFactory(ResponseConvertFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return this;
    }

    /**
     * Replaces this instance's client and Retrofit; the base URL is always the default URL, and no
     * logging interceptor is added.
     */
    public HttpManager initDownloadSettings(final ProgressListener progressListener) {
        List<InputStream> iss = getCertificates();
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(iss);
        client = NBSOkHttp3Instrumentation.builderInit()
                .retryOnConnectionFailure(true)
                .connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS)
                .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
                .hostnameVerifier(new HttpsUtils.MyHostnameVerifier())
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // This is added as a network interceptor, so it wraps the body read from
                        // the connection, and DownloadProgressResponseBody is given the caller's
                        // listener.
                        Response originalResponse = chain.proceed(chain.request());
                        return originalResponse.newBuilder()
                                .body(new DownloadProgressResponseBody(originalResponse.body(), progressListener))
                                .build();
                    }
                })
                .build();

        retrofit = new Retrofit.Builder()
                .addConverterFactory(ResponseConvertFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(URL)
                .client(client).build();
        return this;
    }

    /**
     * Each call builds a new client and Retrofit; nothing is cached.
     */
    public static HttpManager getRawInstance() {
        return new HttpManager()
                .initRawSettings();
    }


    public static HttpManager getDownloadProgressInstance(final ProgressListener listener) {
        return new HttpManager()
                .initDownloadSettings(listener);

    }

    /**
     * Opens every file under assets/cer and returns the open streams for HttpsUtils to build the
     * SSL factory from; they are not closed here.
     */
    public List<InputStream> getCertificates() {
        List<InputStream> iss = new LinkedList<>();
        MyApplication app = MyApplication.getInstance();

        try {
            AssetManager assetManager = app.getAssets();
            String pathName = "cer";
            String[] cers = assetManager.list(pathName);
            // With no certificate files, a short toast is shown and an empty list goes on to
            // HttpsUtils.
            if (cers == null || cers.length <= 0) {
                Toast.makeText(app, "请配置https签名", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("SignInterceptor|cers|", "" + cers[0]);
                for (String cer : cers) {
                    if (assetManager != null) {
                        InputStream is = app.getAssets().open(pathName + "/" + cer);
                        iss.add(is);
                    }
                }
            }
        } catch (IOException e) {
            // An IOException while listing or opening is only logged, and the streams opened
            // before it are still returned.
            LogUtils.e(TAG, e.getMessage(), e);
        }
        return iss;
    }

    /**
     * Builds a new proxy of the given interface on each call, from this instance's Retrofit.
     */
    public <T> T createService(Class<T> clazz) {
        return retrofit.create(clazz);
    }

    private void createDefaultService() {
        service = retrofit.create(RequestService.class);
    }



    /**
     * The RequestService is created on first use and cached on this instance, so every caller of
     * one manager shares it.
     */
    public RequestService getDefaultService() {
        if (service == null) {
            createDefaultService();
            LogUtils.d(TAG, "init defaultService");
        }
        return service;
    }

    /**
     * Both shortcuts go through the default instance and create it if needed.
     */
    public static RequestService getSimpleDefaultService() {
        return getDefaultInstance().getDefaultService();
    }
    public static <T> T createSimpleService(Class<T> clazz) {
        return getDefaultInstance().createService(clazz);
    }


}
