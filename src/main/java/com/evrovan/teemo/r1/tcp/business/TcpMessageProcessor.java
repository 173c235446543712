/*
 * Takes each received TCP payload, held in a DataWrapper together with its numeric type, and
 * routes it by type. Some payloads are persisted through the chat, assistant, timeline or apply
 * repositories. Some update per-user counters in CacheVariableUtils. Most end up posted as typed
 * events on RxBus or as a local broadcast for the UI. HandlerWithTcpMessage is the single entry
 * point and picks a handler from the type; the COMMON type goes through handleCommonTcpData, which
 * switches again on the "sub_type" JSON field. All methods are static and keep no state of their
 * own; the shared state lives in the repository singletons and the cache utility they call.
 */
package com.evrovan.teemo.r1.tcp.business;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.ChatMsgBean;
import com.evrovan.teemo.r1.bean.datasource.TcpLoginResponse;
import com.evrovan.teemo.r1.bean.datasource.TmAssistantBean;
import com.evrovan.teemo.r1.bean.social.bean.FeedCommentItemBean;
import com.evrovan.teemo.r1.bean.social.httptmp.BaseHttpManager;
import com.evrovan.teemo.r1.bean.tcp.DataWrapper;
import com.evrovan.teemo.r1.bean.tcp.data.AckInfoBean;
import com.evrovan.teemo.r1.bean.tcp.data.AppStoreItemUpdate;
import com.evrovan.teemo.r1.bean.tcp.data.ChatNum;
import com.evrovan.teemo.r1.bean.tcp.data.FriendApplyEvent;
import com.evrovan.teemo.r1.bean.tcp.data.GroupStatus;
import com.evrovan.teemo.r1.bean.tcp.data.NoticeTcpMessage;
import com.evrovan.teemo.r1.bean.tcp.data.PermissionChanged;
import com.evrovan.teemo.r1.bean.tcp.data.RefreshMessage;
import com.evrovan.teemo.r1.bean.tcp.data.UserRemoveFromFamily;
import com.evrovan.teemo.r1.bean.tcp.data.User_Join_Quit;
import com.evrovan.teemo.r1.bean.videocall.TcpHomeAbort;
import com.evrovan.teemo.r1.bean.videocall.TcpHungupEndCall;
import com.evrovan.teemo.r1.bean.videocall.TcpHungupRejectCall;
import com.evrovan.teemo.r1.bean.videocall.TcpOneKeyHomeResponse;
import com.evrovan.teemo.r1.bean.videocall.TcpOnline;
import com.evrovan.teemo.r1.bean.videocall.TcpOtherReceiveMyCall;
import com.evrovan.teemo.r1.bean.videocall.TcpVideoCallInRequest;
import com.evrovan.teemo.r1.bean.videocall.TcpVideoCallInviteCancelRequest;
import com.evrovan.teemo.r1.bean.videocall.TcpVideoCallInviteCancelResp;
import com.evrovan.teemo.r1.bean.videocall.TcpVideoCallInviteMeRequest;
import com.evrovan.teemo.r1.bean.videocall.TcpVideoCallInviteResponse;
import com.evrovan.teemo.r1.bean.videocall.TcpVideoCallOutResponse;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.CommonNotice;
import com.evrovan.teemo.r1.bus.message.KickOff;
import com.evrovan.teemo.r1.bus.message.SocailNewsNotice;
import com.evrovan.teemo.r1.bus.message.TmAssistantRedPoint;
import com.evrovan.teemo.r1.bus.message.tcp.TcpReceiveMessage;
import com.evrovan.teemo.r1.business.devmanager.appstore.data.TcpAppStoreOpStatus;
import com.evrovan.teemo.r1.business.home.familyalbum.SocialFragment;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.constants.TcpConstants;
import com.evrovan.teemo.r1.datasource.repository.ChatRepository;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.repository.TeemoRepository;
import com.evrovan.teemo.r1.datasource.repository.TmAssistantRepository;
import com.evrovan.teemo.r1.datasource.repository.UserRepository;
import com.evrovan.teemo.r1.datasource.source.local.JoinFamilyApplyLocalSource;
import com.evrovan.teemo.r1.datasource.source.local.social.TimeLineDao;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.AppInfoUtils;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.Files;
import com.evrovan.teemo.r1.utils.JsonUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.Utils;

import java.io.File;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tcp消息处理类. Tcp消息通过总线发送到不同地方
 */
public class TcpMessageProcessor {
    /**
     * Log tag shared by every method here, built from the class's simple name so renaming the
     * class renames the tag.
     */
    private static final String TAG = TcpMessageProcessor.class.getSimpleName();

