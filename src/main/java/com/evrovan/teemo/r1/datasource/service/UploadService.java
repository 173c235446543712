/*
 * Declares Retrofit multipart upload endpoints for chat images and videos, family, profile and
 * feedback photos, feed videos and log files. Each returns an RxJava Observable that sends the
 * request when subscribed. Most methods take a PartMap, where each key becomes a part name and
 * each RequestBody supplies that part's content and media type. Most also take a QueryMap that
 * carries request parameters in the URL.
 */
package com.evrovan.teemo.r1.datasource.service;

import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.ImageObject;
import com.evrovan.teemo.r1.bean.datasource.VideoUploadResult;
import com.evrovan.teemo.r1.bean.social.bean.FeedVideoUploadResult;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

public interface UploadService {
    /**
     * Takes one prebuilt MultipartBody.Part, which carries its own name and headers, unlike the
     * PartMap variants.
     */
    @Multipart
    @POST("/chat/image/upload.do")
    Observable<HttpResult<ImageObject>> uploadFileInfo1(@QueryMap Map<String, String> queryMap,
                                                        @Part MultipartBody.Part part);

    /**
     * Same path as uploadFileInfo1 and uploadChatImage but with no query map, so every parameter
     * has to travel as a part.
     */
    @Multipart
    @POST("/chat/image/upload.do")
    Observable<HttpResult<ImageObject>> uploadFileInfo2(@PartMap Map<String, RequestBody> params);

    @Multipart
    @POST
    Observable<HttpResult<ImageObject>> uploadImage(@Url String url, @PartMap Map<String, RequestBody> params);

    @Multipart
    @POST("/chat/image/upload.do")
    Observable<HttpResult<ImageObject>> uploadChatImage(@PartMap Map<String, RequestBody> params,
                                                        @QueryMap Map<String, String> queryMap);

    @Multipart
    @POST("/family/photo/upload.do")
    Observable<HttpResult<String>> uploadFamilyImage(@PartMap Map<String, RequestBody> params,
                                                     @QueryMap Map<String, String> queryMap);

    /**
     * Parsed as VideoUploadResult.
     */
    @Multipart
    @POST("/video/upload.do")
    Observable<HttpResult<VideoUploadResult>> uploadChatVideo(@PartMap Map<String, RequestBody> params,
                                                              @QueryMap Map<String, String> queryMap);

    /**
     * Takes parts only, with no query map, and is parsed as FeedVideoUploadResult.
     */
    @Multipart
    @POST("/social/feed/video/upload.do")
    Observable<HttpResult<FeedVideoUploadResult>> uploadFeedVideo(@PartMap Map<String, RequestBody> params);

    @Multipart
    @POST("/user/profile/m1/photoUpload.do")
    Observable<HttpResult<String>> uploadProfileImage(@PartMap Map<String, RequestBody> params,
                                                      @QueryMap Map<String, String> queryMap);

    @Multipart
    @POST("/feedback/photoUpload.do")
    Observable<HttpResult<String>> uploadTmAssistant(@PartMap Map<String, RequestBody> params,
                                                     @QueryMap Map<String, String> queryMap);

    /**
     * Sends log parts with query parameters and gets back a String payload.
     */
    @Multipart
    @POST("/file/log/app/upload.do")
    Observable<HttpResult<String>> uploadLogFiles(@PartMap Map<String, RequestBody> params,
                                                  @QueryMap Map<String, String> queryMap);
}
