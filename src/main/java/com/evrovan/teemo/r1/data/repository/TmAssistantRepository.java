/*
 * Stores and loads assistant chat messages through TmAssistantLocalSource and sends data by two
 * paths: raw chat bytes go to the TCP layer as a bus message, while images are uploaded through
 * TmAssistantRemoteSource. After an upload, the returned small and large URLs are written into the
 * message and its local record. Delivery acknowledgements later update that same record. The
 * constructor is private, so getInstance is the way to obtain the repository.
 */
package com.evrovan.teemo.r1.data.repository;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.tcp.TcpSendMessage;
import com.evrovan.teemo.r1.data.source.local.TmAssistantLocalSource;
import com.evrovan.teemo.r1.data.source.remote.TmAssistantRemoteSource;
import com.evrovan.teemo.r1.data.source.remote.data.ChatMsgBean;
import com.evrovan.teemo.r1.data.source.remote.data.HttpResult;
import com.evrovan.teemo.r1.data.source.remote.data.TmAssistantBean;

import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

public class TmAssistantRepository {

    private static TmAssistantRepository INSTANCE = null;
    private TmAssistantLocalSource mLocal;
    private TmAssistantRemoteSource mRemote;

    public static TmAssistantRepository getInstance() {
        if (INSTANCE == null) {
            TmAssistantLocalSource local = TmAssistantLocalSource.newInstance();
            TmAssistantRemoteSource remote = new TmAssistantRemoteSource();
            INSTANCE = new TmAssistantRepository( local, remote);
        }
        return INSTANCE;
    }

    private TmAssistantRepository(TmAssistantLocalSource local, TmAssistantRemoteSource remote) {
        this.mLocal = local;
        this.mRemote = remote;
    }

    public void saveChatMsg(TmAssistantBean tmAssistantBean) {
        mLocal.save(tmAssistantBean);
    }

    /**
     * 通过总线交给TCP层发送
     * @param chatb
     */
    public void sendChatDataToServer(byte[] chatb) {
        // No network send happens here. The bytes are wrapped with type 0x23 and posted, and
        // delivery is left to the bus subscriber that handles TcpSendMessage.
        TcpSendMessage sendMessage = new TcpSendMessage();
        sendMessage.type = 0x23;
        sendMessage.bytes = chatb;
        RxBus.getDefault().post(sendMessage);
    }

    public Observable<ChatMsgBean> sendImageToServer(ChatMsgBean sendMsgBean) {
        // Uploads the message content and maps the reply back onto the same bean, which is changed
        // in place and returned.
        return mRemote.sendImageToServer(sendMsgBean.getContent()).map(new Func1<HttpResult<String>, ChatMsgBean>() {
            @Override
            public ChatMsgBean call(HttpResult<String> stringHttpResult) {
                try {
                    String str = stringHttpResult.getData();
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(str);
                    // Both URLs start as empty strings, so a reply missing the small or large key
                    // still overwrites the bean's old URL for that key.
                    String small_url = "";
                    String large_url = "";
                    if(jsonObject.has("small")){
                        small_url = jsonObject.getString("small");
                    }
                    if(jsonObject.has("large")){
                        large_url = jsonObject.getString("large");
                    }
                    sendMsgBean.setSmall_url(small_url);
                    sendMsgBean.setLarge_url(large_url);
                    sendMsgBean.setSendStatus(ChatMsgBean.SendStatus.SENDING.getValue());
                    // 只是更改了url
                    mLocal.updateDataUrl(sendMsgBean.getId(), sendMsgBean.getSmall_url(), sendMsgBean.getLarge_url());
                } catch (Exception e) {
                    // Any failure, such as a reply that is not JSON, is only printed. The bean is
                    // still returned, possibly with only some fields updated, and the local record
                    // keeps its old URLs if the failure came before updateDataUrl.
                    e.printStackTrace();
                }
                return  sendMsgBean;
            }
        });
    }



    public Observable<List<TmAssistantBean>> getChatMsgs(String userid) {
        return mLocal.getChatMsgs(userid);
    }

    // 更新消息数据库记录的送达情况
    public void updateChatMsgByAck(String id, String ext, int sendStatus, long timestamp) {
        // Forwards the acknowledgement fields unchanged to the local source, keyed by message id.
        mLocal.updateDataAck(id, ext, sendStatus, timestamp);
    }
}
