/*
 * Sits between chat callers and their data sources. Messages are stored through a local source,
 * and the session list is updated from the same bean; images and videos are uploaded through a
 * remote source, and the returned URLs are written back onto the message bean. Acks and chat
 * payloads are not sent directly: they are wrapped in TcpSendMessage objects, tagged with a
 * numeric type, and posted on RxBus. The upload methods return Observables, so nothing is uploaded
 * until a caller subscribes, except the video split, which happens at call time.
 */
package com.evrovan.teemo.r1.data.repository;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.tcp.TcpSendMessage;
import com.evrovan.teemo.r1.data.source.local.ChatLocalDataSource;
import com.evrovan.teemo.r1.data.source.remote.ChatRemoteSource;
import com.evrovan.teemo.r1.data.source.remote.data.ChatMsgBean;
import com.evrovan.teemo.r1.data.source.remote.data.HttpResult;
import com.evrovan.teemo.r1.data.source.remote.data.ImageObject;
import com.evrovan.teemo.r1.data.source.remote.data.SessionBean;
import com.evrovan.teemo.r1.data.source.remote.data.UploadVideoBean;
import com.evrovan.teemo.r1.data.source.remote.data.VideoUploadResult;
import com.evrovan.teemo.r1.utils.VideoUtils;

import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

@NBSInstrumented
public class ChatRepository {

    /**
     * Shared instance, built on the first getInstance call with a local source tied to the
     * application context.
     */
    private static ChatRepository INSTANCE;
    private ChatLocalDataSource mLocal;
    private ChatRemoteSource mRemote;

    public static ChatRepository getInstance() {
        if (INSTANCE == null) {
            ChatLocalDataSource local = new ChatLocalDataSource(MyApplication.getInstance());
            ChatRemoteSource remote = new ChatRemoteSource();
            INSTANCE = new ChatRepository(local, remote);
        }
        return INSTANCE;
    }

    public ChatRepository(ChatLocalDataSource local, ChatRemoteSource remote) {
        mLocal = local;
        mRemote = remote;
    }

    /**
     * Writes the message first, then has SessionRepository refresh the matching session from the
     * same bean.
     */
    public void saveChatMsg(ChatMsgBean chatMsgBean) {
        mLocal.saveChatMsg(chatMsgBean);
        SessionRepository.getInstance().updateSession(chatMsgBean);
    }

    /**
     * Applies the acknowledged status to both the stored message and its session, so the two stay
     * consistent.
     */
    public void updateChatMsgByAck(String chatId, String url, int sendStatus) {
        mLocal.updateChatMsgByAck(chatId, url, sendStatus);
        SessionRepository.getInstance().updateStatus(chatId, sendStatus);

    }


    public boolean chatMsgDataIfRepeat(String chatId) {
        return mLocal.chatMsgDataIfRepeat(chatId);
    }

    public Observable<List<ChatMsgBean>> getChatMsg(SessionBean session) {
        return mLocal.getChatMsgs(session);
    }

