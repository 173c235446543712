/*
 * Downloads a URL through a DownloadService created from HttpManager's raw instance and emits the
 * response body unread.
 */
package com.evrovan.teemo.r1.datasource.source.remote;

import com.evrovan.teemo.r1.datasource.service.DownloadService;
import com.evrovan.teemo.r1.http.HttpManager;

import okhttp3.ResponseBody;

import rx.Observable;

public class DownloadRemoteSource {
    private static final String TAG = DownloadRemoteSource.class.getSimpleName();


    public Observable<ResponseBody> downloadUrl(String fileUrl, String localPath) {
        return getDownloadService().downloadFile(fileUrl);
    }



    public DownloadService getDownloadService(){
        // A DownloadService is requested from the raw instance on every call.
        return HttpManager.getRawInstance().createService(DownloadService.class);
    }
}
