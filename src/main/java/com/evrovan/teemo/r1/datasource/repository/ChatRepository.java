/*
 * Stores and updates chat messages in the local database, posts chat and acknowledgement payloads
 * to RxBus as TCP messages, and uploads images and videos through the remote source. Saving a
 * message, applying an ack and changing a send stamp also update the matching session through
 * SessionRepository, so the session view follows the message. Upload observables write the
 * server's returned URLs and metadata into the message bean and persist it before emitting that
 * same bean.
 */
package com.evrovan.teemo.r1.datasource.repository;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.ChatMsgBean;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.ImageObject;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.bean.datasource.UploadVideoBean;
import com.evrovan.teemo.r1.bean.datasource.VideoUploadResult;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.tcp.TcpSendMessage;
import com.evrovan.teemo.r1.constants.TcpConstants;
import com.evrovan.teemo.r1.datasource.source.local.ChatLocalDataSource;
import com.evrovan.teemo.r1.datasource.source.remote.ChatRemoteSource;
import com.evrovan.teemo.r1.utils.VideoUtils;

import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ChatRepository{
    private ChatLocalDataSource mLocal;
    private ChatRemoteSource mRemote;
    private static ChatRepository INSTANCE;

    /**
     * The local source is built with the application instance as its context.
     */
    public static ChatRepository getInstance(){
        if(INSTANCE == null){
            ChatLocalDataSource local = new ChatLocalDataSource(MyApplication.getInstance());
            ChatRemoteSource remote = new ChatRemoteSource();
            INSTANCE = new ChatRepository(local,remote);
        }
        return INSTANCE;
    }

    public ChatRepository(ChatLocalDataSource local, ChatRemoteSource remote){
        this.mLocal = local;
        this.mRemote = remote;
    }

    public void saveChatMsg(ChatMsgBean chatMsgBean){
        // The session is updated only after the message row is saved.
        mLocal.saveChatMsg(chatMsgBean);
        SessionRepository.getInstance().updateSession(chatMsgBean);
    }

    public void updateChatMsgByAck(String chatId, String url, int sendStatus){
        mLocal.updateChatMsgByAck(chatId, url, sendStatus);
        SessionRepository.getInstance().updateStatus(chatId, sendStatus);
    }

    public void updateChatMsgSendStamp(String chatId,long sendStamp){
        mLocal.updateChatMsgSendStamp(chatId,sendStamp);
        SessionRepository.getInstance().updateSendStamp(chatId, sendStamp);
    }

    public boolean chatMsgDataIfRepeat(String chatId){
        return mLocal.chatMsgDataIfRepeat(chatId);
    }

    public Observable<List<ChatMsgBean>> getChatMsg(final SessionBean session){
        return mLocal.getChatMsgs(session);
    }

    public void sendAck(String id){
        // ack payload is {"id": <id>}
        JSONObject chat = new JSONObject();
        try {
            chat.put("id", id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The JSON text becomes bytes with the platform default charset. Posting only hands the
        // message to RxBus subscribers; this method does not wait for it to be sent.
        TcpSendMessage message = new TcpSendMessage(TcpConstants.CHAT_ACK,chat.toString().getBytes(),"sendack");
        RxBus.getDefault().post(message);
    }

    public Observable<ChatMsgBean> sendImageToServer(final ChatMsgBean sendMsgBean){
        // Unwraps the upload response, then copies the image id and its URLs into the same bean
        // and sets its status to SENDING. The bean is persisted before it is re-emitted, so
        // subscribers receive the object they passed in.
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

    public void sendChatDataToServer(byte[] chatb){
        TcpSendMessage message = new TcpSendMessage(TcpConstants.CHAT,chatb,"chat");
        RxBus.getDefault().post(message);
    }

    public Observable<ChatMsgBean> sendVideoToServer(final ChatMsgBean sendMsgBean){
        // The video is split into parts before subscription; the parts upload via concatMap, one
        // after another in order.
        final List<UploadVideoBean> videoBeanList = VideoUtils.cutVideoFile(sendMsgBean);
        // Wraps the whole list so that Observable.from can emit the parts one by one.
        return Observable.just(videoBeanList).flatMap(new Func1<List<UploadVideoBean>, Observable<UploadVideoBean>>() {
            @Override
            public Observable<UploadVideoBean> call(List<UploadVideoBean> uploadVideoBeen) {
                return Observable.from(uploadVideoBeen);
            }
        }).concatMap(new Func1<UploadVideoBean, Observable<HttpResult<VideoUploadResult>>>() {
            @Override
            public Observable<HttpResult<VideoUploadResult>> call(UploadVideoBean videoBean) {
                return mRemote.sendVideoToServer(videoBean);
            }
        }).toList().map(new Func1<List<HttpResult<VideoUploadResult>>, ChatMsgBean>() {
            @Override
            public ChatMsgBean call(List<HttpResult<VideoUploadResult>> httpResults) {
                // Only the last response is read for metadata; with concatMap that belongs to the
                // last part.
                if(httpResults.size()>0){
                    HttpResult<VideoUploadResult> result = httpResults.get(httpResults.size()-1);
                    VideoUploadResult data = result.getData();
                    if(data!=null){
                        sendMsgBean.setPreview_pic_url(data.info.snapshot);
                        if(!TextUtils.isEmpty(data.info.duration)) {
                            // The duration is parsed as a float and truncated, so "12.7" becomes
                            // 12.
                            sendMsgBean.setVideo_length((long) Float.parseFloat(data.info.duration));
                        }

                        sendMsgBean.setTransformed_url(data.info.video_url);
                        // Size, height and width are parsed strictly; a non-numeric value throws,
                        // which sends an error down the observable instead of the bean.
                        sendMsgBean.setTransformed_size(Long.parseLong(data.info.size));
                        sendMsgBean.setHeight(Integer.parseInt(data.info.height));
                        sendMsgBean.setWidth(Integer.parseInt(data.info.width));
                    }
                }
                return sendMsgBean;
            }
        }).doOnNext(new Action1<ChatMsgBean>() {
            @Override
            public void call(ChatMsgBean chatMsgBean) {
                // Persists the bean after its metadata has been filled in, before subscribers
                // receive it.
                mLocal.updateVideoChatMsg(chatMsgBean);
            }
        });
    }

    public void updateChatVoiceReadStatus(@NonNull String chatId, @NonNull int readStatus){
        // Unlike the message writes above, this change is not passed on to SessionRepository.
        mLocal.updateChatVoiceReadStatus(chatId, readStatus);
    }

    public void clearChat(long loginUserId, String toUser){
        mLocal.clearChat(loginUserId, toUser);
    }

    public Observable<HttpResult> updateFamilyName(String familyId, String name){
        return mRemote.updateFamilyName(familyId,name);
    }

    public Observable<HttpResult> updateFamilyIcon(final String familyId, String file){
        return mRemote.updateFamilyIcon(familyId,file);
    }

    public void deleteChat(String chatId){
        // Messages are deleted under the id of the currently logged-in user, as given by
        // LoginRepository.
        mLocal.deleteChat(LoginRepository.getInstance().getUserId(), chatId);
    }
}
