/*
 * Runs the in-app APK update flow from static state that initData must set first: the cached
 * ConfigInfo, the DownloadManager, and a handler that turns result codes into cache updates and
 * dialogs. showVersionUpdate decides whether an APK already on disk can be installed, or whether
 * the cache must be reset and the update dialog shown. Accepting that dialog enqueues a Wi-Fi-only
 * DownloadManager request. Per-version values in CacheVariableUtils (downloaded flag, size, update
 * state, download id) carry progress between calls, and every step finds the file as versionCode +
 * "_x1.apk" under SAVEAPKPATH.
 */
package com.evrovan.teemo.r1.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.ConfigInfo;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.custom.dialog.CommonDialog;
import com.evrovan.teemo.r1.datasource.source.local.ConfigLocalSource;
import com.evrovan.teemo.r1.manager.MyActivityManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class AppUpdateUtils {
    public static DownloadManager downloadManager;
    public static long Id;
    public static ConfigInfo configInfoBean;
    /**
     * Each dialog method reassigns this to the current activity, so later toasts and installApk
     * use whichever activity showed the last dialog.
     */
    public static Context con;
    public static final int DOWN_ERROR = 1;
    public static final int GET_UNDATAINFO_ERROR = 2;
    public static final int DOWN_SUCCESS = 3;
    public static final int START_DOWN = 4;
    /**
     * downLoadApk sets this to false; while it is false the handler shows the failure toasts.
     */
    public static boolean autoDownLoad;
    public static File apkFile;
    public static String urlStr;
    public static int apkSize;
    public static InputStream is;
    public static FileOutputStream fos;
    public static BufferedInputStream bis;
    public static HttpURLConnection conn;
    public static Handler handler;

    /**
     * 初始化数据
     */
    public static void initData(Context context) {
        con = context;
        ConfigLocalSource mConfigLocalSource = new ConfigLocalSource();
        configInfoBean = mConfigLocalSource.getConfigBean();
        downloadManager = (DownloadManager) con.getSystemService(Context.DOWNLOAD_SERVICE);
        // A Handler built with no Looper binds to the calling thread's looper, so initData must
        // run on a thread that has one, normally the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Case values match DOWN_ERROR, GET_UNDATAINFO_ERROR, DOWN_SUCCESS and
                    // START_DOWN. Both error cases clear the downloaded flag, set update state 2
                    // and delete the partial file, which lets downLoadApk try again.
                    case 1:
                        CacheVariableUtils.getInstance().setDownApk(configInfoBean.androidV.versionCode, false);
                        if (!autoDownLoad) {
                            Toast.makeText(con, "下载失败！", Toast.LENGTH_SHORT).show();
                        }
                        CacheVariableUtils.getInstance().setAutoUpdate(configInfoBean.androidV.versionCode, 2);
                        delAPK();
                        break;
                    case 2:
                        if (!autoDownLoad) {
                            Toast.makeText(con, "网络异常，无法下载！", Toast.LENGTH_SHORT).show();
                        }
                        CacheVariableUtils.getInstance().setDownApk(configInfoBean.androidV.versionCode, false);
                        CacheVariableUtils.getInstance().setAutoUpdate(configInfoBean.androidV.versionCode, 2);
                        delAPK();
                        break;
                    case 3:
                        // On success the flag, the size and state 4 are stored, so a later
                        // showVersionUpdate can offer the install without downloading again.
                        CacheVariableUtils.getInstance().setDownApk(configInfoBean.androidV.versionCode, true);
                        CacheVariableUtils.getInstance().setApkSize(configInfoBean.androidV.versionCode, apkSize);
                        CacheVariableUtils.getInstance().setAutoUpdate(configInfoBean.androidV.versionCode, 4);
                        showApkInstallDialog(configInfoBean);
                        break;
                    case 4:
                        ViewUtils.toastShort("开始下载");
                        break;
                }
            }
        };
    }

    /**
     * 显示下载窗口
     */
    public static void showVersionUpdate(boolean forceupdate) {
        if (configInfoBean != null) {//本地缓存的版本信息
            // For example, versionCode "25" gives SAVEAPKPATH/25_x1.apk; the download, install and
            // delete paths use the same name.
            apkFile = new File(Constants.SAVEAPKPATH, configInfoBean.androidV.versionCode + "_x1.apk");
            String localFileMD5 = "";
            try {
                // If hashing throws, the local value stays empty, so the comparison below fails
                // and a new download is offered.
                localFileMD5 = MD5Utils.getFileMD5String(apkFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!StringUtils.isBlank(configInfoBean.androidV.fileMD5)) {//网络返回的文件MD5校验码
                if (configInfoBean.androidV.fileMD5.equals(localFileMD5)) {//MD5 一致，表明下载的文件可用，可以弹出安装窗口
                    showApkInstallDialog(configInfoBean);
                } else {//否则 重新下载
                    downLoadApkAgain(forceupdate);
                }
            } else {
                // Without a server MD5, three things must all hold before installing: the cached
                // downloaded flag is set, the file exists and the cached size is positive.
                if (CacheVariableUtils.getInstance().getDownApk(configInfoBean.androidV.versionCode) && apkFile.exists() &&
                        CacheVariableUtils.getInstance().getApkSize(configInfoBean.androidV.versionCode) > 0) {
                    showApkInstallDialog(configInfoBean);
                } else {//否则 重新下载
                    downLoadApkAgain(forceupdate);
                }
            }
        }
    }

    /**
     * 重新下载
     */
    public static void downLoadApkAgain(boolean forceupdate) {
        // This reads the static apkFile, so showVersionUpdate must have set it first.
        if (apkFile.exists()) {//删除旧文件，重新下载
            apkFile.delete();
        }
        CacheVariableUtils.getInstance().setDownApk(configInfoBean.androidV.versionCode, false);
        CacheVariableUtils.getInstance().setApkSize(configInfoBean.androidV.versionCode, 0);
        // Resetting the state to 0 is what lets downLoadApk go ahead once the user accepts the
        // dialog.
        CacheVariableUtils.getInstance().setAutoUpdate(configInfoBean.androidV.versionCode, 0);
        showUpdateDialog(configInfoBean, forceupdate);
    }

    /**
     * 更新提示框，版本更新和下载更新
     */
    public static void showUpdateDialog(final ConfigInfo configInfoBean, boolean forceupdate) {
        // The dialog needs an activity context, so the current activity replaces any context
        // stored by initData.
        con = MyActivityManager.getInstance().currentActivity();

        String title = "新版本V" + configInfoBean.androidV.version + "已上线";
        CommonDialog.showTwoBtnWithTitleDialog(con, title, configInfoBean.androidV.feature, con.getString(R.string.update), con.getString(R.string.cancel), new CommonDialog.Callback() {
            @Override
            public void ok() {
                if (!StringUtils.isBlank(configInfoBean.androidV.url)) {
                    downLoadApk(configInfoBean);
                } else {
                    Toast.makeText(con, "没有下载地址", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void cancel() {

            }
        });

    }

    /**
     * 从服务器中下载APK
     */
    public static void downLoadApk(ConfigInfo cib) {
        autoDownLoad = false;
        // Only states 0 and 2 start a download; state 3 (written just before enqueueing) and state
        // 4 (after success) both block a second request for the same version.
        if (CacheVariableUtils.getInstance().getAutoUpdate(cib.androidV.versionCode) == 0
                || CacheVariableUtils.getInstance().getAutoUpdate(cib.androidV.versionCode) == 2) {
            // Proceeds only when getAPNType returns 1 and free space is positive; any other
            // network type with enough space returns without feedback, and low space shows a
            // toast.
            if (NetUtils.getAPNType(MyApplication.getInstance()) == 1 && Utils.getSDAvailableSize() > 0) {
                try {
                    Files.mkdir(Constants.SAVEAPKPATH);
                    getApkFromService(cib.androidV.url, cib.androidV.versionCode);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = DOWN_ERROR;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            } else if (Utils.getSDAvailableSize() <= 0) {
                Toast.makeText(con, "未找到存储卡或存储空间不足，无法下载！", Toast.LENGTH_SHORT).show();//存储空间不足
            }
        }
    }

    /**
     * 获取服务器中的APK文件
     */
    public static void getApkFromService(String apkurl, String versionCode) {
        try {
            CacheVariableUtils.getInstance().setAutoUpdate(configInfoBean.androidV.versionCode, 3);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkurl));
            // NETWORK_WIFI keeps DownloadManager off mobile data, so the download waits until
            // Wi-Fi is available.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setTitle("糖猫在家应用更新");
            request.setDescription("正在下载");

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            Files.mkdir(Constants.SAVEAPKPATH);
            // The destination name must match apkFile in showVersionUpdate, so the later MD5 and
            // existence checks find this file.
            File file = new File(Constants.SAVEAPKPATH, versionCode + "_x1.apk");
            request.setDestinationUri(Uri.fromFile(file));
            // enqueue returns at once with an id, which is stored per version; the system service
            // writes the file later.
            Id = downloadManager.enqueue(request);
            Message msg = new Message();
            msg.what = START_DOWN;
            handler.sendMessage(msg);
            CacheVariableUtils.getInstance().setApkDownloadId(configInfoBean.androidV.versionCode, Id);
        } catch (Exception e) {
            // Any failure while building or enqueueing the request becomes GET_UNDATAINFO_ERROR,
            // which resets the state to 2 so a later attempt can retry.
            Message msg = new Message();
            msg.what = GET_UNDATAINFO_ERROR;
            handler.sendMessage(msg);
        }
    }

    /**
     * 显示安装对话框
     */
    public static void showApkInstallDialog(final ConfigInfo cib) {
        con = MyActivityManager.getInstance().currentActivity();

        String conent = "新版本V" + configInfoBean.androidV.version + "已完成下载";

        CommonDialog.showTwoBtnDialog(con, conent, "一键安装", "取消", new CommonDialog.Callback() {
            @Override
            public void ok() {
                //安装程序
                File file = new File(Constants.SAVEAPKPATH, cib.androidV.versionCode + "_x1.apk");
                installApk(file);
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * 安装APK文件
     */
    public static void installApk(File file) {
        if (file != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri fileUri = FileUtils.getUriForFile(MyApplication.getInstance(), file);
            // The URI from FileUtils.getUriForFile is typed as an Android package archive so the
            // system installer handles it.
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            //授予安装程序读写该文件URI的权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            con.startActivity(intent);
        }

    }

    /**
     * Rebuilds the path from configInfoBean instead of using the static apkFile, so it does not
     * depend on showVersionUpdate having run.
     */
    public static void delAPK() {
        File apkFile = new File(Constants.SAVEAPKPATH, configInfoBean.androidV.versionCode + "_x1.apk");
        if (apkFile.exists()) {
            apkFile.delete();
        }
    }
}
