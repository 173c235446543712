/*
 * Drives a chat screen: each send method builds a ChatMsgBean, stamps it with the logged-in user
 * and the session, saves it locally in SENDING state, and then either sends it straight over TCP
 * or first uploads its image or video and sends the TCP packet from the upload result. Messages to
 * the assistant take a parallel path that converts the bean to a TmAssistantBean, stores it
 * through TmAssistantRepository and sends plain JSON bytes instead of a binary chat packet.
 * subscribe() loads history and listens for bus events, and every subscription it makes goes into
 * one CompositeSubscription that unsubscribe() clears. Image and video upload failures on the
 * normal path mark the stored message SENDFAIL, and the send entry points finish by asking the
 * view to checkIfSendFailed.
 */
package com.evrovan.teemo.r1.business.chat;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.ChatMsgBean;
import com.evrovan.teemo.r1.bean.datasource.EmojiBean;
import com.evrovan.teemo.r1.bean.datasource.EmojiPackageBean;
import com.evrovan.teemo.r1.bean.datasource.Family;
import com.evrovan.teemo.r1.bean.datasource.MediaItem;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.bean.datasource.TmAssistantBean;
import com.evrovan.teemo.r1.bean.tcp.data.User_Join_Quit;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.tcp.TcpState;
import com.evrovan.teemo.r1.business.chat.record.RecordUtils;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.datasource.repository.ChatRepository;
import com.evrovan.teemo.r1.datasource.repository.EmojiRepository;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.repository.TmAssistantRepository;
import com.evrovan.teemo.r1.datasource.source.local.EmojiLocalDataSource;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.ChatUtils;
import com.evrovan.teemo.r1.utils.Files;
import com.evrovan.teemo.r1.utils.ImageUtil;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * chat页面实现类
 */
public class ChatPresenter implements ChatContract.Presenter {
    /**
     * Log tag shared by every LogUtils call in this presenter.
     */
    private static final String TAG = "chat";

    /**
     * Set once in the constructor; all UI callbacks go to it, either directly or through
     * getView().
     */
    private final ChatContract.View mView;
    /**
     * Supplies chattype and chat_id for every outgoing message. chat_id is parsed with
     * Long.parseLong in addNewChatMsg, so it must hold a decimal number or sending throws
     * NumberFormatException.
     */
    private SessionBean mSession;
    /**
     * Holds only the subscriptions made in subscribe(). The upload, emoji and image-list pipelines
     * are not added here, so clearing it does not cancel them.
     */
    private CompositeSubscription mSubscriptions;