    /**
     * Builds a JSON object that holds only the id and posts it as a type 3 TCP message.
     */
    public void sendAck(String id){
        JSONObject chat = new JSONObject();
        try {
            chat.put("id", id);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        TcpSendMessage message = new TcpSendMessage();
        message.type = 3;
        // getBytes uses the platform default charset.
        message.bytes = (NBSJSONObjectInstrumentation.toString(chat)).getBytes();
        RxBus.getDefault().post(message);
    }

    /**
     * Unwraps the upload result and copies its image id and URLs onto the given bean. It then
     * marks the bean SENDING, rewrites the local record and emits that same bean, so subscribers
     * get the caller's object, now updated.
     */
    public Observable<ChatMsgBean> sendImageToServer (final ChatMsgBean sendMsgBean) {
        return mRemote.sendImageToServer(sendMsgBean).map(new Func1<HttpResult<ImageObject>, ImageObject>() {
            @Override
            public ImageObject call(HttpResult<ImageObject> imageObjectHttpResult) {
                return imageObjectHttpResult.getData();
            }
        }).doOnNext(new Action1<ImageObject>() {
            @Override
            public void call(ImageObject image) {
                sendMsgBean.setImage_id(image.image_id);
                sendMsgBean.setSmall_url(image.small_url);
                sendMsgBean.setLarge_url(image.large_url);
                sendMsgBean.setOrigin_url(image.origin_url);
                sendMsgBean.setSendStatus(ChatMsgBean.SendStatus.SENDING.getValue());
                mLocal.updateChatMsg(sendMsgBean);
            }
        }).map(new Func1<ImageObject, ChatMsgBean>() {
            @Override
            public ChatMsgBean call(ImageObject imageObject) {
                return sendMsgBean;
            }
        });
    }

    /**
     * Posts already encoded chat bytes unchanged as a type 122 TCP message; encoding is up to the
     * caller.
     */
    public void sendChatDataToServer (byte[] chatb) {
        TcpSendMessage message = new TcpSendMessage();
        message.type = 122;
        message.bytes = chatb;
        RxBus.getDefault().post(message);
    }

    public Observable<ChatMsgBean> sendVideoToServer(final ChatMsgBean sendMsgBean) {
        // The file is split here, when the method is called, not when the Observable is
        // subscribed.
        List<UploadVideoBean> videoBeanList = VideoUtils.cutVideoFile(sendMsgBean);
        return Observable.just(videoBeanList)
                .flatMap(new Func1<List<UploadVideoBean>, Observable<UploadVideoBean>>() {
                    @Override
                    public Observable<UploadVideoBean> call(List<UploadVideoBean> uploadVideoBeen) {
                        return Observable.from(uploadVideoBeen);
                    }
                }).concatMap(new Func1<UploadVideoBean, Observable<HttpResult<VideoUploadResult>>>() {
                    @Override
                    public Observable<HttpResult<VideoUploadResult>> call(UploadVideoBean videoBean) {
                        // concatMap uploads the parts one after another, so the last result
                        // belongs to the last part.
                        return mRemote.sendVideoToServer(videoBean);
                    }
                }).toList().map(new Func1<List<HttpResult<VideoUploadResult>>, ChatMsgBean>() {
                    @Override
                    public ChatMsgBean call(List<HttpResult<VideoUploadResult>> httpResults) {
                        // With no parts there are no results, and the bean is returned unchanged;
                        // the same happens when the last result has no data.
                        if (httpResults.size() > 0) {
                            HttpResult<VideoUploadResult> result = httpResults.get(httpResults.size() - 1);
                            VideoUploadResult data = result.getData();
                            if (data != null) {
                                sendMsgBean.setPreview_pic_url(data.info.snapshot);
                                if (!TextUtils.isEmpty(data.info.duration)) {
                                    // Duration arrives as text and is truncated to a whole number,
                                    // so "12.7" gives 12.
                                    sendMsgBean.setVideo_length((long) Float.parseFloat(data.info.duration));
                                }
                                sendMsgBean.setTransformed_url(data.info.video_url);
                                // These parses throw NumberFormatException on missing or
                                // non-numeric text, and map turns that into onError for the
                                // subscriber.
                                sendMsgBean.setTransformed_size(Long.parseLong(data.info.size));
                                sendMsgBean.setHeight(Integer.parseInt(data.info.height));
                                sendMsgBean.setWidth(Integer.parseInt(data.info.width));
                            }
                        }
                        return sendMsgBean;
                    }
                });
    }

    public void updateChatVoiceReadStatus(@NonNull String chatId, @NonNull int readStatus){
        mLocal.updateChatVoiceReadStatus(chatId,readStatus);
    }

    public void clearChat(long loginUserId, String userId) {
        mLocal.clearChat(loginUserId, userId);
    }


    /**
     * Deletes within the chats of the currently logged-in user, whose id comes from
     * LoginRepository.
     */
    public void deleteChat(String chatId) {
        mLocal.deleteChat(LoginRepository.getInstance().getUserId(),chatId);
    }

    /**
     * Both family calls pass straight to the remote source with no local update.
     */
    public Observable<HttpResult> updateFamilyName(String familyId,String name){
        return mRemote.updateFamilyName(familyId,name);
    }

    public Observable<HttpResult> updateFamilyIcon(String familyId,String file){
        return mRemote.updateFamilyIcon(familyId,file);
    }
}
