/*
 * Passes file downloads through to a remote source owned by one lazily created instance; callers
 * get the response body as an Observable.
 */
package com.evrovan.teemo.r1.data.repository;

import com.evrovan.teemo.r1.data.source.remote.DownloadRemoteSource;

import okhttp3.ResponseBody;

import rx.Observable;

public class DownloadRepository {

    private static DownloadRepository INSTANCE;

    private DownloadRemoteSource mRemote;

    public static DownloadRepository getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DownloadRepository();
        }
        return INSTANCE;
    }

    private DownloadRepository() {
        mRemote = new DownloadRemoteSource();
    }

    /**
     * Both arguments go to the remote source unchanged.
     */
    public Observable<ResponseBody> downloadUrl(String fileUrl, String localPath) {
        return mRemote.downloadUrl(fileUrl, localPath);
    }

}