    /**
     * The session is kept by reference, so later reads of chattype and chat_id see whatever the
     * bean holds at that moment.
     */
    public ChatPresenter(ChatContract.View view, SessionBean session) {
        mView = view;
        mSession = session;
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void sendText(String content) {
        ChatMsgBean sendMsgBean = sendBaseData();
        sendMsgBean.setContent(content);
        sendMsgBean.setContent_type(ChatMsgBean.ContentType.TEXT.getValue());
        addNewChatMsg(sendMsgBean);
        getView().checkIfSendFailed();
    }

    @Override
    public void sendText2Assistant(String content) {
        // The id is rebuilt below from a second clock read, so it can differ by a few milliseconds
        // from the stamp that sendBaseData set.
        ChatMsgBean sendMsgBean = sendBaseData();
        long timeStamp = System.currentTimeMillis();
        long userId = LoginRepository.getInstance().getUserId();
        String id = userId + "_" + timeStamp;
        sendMsgBean.setId(id);
        sendMsgBean.setTeemoAssistantMsg(true);
        // Chat type is set here because addNewChatMsg2Assistant does not set it, unlike
        // addNewChatMsg.
        sendMsgBean.setChat_type(mSession.chattype);
        sendMsgBean.setContent(content);
        sendMsgBean.setContent_type(ChatMsgBean.ContentType.TEXT.getValue());
        addNewChatMsg2Assistant(sendMsgBean);
        getView().checkIfSendFailed();

    }

    /**
     * Mirrors addNewChatMsg for the assistant: same sender, status and stamp fields, but stored
     * through TmAssistantRepository. Text is sent at once and images go through uploadImage; any
     * other content type is saved but not sent from here.
     */
    private void addNewChatMsg2Assistant(ChatMsgBean sendMsgBean) {
        sendMsgBean.setFrom_user_id(LoginRepository.getInstance().getUserId());
        sendMsgBean.setLoginUserId(LoginRepository.getInstance().getUserId());
        sendMsgBean.setSendStatus(ChatMsgBean.SendStatus.SENDING.getValue());
        sendMsgBean.setInsertDBStamp(System.currentTimeMillis());
        sendMsgBean.setSendStamp(System.currentTimeMillis());
        sendMsgBean.setVoiceIfReaded(1);
        // The recipient is fixed at 1 for assistant messages, whatever the session's chat_id
        // holds.
        sendMsgBean.setTo_id(Long.parseLong("1"));

        // Conversion happens after every field above is set, so the stored row already carries
        // SENDING status and both stamps.
        TmAssistantBean tmAssistantBean = TmAssistantBean.convertFromChatMsg(sendMsgBean);
        // 1. save item, set sending, in to database
        TmAssistantRepository.getInstance().saveChatMsg(tmAssistantBean);

        // The ChatMsgBean side compares integer content types, while sendTmAssistChatToTCPServer
        // compares the TmAssistantBean's string type against "image".
        if (sendMsgBean.getContent_type() == ChatMsgBean.ContentType.TEXT.getValue()) {
            // 直接发送文本给TCP
            sendTmAssistChatToTCPServer(tmAssistantBean);
        }else if (sendMsgBean.getContent_type() == ChatMsgBean.ContentType.IMAGE.getValue()){
            uploadImage(sendMsgBean);
        }
    }

    /**
     * Builds a flat JSON object and sends its bytes without a binary packet wrapper. Any
     * exception, including a JSON error or a null getter result, is printed and swallowed, so the
     * caller gets no failure signal and the stored status is not changed here.
     */
    private void sendTmAssistChatToTCPServer(TmAssistantBean tmAssistantBean) {
        JSONObject chat = new JSONObject();
        try {
            chat.put("id", tmAssistantBean.getId());
            chat.put("chat_type", tmAssistantBean.getChat_type());
            chat.put("content_type", tmAssistantBean.getContent_type());
            // If getContent_type() returns null, equals throws here and the catch below swallows
            // it, so nothing is sent.
            if (tmAssistantBean.getContent_type().equals("image")) {
                JSONObject imga = new JSONObject();
                imga.put("small", tmAssistantBean.getImg_url().small);
                imga.put("large", tmAssistantBean.getImg_url().large);

                // The image object is stringified first, so img_url travels as a JSON string
                // holding escaped JSON, e.g. "{\"small\":\"...\",\"large\":\"...\"}", rather than
                // as a nested object.
                chat.put("img_url", imga.toString());
            }else {
                chat.put("content", tmAssistantBean.getContent());
            }

            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            byte[] chatb = chat.toString().getBytes();
            LogUtils.e(TAG, "sendTmAssistChatToTCPServer" + chat.toString());
            TmAssistantRepository.getInstance().sendChatDataToServer(chatb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendImage2TmAssistantServer() {

    }

    /**
     * Does not use sendBaseData: the id and stamp come from startT, the recording start time. For
     * example, user 1001 starting at 1500000000000 gives id "1001_1500000000000". The recording is
     * converted with RecordUtils.amrFormat, its path is stored as content, and its bytes are kept
     * on the bean so the TCP step does not read the file again.
     */
    @Override
    public void sendVoice(File file, int voiceLength, long startT) {
        ChatMsgBean chatMsgBean = new ChatMsgBean();
        long userId = LoginRepository.getInstance().getUserId();
        chatMsgBean.setId(userId + "_" + startT);
        chatMsgBean.setContent_type(ChatMsgBean.ContentType.VOICE.getValue());
        chatMsgBean.setStamp(startT);
        chatMsgBean.setVoice_length(voiceLength);

        try {
            // 组装二进制数据
            File tmp = RecordUtils.amrFormat(file);
            if (tmp != null) {
                chatMsgBean.setContent(tmp.getPath());
                byte[] voiceb = Files.readSDFile(chatMsgBean.getContent());
                if (voiceb != null) {
                    chatMsgBean.setVoiceByte(voiceb);
                    addNewChatMsg(chatMsgBean);
                    LogUtils.e(TAG, "sendVoide() 发送语音文件名=====" + chatMsgBean.getContent() + ",语音文件长度===" + voiceb.length);
                } else {
                    LogUtils.e(TAG, "sendVoide[] 转码出现问题");
                }
            } else {
                LogUtils.e(TAG, "sendVoide[] 转码出现问题");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when conversion failed and nothing was added.
        getView().checkIfSendFailed();
    }

    @Override
    public void sendImage(String imagePath) {
        ChatMsgBean sendMsgBean = sendBaseData();
        sendMsgBean.setContent_type(ChatMsgBean.ContentType.IMAGE.getValue());
        sendMsgBean.setContent(imagePath);
        int width = ImageUtil.getBitmapWidth(imagePath);
        int height = ImageUtil.getBitmapHeight(imagePath);
        sendMsgBean.setWidth(width);
        sendMsgBean.setHeight(height);
        addNewChatMsg(sendMsgBean);
        getView().checkIfSendFailed();
    }

    @Override
    public void sendImage2Assistant(String imagePath) {
        ChatMsgBean sendMsgBean = sendBaseData();
        sendMsgBean.setContent_type(ChatMsgBean.ContentType.IMAGE.getValue());
        sendMsgBean.setContent(imagePath);
        addNewChatMsg2Assistant(sendMsgBean);
        getView().checkIfSendFailed();
    }


    /**
     * 发送消息前先往服务器上传图片返回id号
     * @param sendMsgBean
     */
    public void uploadImage(ChatMsgBean sendMsgBean) {
        TmAssistantRepository.getInstance().sendImageToServer(sendMsgBean)
                .doOnNext(new Action1<ChatMsgBean>() {
                    @Override
                    public void call(ChatMsgBean chatMsgBean) {
                        TmAssistantBean tmAssistantBean = TmAssistantBean.convertFromChatMsg(chatMsgBean);

                        sendTmAssistChatToTCPServer(tmAssistantBean);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ChatMsgBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ChatMsgBean imageObject) {

                    }
                });
    }

    @Override
    public void sendVideo(String urlPath) {
        String temp = urlPath.substring(urlPath.lastIndexOf("/")+1, urlPath.lastIndexOf("."));
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(urlPath);
        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);  // 播放时长
        String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);  // 高度
        String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);   // 宽度
        String rotate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        int realHeight;
        int realWidth;
        // A stream rotated 90 or 270 degrees has its width and height swapped. A 1920x1080
        // recording with rotation "90" is stored as width 1080 and height 1920.
        if ("90".equals(rotate) || "270".equals(rotate)) {
            realHeight = Integer.parseInt(width);
            realWidth = Integer.parseInt(height);
        } else {
            realWidth = Integer.parseInt(width);
            realHeight = Integer.parseInt(height);
        }
        ChatMsgBean sendMsgBean = sendBaseData();
        sendMsgBean.setContent(urlPath);
        sendMsgBean.setContent_type(ChatMsgBean.ContentType.VIDEO.getValue());
        // Duration metadata is in milliseconds and integer division truncates to whole seconds:
        // "65432" becomes 65.
        sendMsgBean.setVideo_length(Long.parseLong(duration)/1000);
        // Combines a fixed prefix, the file name without its extension, and the current time, e.g.
        // "1_clip_1500000000000".
        sendMsgBean.setVideo_id("1_" + temp + "_" + System.currentTimeMillis());
        // File.length() returns 0 if the file does not exist, so a missing file is not detected
        // here.
        sendMsgBean.setOrigin_size(new File(urlPath).length());
        sendMsgBean.setHeight(realHeight);
        sendMsgBean.setWidth(realWidth);
        // addNewChatMsg sees VIDEO and starts sendVideoToServer. Only that upload's result goes
        // out over TCP.
        addNewChatMsg(sendMsgBean);
        getView().checkIfSendFailed();
    }

    @Override
    public void sendEmoji(EmojiBean emojiBean) {
        ChatMsgBean chatMsgBean = sendBaseData();
        chatMsgBean.setContent_type(ChatMsgBean.ContentType.EMOJI.getValue());
        chatMsgBean.setEmojiId(emojiBean.getId());
        chatMsgBean.setEmojiTag(emojiBean.getTag());
        chatMsgBean.setEmojiUrl(emojiBean.getUrl());
        addNewChatMsg(chatMsgBean);
        getView().checkIfSendFailed();
    }

    @Override
    public void getEmoji() {
        // The returned package is used without a null check, so this method requires the local
        // store to return one.
        EmojiPackageBean emojiPackageBean = EmojiLocalDataSource.getInstance(MyApplication.getInstance()).getEmojiPackageBean(null);
        Map<String, String> params = new HashMap<>();
        params.put("token", LoginRepository.getInstance().getToken());
        params.put("device_type", "" + Constants.ProductionVersionType.R1APP.getValue());
        params.put("package", "" + emojiPackageBean.getPackage_id());
        if (emojiPackageBean.getVersion() > 0) {
            params.put("version", "" + emojiPackageBean.getVersion());
        }

        EmojiRepository.getInstance().getEmojiPackBean(emojiPackageBean)
                .flatMap(new Func1<EmojiPackageBean, Observable<EmojiPackageBean>>() {
                    @Override
                    public Observable<EmojiPackageBean> call(EmojiPackageBean emojiPackageBean) {
                        return EmojiRepository.getInstance().getLocalEmojiPackageBean();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmojiPackageBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(EmojiPackageBean emojiPackageBean) {
                        mView.showEmoji(emojiPackageBean);
                    }
                });
    }

    @Override
    public void sendImageList(ArrayList<MediaItem> pickImageList) {
        Observable.from(pickImageList)
                .map(new Func1<MediaItem, String>() {
                    @Override
                    public String call(MediaItem mediaItem) {
                        return mediaItem.url;
                    }
                })
                .map(new Func1<String, ChatMsgBean>() {
                    @Override
                    public ChatMsgBean call(String imagePath) {
                        ChatMsgBean sendMsgBean = sendBaseData();
                        sendMsgBean.setContent_type(ChatMsgBean.ContentType.IMAGE.getValue());
                        sendMsgBean.setContent(imagePath);
                        int width = ImageUtil.getBitmapWidth(imagePath);
                        int height = ImageUtil.getBitmapHeight(imagePath);
                        sendMsgBean.setWidth(width);
                        sendMsgBean.setHeight(height);
                        return sendMsgBean;
                    }
                })
                .doOnNext(new Action1<ChatMsgBean>() {
                    @Override
                    public void call(ChatMsgBean msgBean) {
                        // addNewChatMsg runs here on the io thread, so the database save and the
                        // start of each image upload happen off the main thread.
                        addNewChatMsg(msgBean);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ChatMsgBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ChatMsgBean chatMsgBean) {

                    }
                });
        // subscribeOn moves the work to the io thread, so this call normally runs before the items
        // have been saved.
        getView().checkIfSendFailed();
    }

    @Override
    public void sendImageList2Assistant(ArrayList<MediaItem> pickImageList) {
        Observable.from(pickImageList)
                .map(new Func1<MediaItem, String>() {
                    @Override
                    public String call(MediaItem mediaItem) {
                        return mediaItem.url;
                    }
                })
                .map(new Func1<String, ChatMsgBean>() {
                    @Override
                    public ChatMsgBean call(String imagePath) {
                        ChatMsgBean sendMsgBean = sendBaseData();
                        sendMsgBean.setContent_type(ChatMsgBean.ContentType.IMAGE.getValue());
                        sendMsgBean.setContent(imagePath);
                        return sendMsgBean;
                    }
                })
                .doOnNext(new Action1<ChatMsgBean>() {
                    @Override
                    public void call(ChatMsgBean msgBean) {
                        // Runs on the io thread, like the normal-path list.
                        addNewChatMsg2Assistant(msgBean);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ChatMsgBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ChatMsgBean chatMsgBean) {

                    }
                });
        getView().checkIfSendFailed();
    }

    @Override
    public void jumpImage(ChatMsgBean msg) {
        mView.jumpPhotoPreview(msg);
    }

    @Override
    public void changeVoiceShareMode(boolean flag, int selectCount) {
        if (flag) {
            getView().showVoiceChoiceMode(selectCount);
        } else {
            getView().showNormalChatMode();
        }
    }

    /**
     * Resets the stored send stamp and puts the row back to SENDING with an empty ack. It then
     * repeats only the missing step: an image without image_id or a video without transformed_url
     * is uploaded again, and any other message goes straight to TCP. A null bean skips all of this
     * but still triggers the view check.
     */
    public void reSendChatMsgData(ChatMsgBean chatMsgBean) {
        if (chatMsgBean != null) {
            ChatRepository.getInstance().updateChatMsgSendStamp(chatMsgBean.getId(), System.currentTimeMillis());
            ChatRepository.getInstance().updateChatMsgByAck(chatMsgBean.getId(), "", ChatMsgBean.SendStatus.SENDING.getValue());
            if (chatMsgBean.getContent_type() == ChatMsgBean.ContentType.IMAGE.getValue()) {
                if (TextUtils.isEmpty(chatMsgBean.getImage_id())) {
                    sendImageToServer(chatMsgBean);
                } else {
                    sendChatDataToTCPServer(chatMsgBean);
                }
            } else if (chatMsgBean.getContent_type() == ChatMsgBean.ContentType.VIDEO.getValue()) {
                if (TextUtils.isEmpty(chatMsgBean.getTransformed_url())) {
                    sendVideoToServer(chatMsgBean);
                } else {
                    sendChatDataToTCPServer(chatMsgBean);
                }
            } else {
                sendChatDataToTCPServer(chatMsgBean);
            }
        }
        getView().checkIfSendFailed();
    }

    /**
     * Fills in the fields common to every outgoing message and saves the row before anything is
     * sent. Later status updates by id, such as SENDFAIL from an upload error, therefore always
     * find an existing row. Images and videos need an upload first; text, voice, emoji and other
     * types go straight to TCP.
     */
    private void addNewChatMsg(ChatMsgBean sendMsgBean) {
        sendMsgBean.setFrom_user_id(LoginRepository.getInstance().getUserId());
        sendMsgBean.setLoginUserId(LoginRepository.getInstance().getUserId());
        sendMsgBean.setSendStatus(ChatMsgBean.SendStatus.SENDING.getValue());
        sendMsgBean.setInsertDBStamp(System.currentTimeMillis());
        sendMsgBean.setSendStamp(System.currentTimeMillis());
        // The read flag is set to 1 on every message this user sends, not only voice messages.
        sendMsgBean.setVoiceIfReaded(1);
        sendMsgBean.setChat_type(mSession.chattype);
        // to_id comes from the session's chat_id, and the chat type from its chattype.
        sendMsgBean.setTo_id(Long.parseLong(mSession.chat_id));
        // 1. database first
        ChatRepository.getInstance().saveChatMsg(sendMsgBean);

        if (sendMsgBean.getContent_type() == ChatMsgBean.ContentType.IMAGE.getValue()) {
            sendImageToServer(sendMsgBean);
        } else if (sendMsgBean.getContent_type() == ChatMsgBean.ContentType.VIDEO.getValue()) {
            sendVideoToServer(sendMsgBean);
        } else {
            sendChatDataToTCPServer(sendMsgBean);
        }
    }

    /**
     * On success, the bean emitted by the upload is sent over TCP, not the argument, because the
     * doOnNext parameter shadows it. On error, the captured argument's id is used to mark the
     * stored row SENDFAIL after a toast for the known exception types.
     */
    private void sendImageToServer(final ChatMsgBean chatMsgBean) {
        ChatRepository.getInstance().sendImageToServer(chatMsgBean)
                .doOnNext(new Action1<ChatMsgBean>() {
                    @Override
                    public void call(ChatMsgBean chatMsgBean) {
                        sendChatDataToTCPServer(chatMsgBean);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ChatMsgBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof FileNotFoundException) {
                            // A missing local file shows the image_not_found string resource.
                            ViewUtils.showToast(MyApplication.getInstance().getString(R.string.image_not_found));
                        } else if (e instanceof MyHttpException) {
                            MyHttpException myHttpException = (MyHttpException) e;
                            int code = myHttpException.code;
                            String msg = myHttpException.msg;
                            // For server errors, the server-supplied message is shown as the
                            // toast.
                            ViewUtils.showToast(msg);
                        }
                        e.printStackTrace();
                        ChatRepository.getInstance().updateChatMsgByAck(chatMsgBean.getId(), "", ChatMsgBean.SendStatus.SENDFAIL.getValue());
                    }

                    @Override
                    public void onNext(ChatMsgBean imageObject) {

                    }
                });
    }

    // 发送TCP
    private void sendChatDataToTCPServer(ChatMsgBean chatMsgBean) {
        JSONObject chat = new JSONObject();
        try {
            chat.put("id", chatMsgBean.getId());
            chat.put("chat_type", mSession.chattype);
            chat.put("content_type", chatMsgBean.getContent_type());
            chat.put("from_user_id", Long.valueOf(chatMsgBean.getFrom_user_id()));
            chat.put("to_id", chatMsgBean.getTo_id());
            // The stamp is the moment of sending, so on a resend it differs from the bean's
            // original stamp.
            chat.put("stamp", System.currentTimeMillis());
            JSONObject content = new JSONObject();
            // Case labels match the integer values of the ChatMsgBean content types. Unknown types
            // send an empty content object.
            switch (chatMsgBean.getContent_type()) {
                case 2: // text
                    content.put("text", chatMsgBean.getContent());
                    break;
                case 1: // voice
                    content.put("voice_length", chatMsgBean.getVoice_length());
                    byte[] voiceb = chatMsgBean.getVoiceByte();
                    // When the bean does not already carry the bytes, they are read from the
                    // stored path. If that read returns null, the length call below throws and the
                    // catch drops the send.
                    if (voiceb == null) {
                        voiceb = Files.readSDFile(chatMsgBean.getContent());
                        chatMsgBean.setVoiceByte(voiceb);
                    }
                    LogUtils.e(TAG, "sendVoide() 发送语音文件名=====" + chatMsgBean.getContent() +",语音文件长度===" + chatMsgBean.getVoiceByte().length);
                    break;
                case 3: // image
                    content.put("image_id", chatMsgBean.getImage_id());
                    break;
                case 6: // video
                    content.put("video_id", chatMsgBean.getVideo_id());
                    break;
                case 4: // emoji
                    content.put("id", chatMsgBean.getEmojiId());
                    break;
                default:
                    break;
            }

            chat.put("content", content);

            // The voice bytes ride alongside the JSON in the same packet. For non-voice messages
            // getVoiceByte() supplies whatever the bean holds.
            byte[] chatb = ChatUtils.createChatPacket(
                    122, chat, chatMsgBean.getVoiceByte());
            LogUtils.e(TAG, "sendChatDataToServer(final ChatMsgBean bean)---chatb.length====" + chatb.length + ", chatid===" + chatMsgBean.getId());
            ChatRepository.getInstance().sendChatDataToServer(chatb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like sendImageToServer: the uploaded bean is sent over TCP on success, and on error
     * the stored row is marked SENDFAIL. The difference is that no toast is shown.
     */
    private void sendVideoToServer(final ChatMsgBean chatMsgBean) {
        ChatRepository.getInstance().sendVideoToServer(chatMsgBean)
                .doOnNext(new Action1<ChatMsgBean>() {
                    @Override
                    public void call(ChatMsgBean chatMsgBean) {
                        sendChatDataToTCPServer(chatMsgBean);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ChatMsgBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof MyHttpException) {

                        }
                        ChatRepository.getInstance().updateChatMsgByAck(chatMsgBean.getId(), "", ChatMsgBean.SendStatus.SENDFAIL.getValue());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ChatMsgBean msgBean) {

                    }
                });
    }

    /**
     * The id is "<userId>_<stamp>" using the same stamp stored on the bean, e.g.
     * "1001_1500000000123". Two messages created in the same millisecond by the same user get the
     * same id.
     */
    private ChatMsgBean sendBaseData() {
        ChatMsgBean sendMsgBean = new ChatMsgBean();
        long stamp = System.currentTimeMillis();
        sendMsgBean.setId(LoginRepository.getInstance().getUserId() + "_" + stamp);
        sendMsgBean.setStamp(stamp);
        return sendMsgBean;
    }

    @Override
    public ChatContract.View getView() {
        return mView;
    }

    @Override
    public void subscribe() {
        if (mSession.chattype == 5) { // teemo assistant， 从自己本地拿，因为服务器每拿一次消息，服务器会更新状态，比如已读未读
            // 1. from database
            Subscription subscribe = TmAssistantRepository.getInstance().getChatMsgs("" + LoginRepository.getInstance().getUserId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<List<TmAssistantBean>, List<ChatMsgBean>>() {
                @Override
                public List<ChatMsgBean> call(List<TmAssistantBean> tmAssistantBeans) {

                    List<ChatMsgBean> chatMsgBeans = null;
                    // A null list is passed through as null, and showChatMsg receives null.
                    if (tmAssistantBeans == null) {
                        return null;
                    } else {
                        chatMsgBeans = new ArrayList<>();
                        for (int i = 0; i < tmAssistantBeans.size(); i++) {
                            TmAssistantBean tmAssistantBean = tmAssistantBeans.get(i);
                            ChatMsgBean chatMsgBean = TmAssistantBean.toChatMsg(tmAssistantBean);
                            chatMsgBeans.add(chatMsgBean);
                            LogUtils.d(TAG, "tmAssistantBean:" + tmAssistantBean.getContent_type() + ",chatMsgBean:" + chatMsgBean.getContent_type());
                        }
                    }

                    return chatMsgBeans;
                }
            })
                    .subscribe(new Subscriber<List<ChatMsgBean>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(List<ChatMsgBean> chatMsgBeen) {
                    mView.showChatMsg(chatMsgBeen);
                    LogUtils.d(TAG, "ChatRepository.getInstance().getChatMsg execute!");
                }
            });
            mSubscriptions.add(subscribe);
        }else {
            Subscription subscribe = ChatRepository.getInstance().getChatMsg(mSession)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<ChatMsgBean>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(List<ChatMsgBean> chatMsgBeen) {
                            mView.showChatMsg(chatMsgBeen);
                            LogUtils.d(TAG, "ChatRepository.getInstance().getChatMsg execute:" + "size:" + (chatMsgBeen == null? "0": chatMsgBeen.size()));
                        }
                    });
            mSubscriptions.add(subscribe);
        }

        Subscription subscribe2 = RxBus.getDefault().toObservable(User_Join_Quit.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User_Join_Quit>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(User_Join_Quit user_join_quit) {
                        // Only events with type 2 whose from_user_id equals the session's chat_id
                        // show a long toast and finish the host activity.
                        if (user_join_quit.type == 2 && mSession.chat_id.equals(user_join_quit.from_user_id)) {
                            ViewUtils.showLongToast(user_join_quit.content);
                            getView().getHostActivity().finish();
                        }
                    }
                });
        mSubscriptions.add(subscribe2);

        Subscription subscribe3 = RxBus.getDefault().toObservable(TcpState.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TcpState>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(TcpState tcpState) {
                        // Every TcpState posted on the bus is handed to the view on the main
                        // thread.
                        getView().updateTcpState(tcpState);
                    }
                });
        mSubscriptions.add(subscribe3);





    }


