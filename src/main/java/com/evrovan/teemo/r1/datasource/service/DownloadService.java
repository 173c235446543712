/*
 * Fetches a caller-supplied URL as a streamed response body, returned as an RxJava Observable.
 */
package com.evrovan.teemo.r1.datasource.service;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface DownloadService {
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);
}