    /**
     * Dispatches one frame. Every branch runs synchronously on the caller's thread, including
     * database writes and file saves in the chat path. Types without their own branch are
     * forwarded unchanged as a TcpReceiveMessage so subscribers can still handle them.
     */
    public static void HandlerWithTcpMessage(DataWrapper dw, int tcpType) {
        // Empty or null payloads are dropped before any parsing, so no handler below ever sees
        // zero bytes.
        if (dw.bytes == null || dw.bytes.length == 0) return;

        // 解析检查，失败只打印日志，继续处理
        try {
            // Trial parse whose result is thrown away: a non-JSON payload only produces a stack
            // trace here and still falls through to its type branch. CHAT frames, which are
            // length-prefixed binary, reach their branch this way.
            new JSONObject(new String(dw.bytes));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (tcpType == TcpConstants.COMMON){
            try {
                // The payload is parsed again because the trial object above was not kept; a
                // missing or non-integer "sub_type" throws and the whole frame is skipped after
                // logging.
                JSONObject jsonObject = new JSONObject(new String(dw.bytes));
                int subType = jsonObject.getInt("sub_type");
                // The raw bytes, version and length are carried along so sub-handlers can re-parse
                // the JSON themselves.
                TcpReceiveMessage message = new TcpReceiveMessage(tcpType, subType, dw.version, dw.length, dw.bytes);
                handleCommonTcpData(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(tcpType == TcpConstants.NOTICE){
            // The payload is JSON describing a notice; see handleNoticeData for the chat_type and
            // notice_type routing.
            handleNoticeData(dw.bytes);
        }else if (tcpType == TcpConstants.PERMISSION){//权限变更
            // Permission payloads overwrite the logged-in user's permission in memory before the
            // event is posted.
            handlePerssionEvent(dw.bytes);
        }else if (tcpType == TcpConstants.GROUPSTATUS){//slave 加入事件
            // The group-status payload is first stored as a chat notice, then interpreted for
            // friend and join/quit events. After that the user info is refreshed so membership
            // changes are picked up.
            handleGroupStatus(dw.bytes);
            UserRepository.getInstance().updateUserInfo();
        }else if (tcpType == TcpConstants.UNBIND){
            // An unbind carries no payload that is used; the device status and user info are
            // simply reloaded from their repositories.
            TeemoRepository.getInstance().updateStatus();//更新R1 status
            UserRepository.getInstance().updateUserInfo();//更新userInfo
        }else if (tcpType == TcpConstants.CHAT){
            // A CHAT frame starts with a two-byte big-endian length of its JSON header, followed
            // by the header, followed by the binary attachment. For bytes 0x01 0x2C the header is
            // 0x012C = 300 bytes long, copied from offset 2.
            int jsonLength = dw.bytes[1] & 0xFF | (dw.bytes[0] & 0xFF) << 8;
            byte[] jsonDataBytes = new byte[jsonLength];
            System.arraycopy(dw.bytes,2,jsonDataBytes,0,jsonLength);
            String jsonData = new String(jsonDataBytes);
            // The attachment is whatever remains of the declared frame length after the two prefix
            // bytes and the header. With dw.length 1302 and a 300-byte header, the attachment is
            // 1000 bytes starting at offset 302.
            final byte[] tcpData = new byte[dw.length - 2 - jsonLength];
            System.arraycopy(dw.bytes, 2 + jsonLength, tcpData, 0, tcpData.length);
            // The receive time is passed in as dbstamp; handChatData only logs it.
            handChatData(jsonData, tcpData,System.currentTimeMillis());

        }else if (tcpType == TcpConstants.CHAT_ACK){//回复ack
            // An ack confirms a message this client sent earlier. Its "type" field tells which
            // repository holds that message, compared against the same type constants used for
            // dispatch.
            String jsonStr = new String(dw.bytes);
            try {
                JSONObject rootJson = new JSONObject(jsonStr);
                // Acks without an "id" are ignored because there is no stored message to match.
                if (rootJson.has("id")){
                    AckInfoBean ackInfo = new AckInfoBean();
                    // optString and optInt never throw, so a missing url or type becomes "" or 0.
                    // A type of 0 matches neither branch below, and nothing is updated.
                    ackInfo.id = rootJson.optString("id");
                    ackInfo.url = rootJson.optString("url");
                    ackInfo.stamp = System.currentTimeMillis();
                    ackInfo.type = rootJson.optInt("type");
                    if(ackInfo.type == TcpConstants.CHAT) {
                        // Marks the stored chat message as sent and records the server URL
                        // returned for it.
                        ChatRepository.getInstance().updateChatMsgByAck(ackInfo.id, ackInfo.url,
                                ChatMsgBean.SendStatus.SENDSUCCESS.getValue());
                    }
                    if(ackInfo.type == TcpConstants.TM_ASSISTANT) {
                        // The assistant repository additionally receives the local ack time as its
                        // stamp.
                        TmAssistantRepository.getInstance().updateChatMsgByAck(ackInfo.id, ackInfo.url,
                                ChatMsgBean.SendStatus.SENDSUCCESS.getValue(), ackInfo.stamp);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (tcpType == TcpConstants.TM_ASSISTANT){
            // Assistant payloads are JSON; each one becomes a new unread assistant message.
            handleTmAssistantMsg(dw.bytes);
        }else if (tcpType == TcpConstants.LOGIN){//TcpLogin
            // Parse failures are swallowed, leaving tcpLoginResponse null.
            String json = "";
            TcpLoginResponse tcpLoginResponse = null;
            try{
                json = new String(dw.bytes);
                tcpLoginResponse = JsonUtils.fromJson(json, TcpLoginResponse.class);
                LogUtils.d(TAG, "tcp 64 login: " + json);
            }catch(Exception e){
            }
            // The response is posted even when it is null, so subscribers must handle a null login
            // result.
            RxBus.getDefault().post(tcpLoginResponse);
            // Only a status of 0 together with error_code 402 stores the server message as the
            // login error for this user id. Any other outcome, including a failed parse, clears it
            // to "".
            if(tcpLoginResponse != null && tcpLoginResponse.status == 0 && tcpLoginResponse.error_code == 402){
                LogUtils.d(TAG, "test KillOff - receive Tcp 64 - 402 error");
                CacheVariableUtils.getInstance().setLoginError(LoginRepository.getInstance().getUserId()+"", tcpLoginResponse.msg);
            }else{
                CacheVariableUtils.getInstance().setLoginError(LoginRepository.getInstance().getUserId()+"", "");
            }
        }else if (tcpType == TcpConstants.SOCIAL_MESSAGE){//消息评论/点赞
            //notice_type: comment like system feed storage_enough
            String json = "";
            // The whole SOCIAL_MESSAGE branch runs in one try block. A parse failure or an unknown
            // notice_type ends it after logging, with nothing stored or posted.
            FeedCommentItemBean commentItem = null;
            try{
                json = new String(dw.bytes);
                // Uses the Gson instance owned by BaseHttpManager, so field naming matches what
                // the HTTP layer produces for the same bean.
                Gson mGson = BaseHttpManager.gson;
                commentItem = mGson.fromJson(json, FeedCommentItemBean.class);
                // Every incoming item is stored as unread and tagged with the currently selected
                // family, not a family taken from the payload.
                commentItem.setIsread(0);//未读
                commentItem.setFamily_id(R1UserManager.getInstance().getCurrentFamily().id);
                commentItem.setPicList();
                // Comment, like and system notices share one path: they are written to the
                // timeline table and may raise the social red-point count.
                if(commentItem.getNotice_type().equals("comment") || commentItem.getNotice_type().equals("like") || commentItem.getNotice_type().equals("system")
                        ){
                    // insertCommentList decides whether this item should raise the badge; when it
                    // returns false the item is stored but nothing is counted, broadcast or
                    // posted.
                    boolean needShowRedPoint = TimeLineDao.getInstance().insertCommentList(commentItem);//写入数据库
                    if(needShowRedPoint){
                        String userIdKey = LoginRepository.getInstance().getUserId() + "";
                        // The counter is kept per login user id and incremented by one per
                        // qualifying notice. A stored 2 becomes 3, and that value is also copied
                        // into the static SocialFragment.commentNewNums.
                        int commendOrLikeNum = CacheVariableUtils.getInstance().getSocailNewCommentOrLikeNum(userIdKey);
                        commendOrLikeNum ++;
                        LogUtils.d(TAG, "test redpointSocial receive tcp like or comment:" + commendOrLikeNum);
                        CacheVariableUtils.getInstance().setSocailNewCommentOrLikeNum(userIdKey,commendOrLikeNum);
                        SocialFragment.commentNewNums = commendOrLikeNum;
                        Intent intent = new Intent();
                        // The same action string is used for feed notices below, so one receiver
                        // handles both; the bean travels as the "CommentItemBean" extra.
                        intent.setAction("com.evrovan.r1.tcp.action.timeline_news");
                        intent.putExtra("CommentItemBean", commentItem);
                        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);//广播
                        // Listeners get both a local broadcast carrying the item and an RxBus
                        // event without payload.
                        RxBus.getDefault().post(new SocailNewsNotice());
                    }
                }else if(commentItem.getNotice_type().equals("feed")){
                    // New feed notices are not stored in the database; only a per-user "has new
                    // feed" flag is set in the cache.
                    LogUtils.d(TAG, "test redpointSocial receive tcp new Feed:true");
                    String userIdKey = LoginRepository.getInstance().getUserId() + "";
                    CacheVariableUtils.getInstance().setSocailHasNewFeed(userIdKey,true);//无数据库,写入cache
                    Intent intent = new Intent();
                    intent.setAction("com.evrovan.r1.tcp.action.timeline_news");
                    intent.putExtra("CommentItemBean", commentItem);
                    LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);//广播
                    RxBus.getDefault().post(new SocailNewsNotice());
                } else if(commentItem.getNotice_type().equals("storage_enough")){
                    // Storage notices are throttled so at most one dialog appears per 5000 ms. A
                    // stamp of 0 means none was shown yet. If the last one was 3000 ms ago,
                    // subTime is 3000, not above 5000, so no dialog is shown and the stamp is left
                    // unchanged.
                    long lastCheckSDCardEnoughStamp =  CacheVariableUtils.getInstance().getLastSDCardEnoughStamp();
                    long subTime = System.currentTimeMillis()-lastCheckSDCardEnoughStamp;
                    //新的消息，要5秒以上间隔才弹窗
                    boolean isShowDialog = true;
                    if(lastCheckSDCardEnoughStamp == 0  || subTime > 5000){
                        //可以弹窗
                    }else{
                        //不能弹窗
                        isShowDialog = false;
                    }
                    LogUtils.d(TAG, "storage_enough :" + lastCheckSDCardEnoughStamp + ",interval:" + subTime + ",shouldShowDialog:" + isShowDialog);
                    if(isShowDialog){
                        // The stamp is updated only when a dialog will actually be requested, so
                        // suppressed notices do not extend the quiet period.
                        CacheVariableUtils.getInstance().setLastSDCardEnoughStamp(System.currentTimeMillis());
                        CommonNotice c = new CommonNotice();
                        c.msg = commentItem.getContent();//内容在content字段里面
                        // When the home activity is not showing yet, the notice is posted with a 5
                        // s delay so a subscriber has time to be in place.
                        if(AppInfoUtils.isHomeActivityShowed()){
                            RxBus.getDefault().post(c);
                        }else{
                            RxBus.getDefault().postDelay(c, 5*1000);
                        }
                    }
                }

            }catch(Exception e){
                e.printStackTrace();
            }
        }else if (tcpType == TcpConstants.KICKOFF){
            // A kick-off carries no data that is read; only an empty KickOff event is posted.
            RxBus.getDefault().post(new KickOff());//KillOff
        }
        else
        {
            // Fallback for any other type: the raw frame is forwarded unchanged without a sub
            // type.
            RxBus.getDefault().post(new TcpReceiveMessage(tcpType,dw.version,dw.length,dw.bytes));
        }
    }

    /**
     * 123子type对应的消息
     * @param message
     */
    public static void handleCommonTcpData(TcpReceiveMessage message){
        // Sub type 31 is handled separately and is never posted as a raw message.
        if (message.subType == 31){
            handleAppStoreOpTcp(message);
        }
        else if (message.subType == 28){
            // The 28 branch reads data.type first and then picks a bean class from it. An empty or
            // unknown type matches no branch, so the message is dropped silently.
            String type = getTcp_123_28_type(message);
            try {
                // The payload is parsed a second time because getTcp_123_28_type keeps no parsed
                // object; each branch deserialises the nested "data" object into its own bean.
                JSONObject jsonObject = new JSONObject(new String(message.data));
                if ("apply_resp".equals(type)) {
                    if (jsonObject.has("data")) {
                        // getString on a nested object returns its JSON text, which JsonUtils then
                        // maps onto the bean class.
                        TcpVideoCallOutResponse videocalloutResponse = JsonUtils.fromJson(jsonObject.getString("data"), TcpVideoCallOutResponse.class);
                        RxBus.getDefault().post(videocalloutResponse);//发出去
                    }
                } else if ("apply".equals(type)) {
                    if (jsonObject.has("data")) {
                        TcpVideoCallInRequest tcpVideoCallInRequest = JsonUtils.fromJson(jsonObject.getString("data"), TcpVideoCallInRequest.class);
                        RxBus.getDefault().post(tcpVideoCallInRequest);//发出去
                    }
                } else if ("invite".equals(type)) {
                    if (jsonObject.has("data")) {
                        TcpVideoCallInviteMeRequest tcpVideoCallInviteMeRequest = JsonUtils.fromJson(jsonObject.getString("data"), TcpVideoCallInviteMeRequest.class);
                        RxBus.getDefault().post(tcpVideoCallInviteMeRequest);//发出去
                    }
                } else if ("invite_cancle".equals(type)) {
                    if (jsonObject.has("data")) {
                        TcpVideoCallInviteCancelRequest tcpVideoCallInviteCancelRequest = JsonUtils.fromJson(jsonObject.getString("data"), TcpVideoCallInviteCancelRequest.class);
                        RxBus.getDefault().post(tcpVideoCallInviteCancelRequest);//发出去
                    }
                } else if ("invite_resp".equals(type)) {
                    if (jsonObject.has("data")) {
                        TcpVideoCallInviteResponse tcpVideoCallInviteResponse = JsonUtils.fromJson(jsonObject.getString("data"), TcpVideoCallInviteResponse.class);
                        RxBus.getDefault().post(tcpVideoCallInviteResponse);//发出去
                    }
                } else if ("invite_cancle_resp".equals(type)) {
                    if (jsonObject.has("data")) {
                        TcpVideoCallInviteCancelResp tcpVideoCallInviteCancelResponse = JsonUtils.fromJson(jsonObject.getString("data"), TcpVideoCallInviteCancelResp.class);
                        RxBus.getDefault().post(tcpVideoCallInviteCancelResponse);//发出去
                    }
                } else if ("home_resp".equals(type)) {
                    if (jsonObject.has("data")) {
                        TcpOneKeyHomeResponse tcpOneKeyHomeResponse = JsonUtils.fromJson(jsonObject.getString("data"), TcpOneKeyHomeResponse.class);
                        RxBus.getDefault().post(tcpOneKeyHomeResponse);//发出去
                    }
                } else if ("incoming_call".equals(type)) {
                    // From here on the branches do not check has("data"). A missing field makes
                    // getString throw, which the catch below logs, and nothing is posted.
                    TcpOtherReceiveMyCall tcpOtherReceiveMyCall = JsonUtils.fromJson(jsonObject.getString("data"), TcpOtherReceiveMyCall.class);
                    RxBus.getDefault().post(tcpOtherReceiveMyCall);//发出去
                } else if ("online".equals(type)) {
                    TcpOnline tcpOnline = JsonUtils.fromJson(jsonObject.getString("data"), TcpOnline.class);
                    RxBus.getDefault().post(tcpOnline);//发出去
                }
                else if ("home_abort".equals(type)) {
                    TcpHomeAbort homeAbort = JsonUtils.fromJson(jsonObject.getString("data"), TcpHomeAbort.class);
                    RxBus.getDefault().post(homeAbort);//发出去
                } else if ("hungup_endcall".equals(type)) {
                    TcpHungupEndCall hungupEndCall = JsonUtils.fromJson(jsonObject.getString("data"), TcpHungupEndCall.class);
                    RxBus.getDefault().post(hungupEndCall);//发出去
                } else if ("hungup_reject".equals(type)) {
                    TcpHungupRejectCall rejectCall = JsonUtils.fromJson(jsonObject.getString("data"), TcpHungupRejectCall.class);
                    RxBus.getDefault().post(rejectCall);//发出去
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if (message.subType == 5){
            try {
                // Sub type 5 carries a refresh request in "data". Any exception here is dropped
                // without a stack trace, unlike the other branches.
                JSONObject jsonObject = new JSONObject(new String(message.data));
                if (jsonObject.has("data")) {
                    String refreshDataString = jsonObject.getString("data");
                    RefreshMessage refreshMessage = JsonUtils.fromJson(refreshDataString,RefreshMessage.class);
                    RxBus.getDefault().post(refreshMessage);
                }
            }catch (Exception e){
                e.getMessage();
            }
        }
        else {
            // Any other sub type is posted as the original TcpReceiveMessage for subscribers that
            // switch on subType themselves.
            RxBus.getDefault().post(message);//发出去
        }
    }
    /**
     * 处理123-31(appstore操作tcp)
     * @param tcpReceiveMessage
     */
    public static void handleAppStoreOpTcp(TcpReceiveMessage tcpReceiveMessage) {
        try {
            // Only a payload with a "data" field produces an event; otherwise nothing is posted
            // and nothing is logged.
            JSONObject jsonObject = new JSONObject(new String(tcpReceiveMessage.data));
            if (jsonObject.has("data")) {
                String dataString = jsonObject.getString("data");
                TcpAppStoreOpStatus  tcpAppStoreOpStatus = JsonUtils.fromJson(dataString,TcpAppStoreOpStatus.class);
                RxBus.getDefault().post(tcpAppStoreOpStatus);
                // The log runs after the post, so it is skipped if deserialising or posting
                // throws.
                LogUtils.d(TAG," test appstore post  123-31:" + jsonObject.toString());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 新tcp协议31-type
     * @param jsonBytes
     */
    public static void handleGroupStatus(byte[] jsonBytes){
        // Every group-status payload is first offered to collectChatMessage, which stores it as a
        // chat notice unless it is a friend add or delete. The event handling below runs
        // regardless of whether that store happened.
        collectChatMessage(jsonBytes);
        String json = "";
        GroupStatus item = null;
        try{
            json = new String(jsonBytes);
            // Parse failures leave item null and skip all event posting, though the raw JSON is
            // still logged at the end.
            item = JsonUtils.fromJson(json, GroupStatus.class);

        }catch(Exception e){
        }
        // Only group notices are interpreted; the equals calls are made on the item's fields, so
        // chat_type, content_type and notice_type must be present for the check to pass.
        if(item != null && item.chat_type.equals("group") && item.content_type.equals("notice")){
            if(item.notice_type.equals("friend_add") || item.notice_type.equals("friend_del")){
                try {
                    // The child id comes from "baby_id" inside the "ext" JSON string and stays ""
                    // when that key is absent. A malformed ext throws and is swallowed, and then
                    // no event is posted.
                    JSONObject jsonObject = new JSONObject(item.ext);
                    String childId = "";
                    if (jsonObject.has("baby_id")) {
                       childId = jsonObject.getString("baby_id");
                    }
                    FriendApplyEvent event = new FriendApplyEvent();
                    event.userId = childId;
                    if (item.notice_type.equals("friend_add")) {
                        // eventType uses 3 for friend_add and 4 for friend_del. handleNoticeData
                        // uses 1 and 2 on the same FriendApplyEvent for request and reject.
                        event.eventType = 3;
                    } else if (item.notice_type.equals("friend_del")) {
                        event.eventType = 4;
                    }
                    RxBus.getDefault().post(event);
                } catch (Exception e){
                }
            } else if(item.notice_type.equals("userQuit")){
                // Join and quit events carry the notice text and sender id; the type field uses 2
                // for userQuit and 1 for userJoin.
                User_Join_Quit user_join_quit = new User_Join_Quit();
                user_join_quit.content = item.content;
                user_join_quit.from_user_id = item.from_user_id;
                user_join_quit.type = 2;
                RxBus.getDefault().post(user_join_quit);
            }else if(item.notice_type.equals("userJoin")){
                User_Join_Quit user_join_quit = new User_Join_Quit();
                user_join_quit.content = item.content;
                user_join_quit.from_user_id = item.from_user_id;
                user_join_quit.type = 1;
                RxBus.getDefault().post(user_join_quit);
            }
        }

        // Logged whatever branch was taken, including when parsing failed and json was set but
        // item stayed null.
        LogUtils.d(TAG, "handleGroupStatus:"  + json);
    }

    /**
     * Turns a group payload into a stored chat message with chat type 1 and content type 7. A
     * message is stored, acknowledged and counted at most once per id.
     */
    public static void collectChatMessage(byte[] bytes) {
        try {
            String str = new String(bytes);
            // A non-JSON payload throws here and nothing is stored.
            JSONObject rootJson = new JSONObject(str);
            ChatMsgBean chatMsg = new ChatMsgBean();
            String notice_type = "";
            if (rootJson.has("id")) {
                chatMsg.setId(rootJson.getString("id"));
            } else {
                // Without an "id", the current time in milliseconds becomes the id. Two such
                // payloads in the same millisecond share one id, and the second is treated as a
                // repeat.
                String id = System.currentTimeMillis() + "";
                chatMsg.setId(id);
            }
            // The duplicate check runs before anything is filled in, so a redelivered message is
            // neither saved nor acknowledged again, and the unread count is not raised.
            if (!ChatRepository.getInstance().chatMsgDataIfRepeat(chatMsg.getId())) {
                chatMsg.setChat_type(1);
                chatMsg.setLoginUserId(LoginRepository.getInstance().getUserId());
                chatMsg.setInsertDBStamp(System.currentTimeMillis());
                chatMsg.setSendStatus(ChatMsgBean.SendStatus.RECEIVESTATUS.getValue());
                chatMsg.setContent_type(7);

                if (rootJson.has("from_user_id")) {
                    chatMsg.setFrom_user_id(rootJson.getLong("from_user_id"));
                }
                if (rootJson.has("to_id")) {
                    chatMsg.setTo_id(rootJson.getLong("to_id"));
                }
                if (rootJson.has("stamp")) {
                    chatMsg.setStamp(rootJson.getLong("stamp"));
                }
                if (rootJson.has("content")){
                    chatMsg.setContent(rootJson.getString("content"));
                }
                if (rootJson.has("notice_type")){
                    notice_type = rootJson.getString("notice_type");
                }
                // A non-empty family_id other than "0" overrides to_id. When family_id is missing,
                // empty or "0", the current user's family id is used if it is not blank. Otherwise
                // to_id keeps the value read from "to_id", or its default.
                if (rootJson.has("family_id") && !Utils.isEmpty(rootJson.getString("family_id"))
                        && !"0".equals(rootJson.getString("family_id"))){
                    chatMsg.setTo_id(rootJson.getLong("family_id"));
                    LogUtils.d(TAG + "_R1_Tcp", " group message - familyId:" + rootJson.getString("family_id"));
                } else {
                    String localFamilyId = R1UserManager.getInstance().currentUser.familyId;
                    LogUtils.d(TAG + "_R1_Tcp"," group message - localFamilyId:" + localFamilyId);
                    if(!StringUtils.isBlank(localFamilyId)) {
                        chatMsg.setTo_id(Long.valueOf(localFamilyId));
                    }
                }
                // Friend add/delete notices are reported as events by handleGroupStatus but are
                // not kept as chat messages; notice_type stays "" when absent, so such payloads
                // are stored.
                if (!"friend_add".equals(notice_type) && !"friend_del".equals(notice_type)) {
                    ChatRepository.getInstance().saveChatMsg(chatMsg);
                    // The ack is sent only after saving, so the server is told about a message
                    // only once it is persisted locally.
                    ChatRepository.getInstance().sendAck(chatMsg.getId());

                    // The unread count is per login user id and raised by exactly one per stored
                    // message: 4 becomes 5, and ChatNum carries that new total.
                    int currentUnReadChatNum = CacheVariableUtils.getInstance().getUnReadChatNum(LoginRepository.getInstance().getUserId() + "");
                    currentUnReadChatNum ++;
                    CacheVariableUtils.getInstance().setUnReadChatNum(LoginRepository.getInstance().getUserId() + "",currentUnReadChatNum);
                    LogUtils.d(TAG, "test redpoint currentUnReadChatNum:" + currentUnReadChatNum);
                    ChatNum event = new ChatNum();
                    event.unreadNum = currentUnReadChatNum;
                    RxBus.getDefault().post(event);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleNoticeData(byte[] jsonBytes) {

        String json = "";
        NoticeTcpMessage addorRemove = null;
        try{
            // Parse failures are swallowed, and a null result skips all handling below.
            json = new String(jsonBytes);
            addorRemove = JsonUtils.fromJson(json, NoticeTcpMessage.class);
            LogUtils.d(TAG, "tcpType==34 : " + json);
        }catch(Exception e){
        }
        if(addorRemove != null){
            // The equals calls are made on chat_type and notice_type, so both must be present in
            // the payload for any branch to run.
            if(addorRemove.chat_type.equals("notice")){//通知
                if(addorRemove.notice_type.equals("applyBind")){//新的申请
                    MyApplication mContext = MyApplication.getInstance();
                    // A new local source is created per notice from the application context; apply
                    // ids already stored are not inserted twice.
                    JoinFamilyApplyLocalSource joinFamilyApplyLocalSource = new JoinFamilyApplyLocalSource(mContext);
                    if(!joinFamilyApplyLocalSource.isApplyIdExists(addorRemove.applybind_id)){
                        joinFamilyApplyLocalSource.insertApplys(addorRemove);//写入请求列表
                    }else{
                        LogUtils.d(TAG, "this apply already exits:" + addorRemove.from_user_name);
                    }
                    // The event is posted whether or not the apply was newly inserted, so the UI
                    // refreshes even for repeats.
                    RxBus.getDefault().post(addorRemove);
                }else if(addorRemove.notice_type.equals("applyDealed")){
                    MyApplication mContext = MyApplication.getInstance();
                    JoinFamilyApplyLocalSource joinFamilyApplyLocalSource = new JoinFamilyApplyLocalSource(mContext);
                    if(joinFamilyApplyLocalSource.isApplyIdExists(addorRemove.applybind_id)){
                        // A dealt apply is removed only if it is stored locally; an unknown id is
                        // just logged, and the event is still posted.
                        joinFamilyApplyLocalSource.deleteApply(addorRemove.applybind_id);//删除请求列表
                    }else{
                        LogUtils.d(TAG, "applyDealed:"+addorRemove.from_user_name + ",bindId:" + addorRemove.applybind_id);
                    }
                    RxBus.getDefault().post(addorRemove);
                }else if(addorRemove.notice_type.equals("contentNotSupport")){
                }else if(addorRemove.notice_type.equals("appUpdate")){
                    String userIdOfDevice = addorRemove.user_id_of_device + "";
                    String appId = addorRemove.app_id + "";
                    // The cache keeps, per device user id, the set of app ids with updates; the
                    // ids are turned into strings by appending "". The count read back is used
                    // only for the log.
                    CacheVariableUtils.getInstance().handleAppUpdateItem(userIdOfDevice,appId);
                    int count = CacheVariableUtils.getInstance().getAppStoreUpdateItemIds(userIdOfDevice).size();
                    LogUtils.d(TAG,"userId_device:" + userIdOfDevice + ",appId:" + appId + ",updateCount:" + count);
                    RxBus.getDefault().post(new AppStoreItemUpdate());
                }else if(addorRemove.notice_type.equals("userRemove")){ //移除家庭
                    // The removal fields are copied into a separate event type before posting, so
                    // subscribers do not depend on NoticeTcpMessage.
                    UserRemoveFromFamily event = new UserRemoveFromFamily();
                    event.family_id = addorRemove.family_id;
                    event.from_user_id = addorRemove.from_user_id;
                    event.user_id = addorRemove.user_id;
                    event.content = addorRemove.content;
                    RxBus.getDefault().post(event);
                }
            }else if(addorRemove.chat_type.equals("group")){//群通知
                if(addorRemove.notice_type.equals("friend_request") || addorRemove.notice_type.equals("friend_reject")){
                    try {
                       // The raw JSON is parsed again to reach "ext", a nested JSON string whose
                       // "baby_id" names the child. A missing baby_id throws and is swallowed, so
                       // no event is posted and no count changes.
                       JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.has("ext")) {
                           JSONObject secondObj = new JSONObject(jsonObject.getString("ext"));
                           String user_id = secondObj.getString("baby_id");
                           LogUtils.d(TAG,"tcp message :" + addorRemove.notice_type  + " " + user_id);
                            FriendApplyEvent event = new FriendApplyEvent();
                            event.userId = user_id;
                            // eventType is 1 for friend_request and 2 for friend_reject.
                            event.eventType = addorRemove.notice_type.equals("friend_request") ? 1 : 2;
                            RxBus.getDefault().post(event);
                            int friendApplyRedPoint = CacheVariableUtils.getInstance().getR1FriendApplyNums(user_id);
                            // A negative stored count is treated as 0 before the change. A stored
                            // 2 becomes 3 on a request and 1 on a reject; a stored -1 becomes 1 on
                            // a request.
                            if(friendApplyRedPoint < 0){
                                friendApplyRedPoint = 0;
                            }
                            if(addorRemove.notice_type.equals("friend_request")){
                                friendApplyRedPoint ++;
                            }else{
                                friendApplyRedPoint --;
                            }
                            CacheVariableUtils.getInstance().setR1FriendApplyNums(user_id,friendApplyRedPoint);
                            // The value is read back only for the log.
                            int tmp = CacheVariableUtils.getInstance().getR1FriendApplyNums(user_id);
                            LogUtils.d(TAG, "friendRedPoint:" + tmp);
                        }
                    } catch (Exception e){
                    }
                    LogUtils.d(TAG,"收到好友处理事件:"  + json);
                }
            }
        }
    }

    public static void handlePerssionEvent(byte[] bytes) {
        String json = "";
        PermissionChanged item = null;
        try{
            json = new String(bytes);
            item = JsonUtils.fromJson(json, PermissionChanged.class);
        }catch(Exception e){
        }
        if(item != null){
            // The new permission is written both to the current user object and to the matching
            // entry in the member list, so both views agree before subscribers are notified.
            R1UserManager.getInstance().currentUser.permission = item.permission;
            R1UserManager.getInstance().findMemberById(LoginRepository.getInstance().getUserId()+"").permission = item.permission;
            RxBus.getDefault().post(item);
        }
    }

    private static void handChatData(String json, byte[] tcpData, long dbstamp) {
        // Builds a chat message from the JSON header and, for voice and image messages, saves the
        // binary attachment to a file. Any exception discards the message without saving,
        // acknowledging or counting it.
        ChatMsgBean chatMsg = new ChatMsgBean();
        String chatId = "";
        // chat_type stays 0 when the header does not provide it.
        int chat_type = 0;
        try {
            JSONObject rootJson = new JSONObject(json);
            if (rootJson.has("chat_type")){
                chat_type = rootJson.getInt("chat_type");

                chatMsg.setChat_type(chat_type);
            }
            if (rootJson.has("id")){
                // Without an "id" the id stays "", and the duplicate check below runs against "".
                chatId = rootJson.getString("id");
                chatMsg.setId(chatId);
            }

            LogUtils.e(TAG, "tcp receive msg data chatId===" + chatId);

            // Duplicates by id are skipped completely: no file is written, no ack is sent, and the
            // unread count does not change.
            if (!ChatRepository.getInstance().chatMsgDataIfRepeat(chatId)) {

                chatMsg.setLoginUserId(LoginRepository.getInstance().getUserId());
                chatMsg.setInsertDBStamp(System.currentTimeMillis());
                chatMsg.setSendStatus(ChatMsgBean.SendStatus.RECEIVESTATUS.getValue());
                if (rootJson.has("content_type")) {
                    int content_type = rootJson.getInt("content_type");
                    chatMsg.setContent_type(content_type);
                }
                if (rootJson.has("from_user_id")) {
                    chatMsg.setFrom_user_id(rootJson.getLong("from_user_id"));
                }
                if (rootJson.has("to_id")) {
                    chatMsg.setTo_id(rootJson.getLong("to_id"));
                }
                if (rootJson.has("stamp")) {
                   chatMsg.setStamp(rootJson.getLong("stamp"));
                }

                if (rootJson.has("content")) {
                    // "content" must be a JSON object; a plain string makes getJSONObject throw
                    // and the message is dropped.
                    JSONObject obj2 = rootJson.getJSONObject("content");
                    // The content type read above picks how the content object and the attachment
                    // are used; types without a case keep no content.
                    switch (chatMsg.getContent_type()) {
                        case 1:
                            if (obj2.has("voice_length")) {
                                int voice_length = obj2.getInt("voice_length");
                                chatMsg.setVoice_length(voice_length);
                            }
                            // Voice content is stored as a local file path named from the message
                            // id plus the recorder extension, while the remote URL goes into its
                            // own field.
                            String path = Files.saveTcpData(tcpFileName(chatMsg.getId() + Constants.recorder_extension), tcpData);
                            chatMsg.setContent(path);

                            if (obj2.has("url")) {
                                String url = obj2.getString("url");
                                chatMsg.setUrl(url);//保存url

                            }
                            break;
                        case 2:
                            chatMsg.setContent(obj2.getString("text"));
                            break;
                        case 3:
                            if (obj2.has("small_url")) {
                                // The small and large image URLs are URL-decoded as UTF-8;
                                // origin_url is stored as received.
                                chatMsg.setSmall_url(URLDecoder.decode(obj2.getString("small_url"), "UTF-8"));
                            }
                            if(obj2.has("large_url")) {
                                chatMsg.setLarge_url(URLDecoder.decode(obj2.getString("large_url"), "UTF-8"));
                            }
                            if (obj2.has("origin_url")) {
                                chatMsg.setOrigin_url(obj2.getString("origin_url"));
                            }
                            LogUtils.e(TAG, "small_url ===" + chatMsg.getSmall_url() + ", large_url===" + chatMsg.getLarge_url());
                            String extension = ".png";
                            // Images are always saved with a .png name built from the message id,
                            // whatever format the attachment bytes are in.
                            String filename = tcpFileName(chatMsg.getId() + extension);
                            path = Files.saveTcpData(filename,tcpData);
                            chatMsg.setContent(path);
                            LogUtils.e(TAG, "image save path ============" + chatMsg.getContent());
                            // width, height and size are read with getInt and getLong, so a
                            // missing field throws and the whole image message is dropped.
                            int width = obj2.getInt("width");
                            int height = obj2.getInt("height");
                            long size = obj2.getLong("size");
                            chatMsg.setWidth(width);
                            chatMsg.setHeight(height);
                            chatMsg.setSize(size);

                            break;
                        case 4:
                            if (obj2.has("id")) {
                                // Emoji messages keep only the id from the content object; the
                                // attachment bytes are not saved.
                                chatMsg.setEmojiId(obj2.getString("id"));
                            }
                            break;
                        case 6:
                            if (obj2.has("preview_pic_url")) {
                                String preview_pic_url = obj2.getString("preview_pic_url");
                                chatMsg.setPreview_pic_url(preview_pic_url);
                            }
                            if (obj2.has("transformed_size")) {
                                long transformed_size = obj2.getLong("transformed_size");
                                chatMsg.setTransformed_size(transformed_size);
                            }
                            if (obj2.has("transformed_url")) {
                                String transformed_url = obj2.getString("transformed_url");
                                chatMsg.setTransformed_url(transformed_url);
                            }
                            if (obj2.has("video_length")) {
                                long video_length = obj2.getLong("video_length");
                                chatMsg.setVideo_length(video_length);
                            }

                            // For video, optInt and optString make missing width, height or
                            // video_id default to 0 or "" instead of failing.
                            chatMsg.setWidth(obj2.optInt("width"));
                            chatMsg.setHeight(obj2.optInt("height"));
                            chatMsg.setVideo_id(obj2.optString("video_id"));
                            break;
                    }
                }
                LogUtils.e(TAG, "tcp receive msg data content===" + chatMsg.getContent() + ", dbstamp ===" + dbstamp);
                // As in collectChatMessage, the message is saved before it is acknowledged, and
                // the unread count then rises by one.
                ChatRepository.getInstance().saveChatMsg(chatMsg);
                ChatRepository.getInstance().sendAck(chatMsg.getId());

                int currentUnReadChatNum = CacheVariableUtils.getInstance().getUnReadChatNum(LoginRepository.getInstance().getUserId() + "");
                    currentUnReadChatNum ++;
                    CacheVariableUtils.getInstance().setUnReadChatNum(LoginRepository.getInstance().getUserId() + "",currentUnReadChatNum);
                    LogUtils.d(TAG, "test redpoint currentUnReadChatNum:" + currentUnReadChatNum);
                    ChatNum event = new ChatNum();
                    event.unreadNum = currentUnReadChatNum;
                    RxBus.getDefault().post(event);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static String tcpFileName(String name) {
        // File.getName keeps only the last path segment, so "a/b.png" yields "b.png" and the file
        // name cannot carry directory parts from the id.
        return new File(name).getName();
    }

    /**
     * Returns data.type from the payload, or "" when the payload is not JSON, "data" is missing or
     * not an object, or "type" is absent.
     */
    public static String getTcp_123_28_type(TcpReceiveMessage message){
        String type = "";
        try {
            JSONObject jsonObject = new JSONObject(new String(message.data));//json
            if (jsonObject.has("data")) {
                JSONObject subjson = jsonObject.getJSONObject("data");
                if (subjson.has("type")) {
                    type = subjson.getString("type");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return type;
    }

    public static void handleTmAssistantMsg(byte[] jsonBytes){
        String json = "";
        TmAssistantBean item = null;
        try{
            json = new String(jsonBytes);
            // A parse failure leaves item null and the message is ignored.
            item = JsonUtils.fromJson(json, TmAssistantBean.class);
            LogUtils.d(TAG, "tcpType==35 : " + json);
        }catch(Exception e){
        }

        if(item != null){
            // The id is built locally from the user id and the current millisecond, so every
            // incoming assistant message is stored as new and no duplicate check is done.
            item.setId(LoginRepository.getInstance().getUserId() + "_" + System.currentTimeMillis());
            item.setSendstatus(ChatMsgBean.SendStatus.RECEIVESTATUS.getValue());
            item.setReadstatus(TmAssistantBean.ReadStatus_UnRead);
            item.setInsertstamp(System.currentTimeMillis());
            item.setSend_to_userid(LoginRepository.getInstance().getUserId() + "");
            TmAssistantRepository.getInstance().saveChatMsg(item);
            // The unread count is set to 1 rather than incremented, so the badge reflects that
            // something is unread, not how many messages arrived.
            CacheVariableUtils.getInstance().setTmAssistantUnReadNum(LoginRepository.getInstance().getUserId() + "", 1);
            RxBus.getDefault().post(new TmAssistantRedPoint());
        }
    }
}
