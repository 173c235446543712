/*
 * Declares the Retrofit HTTP endpoints the app calls for accounts, device binding, friends,
 * families, media, configuration and the social feed. Each method returns an RxJava Observable,
 * and the request is only sent when that Observable is subscribed. Every path begins with a slash,
 * so Retrofit resolves it against the host root of the configured base URL and drops any path the
 * base URL carries. Many methods name a token parameter explicitly. Map-based methods send the
 * caller's entries as they are, so the caller owns every key name the server expects. The
 * interface itself holds no state.
 */
package com.evrovan.teemo.r1.datasource.service;

import com.evrovan.teemo.r1.bean.datasource.AppStoreTypes;
import com.evrovan.teemo.r1.bean.datasource.ApplyJoinFaimily;
import com.evrovan.teemo.r1.bean.datasource.AutoRecordVideos;
import com.evrovan.teemo.r1.bean.datasource.BindRequest;
import com.evrovan.teemo.r1.bean.datasource.ConfigInfo;
import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;
import com.evrovan.teemo.r1.bean.datasource.EmojiBean;
import com.evrovan.teemo.r1.bean.datasource.EmojiPackageBean;
import com.evrovan.teemo.r1.bean.datasource.FailOverConfig;
import com.evrovan.teemo.r1.bean.datasource.Friend;
import com.evrovan.teemo.r1.bean.datasource.FriendPendingResult;
import com.evrovan.teemo.r1.bean.datasource.FriendResult;
import com.evrovan.teemo.r1.bean.datasource.FriendSearchResult;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.InviteCodeVerify;
import com.evrovan.teemo.r1.bean.datasource.LogInResult;
import com.evrovan.teemo.r1.bean.datasource.LogPattern;
import com.evrovan.teemo.r1.bean.datasource.PassportLogin;
import com.evrovan.teemo.r1.bean.datasource.PhoneVerify;
import com.evrovan.teemo.r1.bean.datasource.PingResultBean;
import com.evrovan.teemo.r1.bean.datasource.PortraitPackageBean;
import com.evrovan.teemo.r1.bean.datasource.RegisterResult;
import com.evrovan.teemo.r1.bean.datasource.SessionBeanResult;
import com.evrovan.teemo.r1.bean.datasource.TeemoStatus;
import com.evrovan.teemo.r1.bean.datasource.TeemoVersion;
import com.evrovan.teemo.r1.bean.datasource.TimeSync;
import com.evrovan.teemo.r1.bean.datasource.UserInfo;
import com.evrovan.teemo.r1.bean.datasource.VideoResult;
import com.evrovan.teemo.r1.bean.sharevoice.ShareVoiceInfo;
import com.evrovan.teemo.r1.bean.social.bean.CommentsResult;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemResult;
import com.evrovan.teemo.r1.bean.social.bean.LikeItemResult;
import com.evrovan.teemo.r1.bean.social.bean.PostTimeLineResult;
import com.evrovan.teemo.r1.bean.videocall.VideoCallSig;
import com.evrovan.teemo.r1.business.devmanager.appstore.data.AppListHttpResult;
import com.evrovan.teemo.r1.business.home.mine.family.invitemember.data.InviteCodeBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface RequestService {
    @FormUrlEncoded
    @POST("/register/mobile/reg.do")
    Observable<HttpResult<RegisterResult>> register(@Field("mobile") String mobile,
                                                    @Field("password") String password,
                                                    @Field("captcha") String captcha);

    /**
     * Looks up the mobile number on the exist path. The reply is parsed as PhoneVerify inside the
     * HttpResult envelope.
     */
    @FormUrlEncoded
    @POST("/register/mobile/exist.do")
    Observable<HttpResult<PhoneVerify>> checkPhone(@Field("mobile") String mobile);

    /**
     * The captcha path answers with a plain String payload rather than a bean.
     */
    @FormUrlEncoded
    @POST("/register/mobile/captcha.do")
    Observable<HttpResult<String>> getVerifyCode(@Field("mobile") String mobile);

    /**
     * Sends udid alongside the credentials. Logout takes udid too, but as a query parameter rather
     * than a form field.
     */
    @FormUrlEncoded
    @POST("/login/mobile/login.do")
    Observable<HttpResult<LogInResult>> login(@Field("mobile") String mobile,
                                              @Field("password") String password,
                                              @Field("udid") String udid);

    /**
     * Every map entry is appended to the URL query string, so whatever the map holds shows up in
     * the request URL. Retrofit throws when the request is built if any key or value is null.
     */
    @GET("/login/passport/login.do")
    Observable<HttpResult<PassportLogin>> passportLogin(@QueryMap Map<String, String> map);

    /**
     * Declared with a raw HttpResult, so no payload type is bound to the data the envelope wraps.
     */
    @GET("/logout.do")
    Observable<HttpResult> logout(@Query("token") String token,
                                          @Query("udid") String udid);

    @FormUrlEncoded
    @POST("/timo/bind/request.do")
    Observable<HttpResult<BindRequest>> bindRequest(@Field("code") String code,
                                                    @Field("token") String token,
                                                    @Field("bind_version") int bindVersion);

    /**
     * All form keys come from the caller's map. A null key or value makes Retrofit throw while
     * building the request rather than send a partial form.
     */
    @FormUrlEncoded
    @POST("/timo/bind/confirm.do")
    Observable<HttpResult<String>> bindDeviceConfirm(@FieldMap Map<String, String> map);

    /**
     * Posts the same user_id and token pair as getPendingFriends. The two differ only in path and
     * result bean.
     */
    @FormUrlEncoded
    @POST("/friendship/getfriends.do")
    Observable<HttpResult<FriendResult>> getFriends(@Field("user_id") String userId,
                                                    @Field("token") String token);

    @FormUrlEncoded
    @POST("/friendship/pendings.do")
    Observable<HttpResult<FriendPendingResult>> getPendingFriends(@Field("user_id") String userId,
                                                                  @Field("token") String token);

    /**
     * friend_id is a long here, sent as decimal text next to the String user_id.
     */
    @FormUrlEncoded
    @POST("/friendship/getfriend.do")
    Observable<HttpResult<Friend>> getFriend(@Field("user_id") String userId,
                                             @Field("friend_id") long friendId,
                                             @Field("token") String token);

    /**
     * The nickname field is form-encoded, so non-ASCII nicknames go out percent-encoded as UTF-8.
     */
    @FormUrlEncoded
    @POST("/friendship/nickname/control.do")
    Observable<HttpResult> setNickName(@Field("baby_id") String babyId,
                                               @Field("friend_id") long friendId,
                                               @Field("nickname") String nickName,
                                               @Field("token") String token);

    /**
     * Searches by phone for a given baby_id. A friend_id from the result is what addFriend takes
     * as a long.
     */
    @FormUrlEncoded
    @POST("/friendship/addfriend/search.do")
    Observable<HttpResult<FriendSearchResult>> getSearchFriends(@Field("baby_id") String babyId,
                                                                 @Field("phone") String phone,
                                                                 @Field("token") String token);

    /**
     * Sends the key nick_name, while setNickName sends nickname. The server receives these as
     * distinct field names.
     */
    @FormUrlEncoded
    @POST("/friendship/addfriend/request.do")
    Observable<HttpResult> addFriend(@Field("baby_id") String babyId,
                                                                 @Field("friend_id") long friendId,
                                                                 @Field("nick_name") String nickName,
                                                                 @Field("token") String token);


    /**
     * Here friend_id is a String and baby_id a long, the reverse of addFriend. confirm_result goes
     * out as the int's decimal text.
     */
    @FormUrlEncoded
    @POST("/friendship/addfriend/confirm.do")
    Observable<HttpResult> handlerFriend(@Field("friend_id") String friendId,
                                                                    @Field("baby_id") long babyId,
                                                                    @Field("request_id") long requestId,
                                                                    @Field("confirm_result") int confirm_result,
                                                                    @Field("nick_name") String nick_name,
                                                                    @Field("token") String token);

    /**
     * Form POST of user_id and token with a raw result, so only the envelope is typed.
     */
    @FormUrlEncoded
    @POST("/timo/unbind.do")
    Observable<HttpResult> unbind(@Field("user_id") String userId,
                                          @Field("token") String token);

    /**
     * Form POST keyed by baby_id and the long friend_id, with a raw HttpResult reply.
     */
    @FormUrlEncoded
    @POST("/friendship/delete.do")
    Observable<HttpResult> delFriend(@Field("baby_id") String babyId,
                                                               @Field("friend_id") long friendId,
                                                               @Field("token") String token);


    /**
     * The portrait, emoticon and config lookups declare no fixed parameters. Any key the server
     * requires has to be in the caller's query map.
     */
    @GET("/portrait/package/info.do")
    Observable<HttpResult<PortraitPackageBean>> getRolePortrait(@QueryMap Map<String, String> map);

    @GET("/emoticon/package/info.do")
    Observable<HttpResult<EmojiPackageBean>> getEmojiInfo(@QueryMap Map<String, String> map);

    @GET("/emoticon/get.do")
    Observable<HttpResult<EmojiBean>> getEmoji(@QueryMap Map<String, String> map);

    @GET("/config.do")
    Observable<HttpResult<ConfigInfo>> getConfig(@QueryMap Map<String, String> map);

    /**
     * Unlike the other methods, the reply is parsed directly as PingResultBean, with no HttpResult
     * envelope.
     */
    @GET("/ping.json")
    Observable<PingResultBean> sendPing(@QueryMap Map<String, String> map);

    /**
     * Shares its path with getVideos. The same endpoint is parsed here as AutoRecordVideos and
     * there as VideoResult, so each caller picks the bean that fits its use.
     */
    @GET("/video/autorecord/list.do")
    Observable<HttpResult<AutoRecordVideos>> getAutoRecordList(@QueryMap Map<String, String> map);

    /**
     * Fixed-parameter variant of the autorecord list call, taking only device_id and token as
     * query parameters.
     */
    @GET("/video/autorecord/list.do")
    Observable<HttpResult<VideoResult>> getVideos(@Query("device_id") String deviceId,
                                                  @Query("token") String token);

    /**
     * The video id is a long, sent as decimal text next to device_id and token.
     */
    @FormUrlEncoded
    @POST("/video/autorecord/delete.do")
    Observable<HttpResult> deleteVideo(@Field("id") long id,
                                      @Field("device_id") String device_id,
                                      @Field("token") String token);

    /**
     * The app store type and list lookups are plain GETs whose parameters all come from the query
     * map.
     */
    @GET("/robot/app/types/get.do")
    Observable<HttpResult<AppStoreTypes>> getAppStoreAppTypes(@QueryMap Map<String, String> map);

    @GET("/robot/apps/get.do")
    Observable<HttpResult<AppListHttpResult>> getAppList(@QueryMap Map<String, String> map);

    /**
     * user_id is a long here, though most methods send it as a String. op_type is an int sent as
     * decimal text.
     */
    @FormUrlEncoded
    @POST("/robot/app/set.do")
    Observable<HttpResult<String>> setStoreApp(@Field("user_id") long userId,
                                                             @Field("app_id") long appId,
                                                             @Field("op_type") int op_type,
                                                              @Field("token") String token);

    /**
     * The payload is a JSON list, parsed into a List of TeemoVersion inside the envelope.
     */
    @GET("/timo/version/get.do")
    Observable<HttpResult<List<TeemoVersion>>> getVersion(@QueryMap Map<String, String> map);

    /**
     * The user info and device status lookups each carry only the token as a query parameter.
     */
    @GET("/user/info/get.do")
    Observable<HttpResult<UserInfo>> getUserInfo(@Query("token") String token);

    @GET("/timo/status.do")
    Observable<HttpResult<TeemoStatus>> getDeviceInfo(@Query("token") String token);

    /**
     * Reads the device configuration for a user_id. setDeviceConfig sends it back as one string
     * field.
     */
    @GET("/device/config/get.do")
    Observable<HttpResult<DeviceConfig>> getDeviceConfig(@Query("user_id") String userId,
                                                         @Query("token") String token);


    /**
     * config is a single form field, so its content is whatever text the caller serialised into
     * it.
     */
    @FormUrlEncoded
    @POST("/device/config.do")
    Observable<HttpResult> setDeviceConfig(@Field("user_id") String userId,
                                                           @Field("config") String config,
                                                           @Field("token") String token);


    /**
     * Form POST whose fields come entirely from the map, answered with a ShareVoiceInfo payload.
     */
    @FormUrlEncoded
    @POST("/share/add.do")
    Observable<HttpResult<ShareVoiceInfo>> shareVoice(@FieldMap Map<String, String> map);

    @GET("/chat/session/get.do")
    Observable<HttpResult<SessionBeanResult>> getSession(@Query("token") String token);

    /**
     * Both log-status calls are GETs, so even the status update in sendLogUploadStatus travels in
     * the query string with no body.
     */
    @GET("/file/log/app/status/query.do")
    Observable<HttpResult<LogPattern>> queryLogUploads(@QueryMap Map<String, String> map);

    @GET("/file/log/app/status/update.do")
    Observable<HttpResult<String>> sendLogUploadStatus(@QueryMap Map<String, String> map);

    /**
     * Map-driven GET whose reply is parsed as VideoCallSig.
     */
    @GET("/video/chat/sig/get.do")
    Observable<HttpResult<VideoCallSig>> getCallSDKLoginSig(@QueryMap Map<String, String> map);

    /**
     * The push ack, push token and profile updates all post caller-built form maps and get a
     * String payload back.
     */
    @FormUrlEncoded
    @POST("/push/app/ack.do")
    Observable<HttpResult<String>> pushAck(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/device/token/update.do")
    Observable<HttpResult<String>> updatePushToken(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/user/profile/update.do")
    Observable<HttpResult<String>> updateProfile(@FieldMap Map<String, String> map);

    /**
     * Takes no parameters and no token, so it can be called before any session exists.
     */
    @GET("/time/sync.do")
    Observable<HttpResult<TimeSync>> timeSync();

    /**
     * family_id is a long and permission a string, both sent as query parameters with the token.
     */
    @GET("/invite/send.do")
    Observable<HttpResult<InviteCodeBean>> getInviteCode(@Query("family_id") long familiId,
                                                         @Query("permission") String permission,
                                                         @Query("token") String token);

    /**
     * Form POST of invite_code and token, parsed as InviteCodeVerify.
     */
    @FormUrlEncoded
    @POST("/invite/validate.do")
    Observable<HttpResult<InviteCodeVerify>> checkInviteCodeValide(@Field("invite_code")String code,
                                                                   @Field("token")String token);

    /**
     * Joins the family of an invite code at once: invite_code, role_name, portrait_id, token.
     */
    @FormUrlEncoded
    @POST("/invite/join.do")
    Observable<HttpResult<String>> invitecodeJoinFamily(@FieldMap Map<String, String> params);


    /**
     * Form POST of a caller-built map to the bind apply path. The reply is parsed as
     * ApplyJoinFaimily.
     */
    @FormUrlEncoded
    @POST("/timo/bind/apply.do")
    Observable<HttpResult<ApplyJoinFaimily>> applyJoinFamily(@FieldMap Map<String, String> params);

    /**
     * Posts the caller's map to the family apply deal path and returns a String payload.
     */
    @FormUrlEncoded
    @POST("/family/apply/deal.do")
    Observable<HttpResult<String>> agreeejoinFamily(@FieldMap Map<String, String> params);


    /**
     * A null name or photo is left out of the form entirely rather than sent as an empty value.
     */
    @FormUrlEncoded
    @POST("/family/profile/update.do")
    Observable<HttpResult> updateFamilyProfile(@Field("token") String token,
                                                 @Field("family_id") String family_id,
                                                 @Field("name") String name,
                                                 @Field("photo") String photo);

    /**
     * Sends family_id and user_id as strings, with a raw HttpResult reply.
     */
    @FormUrlEncoded
    @POST("/family/members/remove.do")
    Observable<HttpResult> removeMember(@Field("family_id") String family_id,
                                        @Field("user_id") String user_id,
                                        @Field("token") String token);

    /**
     * Only family_id and token are sent. The acting user is not named by any field here.
     */
    @FormUrlEncoded
    @POST("/family/members/quit.do")
    Observable<HttpResult> exitFamily(@Field("family_id") String family_id,
                                      @Field("token") String token);



    /**
     * The whole form comes from the map, so the profile fields sent are the ones the caller put
     * in.
     */
    @FormUrlEncoded
    @POST("/baby/profile/update.do")
    Observable<HttpResult<String>> updateBabyProfile(@FieldMap Map<String, String> params);


    /**
     * No parameters and no token; the reply is parsed as FailOverConfig.
     */
    @GET("/failover/server.do")
    Observable<HttpResult<FailOverConfig>> getFailOverIps();

    /**
     * The comment reply, like, comment delete and feed add calls all post caller-built form maps.
     * Only their result beans differ.
     */
    @FormUrlEncoded
    @POST("/social/comment/reply.do")
    Observable<HttpResult<CommentsResult>> replyFeedItem(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/social/like.do")
    Observable<HttpResult<LikeItemResult>> likeFeeds(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/social/comment/delete.do")
    Observable<HttpResult> delFeedComment(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/social/feed/add.do")
    Observable<HttpResult<PostTimeLineResult>> postTimeLineNew(@FieldMap Map<String, String> params);

    /**
     * Feed list and single-item reads are GETs whose filters all come from the query map.
     */
    @GET("/social/feed/list.do")
    Observable<HttpResult<FeedItemResult>> getTimeLineData(@QueryMap Map<String, String> params);

    @GET("/social/feed/single.do")
    Observable<HttpResult<FeedItemBean>> getTimeLineItem(@QueryMap Map<String, String> params);

    /**
     * Form POST of the caller's map with a raw HttpResult reply.
     */
    @FormUrlEncoded
    @POST("/social/feed/delete.do")
    Observable<HttpResult> delTimeLineItem(@FieldMap Map<String, String> params);

    @POST("/social/banner/edit.do")
    Observable<HttpResult<String>> updateBannarPicture(@QueryMap Map<String, String> params);


}
