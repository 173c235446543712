/*
 * Handles the system download-complete broadcast for the app update package. When the finished
 * download's id matches the id cached for the version in the stored config, it marks that version
 * as downloaded and sets its auto-update state to 4. It then records the file's total size from
 * DownloadManager and shows the install dialog.
 */
package com.evrovan.teemo.r1.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.bean.datasource.ConfigInfo;
import com.evrovan.teemo.r1.datasource.source.local.ConfigLocalSource;
import com.evrovan.teemo.r1.utils.AppUpdateUtils;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;

public class DownloadReceiver extends BroadcastReceiver {
    private final String TAG = DownloadReceiver.class.getSimpleName();
    /**
     * Set on each onReceive so that receiveDownComplete can reach the download service; it holds
     * the context of the latest broadcast.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        intent.getAction();
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            receiveDownComplete(intent);
        }
    }

    /**
     * 下载完成
     */
    private void receiveDownComplete(Intent intent) {
        ConfigLocalSource configLocalSource = new ConfigLocalSource();
        ConfigInfo configBean = configLocalSource.getConfigBean();
        // A broadcast without the id extra yields -1.
        long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // Without a stored config there is no version to compare against, so the broadcast is
        // ignored.
        if (configBean == null)
            return;
        // Downloads whose id differs from the one cached for the current config version are
        // ignored.
        if (downId == CacheVariableUtils.getInstance().getApkDownloadId(configBean.androidV.versionCode)) {
            CacheVariableUtils.getInstance().setDownApk(configBean.androidV.versionCode, true);
            CacheVariableUtils.getInstance().setAutoUpdate(configBean.androidV.versionCode, 4);
            DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downId);
            Cursor cursors = null;
            cursors = downloadManager.query(query);
            if (cursors != null && cursors.moveToFirst()) {
                // Reads the total byte size of the finished download and stores it per version
                // code; if the query finds no row, the size is left unchanged.
                int fileSizeIdx = cursors.getInt(cursors.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                LogUtil.e(TAG,"download apk size==="+fileSizeIdx);
                CacheVariableUtils.getInstance().setApkSize(configBean.androidV.versionCode, fileSizeIdx);
            }
            // The cursor is closed whether or not it had a row.
            if (cursors != null) {
                cursors.close();
            }

            // The install dialog is shown even when the size query returned no row.
            AppUpdateUtils.showApkInstallDialog(configBean);
        }
    }
}