    /**
     * Builds a fixed assistant message with hard-coded content in received status and marked
     * unread, gives it a "<userId>_<time>" id, and stores it locally. Nothing is sent to a server.
     */
    public void testInsert () {

        TmAssistantBean tmAssistantBean = new TmAssistantBean();
        tmAssistantBean.setChat_type("feedback");
        tmAssistantBean.setContent_type("text");
        tmAssistantBean.setContent("这是一条图文消息\r\\n详情请访问：www.chatapp.example");
        tmAssistantBean.setFrom_user_id("1");
        tmAssistantBean.setLink_url("http://www.baidu.com");
        long stamp = System.currentTimeMillis();
        tmAssistantBean.setServicestamp(stamp);
        tmAssistantBean.setTuwen_title("唐小猫活动...");
        tmAssistantBean.setTuwen_time(1504008817L);
        tmAssistantBean.getImg_url().small = "http://img02.cdn.example/app/a/200551/feedback_1001_1503999436898";
        tmAssistantBean.getImg_url().large = "http://img02.cdn.example/app/a/200553/feedback_1001_1503999436898";
        if (tmAssistantBean != null) {
            String familyid = "";
            Family family = R1UserManager.getInstance().getCurrentFamily();
            if (family != null) {
                familyid = family.id;
            }
            tmAssistantBean.setId(LoginRepository.getInstance().getUserId() + "_" + System.currentTimeMillis());
            tmAssistantBean.setSendstatus(ChatMsgBean.SendStatus.RECEIVESTATUS.getValue());
            tmAssistantBean.setReadstatus(TmAssistantBean.ReadStatus_UnRead);
            tmAssistantBean.setInsertstamp(System.currentTimeMillis());
            tmAssistantBean.setSend_to_userid(""+LoginRepository.getInstance().getUserId());

            TmAssistantRepository.getInstance().saveChatMsg(tmAssistantBean);
        }
    }

    @Override
    public void unsubscribe() {
            mSubscriptions.clear();
    }
}
