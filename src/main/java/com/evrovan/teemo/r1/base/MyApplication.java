/*
 * Application entry point that publishes itself as a static singleton, runs the heavy start-up
 * work only in the main process, and tracks whether any activity is visible. onCreate sets the
 * instance, calls init when the process name matches the package, and then sets up push, crash
 * handling and a monitoring agent in every process. init loads cached login data, image loaders,
 * the call SDK, lifecycle tracking, the TCP service and the album send queue. A started-activity
 * counter drives AppStatus events on RxBus: 1 when the first activity starts, and 0 when the last
 * one stops unless the app was woken through push.
 */
package com.evrovan.teemo.r1.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.danikula.videocache.HttpProxyCacheServer;
import com.networkbench.agent.impl.NBSAppAgent;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evrovan.plus.SogouPlus;
import com.evrovan.teemo.pushlibrary.PushActionManager;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.bean.social.httptmp.HttpManager;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.AppStatus;
import com.evrovan.teemo.r1.datasource.repository.ConfigRepository;
import com.evrovan.teemo.r1.datasource.repository.LogUploadRepository;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.repository.TeemoRepository;
import com.evrovan.teemo.r1.datasource.repository.UserRepository;
import com.evrovan.teemo.r1.bean.social.httptmp.SingleTaskPublic;
import com.evrovan.teemo.r1.datasource.source.remote.TimeSyncRemoteSource;
import com.evrovan.teemo.r1.log.R1LogConfig;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.tcp.TcpService;
import com.evrovan.teemo.r1.utils.AppInfoUtils;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.VideoCallUtils;

public class MyApplication extends Application {
    private static final String TAG = MyApplication.class.getSimpleName();
    /**
     * Assigned at the start of onCreate; before that, including during attachBaseContext,
     * getInstance returns null.
     */
    public static MyApplication instance;

    private boolean enableImageLoader = true;

    /**
     * Null until the first getProxy call builds it; reused after that.
     */
    private HttpProxyCacheServer proxy;
    private int port;
    private String host;

    /**
     * Number of activities between onActivityStarted and onActivityStopped; 0 means no activity is
     * visible. isAppInBackground reads it too.
     */
    public int activtyCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance already works inside init and in the PushActionManager
        // call below.
        instance = this;
        HttpManager.enableUrlConnectionHttps();
        String packageName = "com.evrovan.teemo.r1";
        String progressName = AppInfoUtils.getProcessName(MyApplication.this, android.os.Process.myPid());
        // 只在主进程中初始化
        if (progressName != null && progressName.equals(packageName)) {
            // A process whose name differs from the package, such as one with a colon suffix, or
            // whose name came back null, skips all of init.
            init();
        }

        // Unlike init, push, crash handling and the agent below are set up in every process of the
        // app.
        PushActionManager.getInstance().init(MyApplication.getInstance());
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
        NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").startInApplication(getApplicationContext());
    }



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded by the start-up
        // code.
        MultiDex.install(this);
    }


    public static MyApplication getInstance() {
        return instance;
    }

    private void init() {
        LogUtils.d(TAG + "_Video_Call", "Application.onCreate() --- 程序启动！！程序启动！！");
        // Runs first in init; with no login token it does nothing, otherwise it reads cached data
        // and starts refreshes.
        initData();
        //初始化ImageLoader
        initImageLoader(this);
        //视频通话的sdk初始化
        initCallSDK();
        //监听acitivy的生命周期
        registActivityLifeCycle();
        //开启socket长连接服务
        startTcpService();
        // the family album's send queue (likes, comments, deletions, new feeds)
        SingleTaskPublic.getInstance().start();
        try {
            SogouPlus.setAppId("YOUR_SOGOU_PLUS_APP_ID");
        } catch (NumberFormatException e) {
            // the placeholder is no app id: analytics stay without one
            LogUtils.e(TAG, e.getMessage(), e);
        }
        //初始化fresco image加载库
        SimpleDraweeViewUtils.initImageLoader(this);
        R1LogConfig.configureCommon();
        timeSync();

    }

    public void timeSync() {
        TimeSyncRemoteSource timeSyncRemoteSource = new TimeSyncRemoteSource();
        timeSyncRemoteSource.timeSync();
    }

    /*
     * 创建视频流缓存代理
     *
     * @param context
     * @return HttpProxyCacheServer
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        // Casting getApplicationContext lets any Context reach the one proxy; the first call
        // builds it and stores it in the field, and later calls return that same proxy.
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        // Caps the cache at 100 * 1024 * 1024 = 104,857,600 bytes and 10 files; the L suffix makes
        // the product a long.
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(100 * 1024 * 1024L)
                .maxCacheFilesCount(10)
                .build();
    }

    /**
     * 初始化ImageLoader库
     *
     * @param context
     */
    public void initImageLoader(Context context) {

        // Every display call without its own options uses these: memory and disk caching, the
        // default avatar while loading, on an empty URI and on failure, and RGB_565, which takes 2
        // bytes per pixel instead of 4 for ARGB_8888.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.defaultavatar) //添加空uri对应的图
                .showImageOnLoading(R.drawable.defaultavatar) //此图在加载过程中展示
                .showImageOnFail(R.drawable.defaultavatar) //此图在加载失败的时候
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Four loader threads, one cached size per image in memory, disk files named by the MD5 of
        // the URI, 50 MB (52,428,800 bytes) on disk and 5 MB in a weak-reference memory cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(4)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCacheSize(50 * 1024 * 1024) //缓存容量上限50M
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(5 * 1024 * 1024)//缓存容量上限5M
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        // ImageLoader is a process-wide singleton, so this has to run before any image is
        // displayed through it.
        ImageLoader.getInstance().init(config);
    }

    /**
     * @Describe： 若已经登录，则进行相关数据的读取、更新。
     * @Export： void
     * @Type： void
     */
    public void initData() {
        CacheVariableUtils cache = CacheVariableUtils.getInstance();
        String token = LoginRepository.getInstance().getToken();
        String userId = "" + LoginRepository.getInstance().getUserId();
        cache.getCurrentFamilyId();
        // Login is judged from the stored token alone; a blank token skips every refresh below.
        boolean isLogin = !StringUtils.isBlank(token);
        if (isLogin) {
            ConfigRepository.getInstance().updateConfig();
            // Cached user and device data are read before the update calls that refresh them.
            UserRepository.getInstance().readCache();
            TeemoRepository.getInstance().readCache();
            UserRepository.getInstance().updateUserInfo();
            TeemoRepository.getInstance().updateStatus();
        }
    }

    public void initCallSDK() {
        LogUtils.d(TAG, "initCallSDK");
        // Called only for its side effect of creating the call manager singleton.
        R1VideoCallManager.getInstance();
    }

    private void startTcpService() {
        Intent intents = new Intent(this, TcpService.class);
        // Explicit intent for TcpService; only main-process init reaches this.
        startService(intents);
    }

    public void registActivityLifeCycle() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                LogUtils.d(TAG, activity.getTitle() + " onActivityStarted");
                // Counting starts and stops rather than resumes means a switch between two
                // activities never drops to 0, since the new one starts before the old one stops:
                // A started gives 1, B started gives 2, A stopped gives 1.
                if (activtyCount == 0) {
                    LogUtils.d(TAG + "_R1_Tcp", "tcp application change 2 forgroud - lifeCycle");
                    AppStatus event = new AppStatus();
                    event.stauts = 1;
                    RxBus.getDefault().post(event);
                    LogUploadRepository.getInstance().tryQueryUploadLogs();
                }
                // Incremented after the check, so only the start that finds 0 posts the foreground
                // event and tries the log upload.
                activtyCount++;
                //无论用户进入了那个页面，都以此标志标记用户不是通过推送进入App的
                VideoCallUtils.setWakeupThroughPush(false);
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                LogUtils.d(TAG, activity.getTitle() + " onActivityStopped");
                // Decremented before the check, so the last stop takes the count from 1 to 0 and
                // marks the move to background.
                activtyCount--;
                if (activtyCount == 0) {
                    LogUtils.d(TAG + "_R1_Tcp", "tcp  application change 2 backgroud");
                    // Records when the app went to the background and resets
                    // autoOneKeyHomeTryTimes to 0.
                    VideoCallUtils.lastEnterBackgroundStamp = System.currentTimeMillis();
                    VideoCallUtils.autoOneKeyHomeTryTimes = 0;

                    // the background status is only posted when the app was not woken up through a push
                    if (!VideoCallUtils.isWakeupThroughPush()) {
                        AppStatus event = new AppStatus();
                        event.stauts = 0;
                        RxBus.getDefault().post(event);
                    }

                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /*
     * app全局异常捕获
     */
    private void setDefaultUncaughtExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, final Throwable ex) {
                /**
                 * 捕获到全局异常后记录下后，结束进程
                 */
                LogUtils.e("Globe:", thread.getName(), ex);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    public boolean isAppInBackground() {
        // Returns true only when no activity is started and the app was not woken through push:
        // count 0 with the flag false gives appIsInBg false, so the result is true; count 2 gives
        // false.
        boolean appIsInBg = VideoCallUtils.isWakeupThroughPush() || activtyCount != 0;
        return !appIsInBg;
    }

    @Override
    public void onTerminate() {
        /**
         * 注意：此函数不能保证一定会调用
         */
        LogUtils.d(TAG, "MyApplication.onTerminate() 应用程序退出!");
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
}
