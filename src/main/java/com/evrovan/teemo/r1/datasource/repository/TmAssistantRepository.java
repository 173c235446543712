/*
 * Routes assistant chat data between a local store, a remote HTTP source and the RxBus event bus,
 * behind one lazily created shared instance. Text chat is saved locally and sent by posting a TCP
 * message on the bus rather than by a direct network call. Images are uploaded through the remote
 * source; the JSON reply supplies small and large URLs, which are written onto the same message
 * bean and into the local store before the bean is emitted. Later acknowledgements update the
 * stored row through updateChatMsgByAck.
 */
package com.evrovan.teemo.r1.datasource.repository;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.teemo.r1.bean.datasource.ChatMsgBean;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.TmAssistantBean;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.tcp.TcpSendMessage;
import com.evrovan.teemo.r1.constants.TcpConstants;
import com.evrovan.teemo.r1.datasource.source.local.TmAssistantLocalSource;
import com.evrovan.teemo.r1.datasource.source.remote.TmAssistantRemoteSource;

import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

public class TmAssistantRepository {

    private static TmAssistantRepository INSTANCE;

    private TmAssistantLocalSource mLocal;
    private TmAssistantRemoteSource mRemote;


    /**
     * Builds the shared instance on the first call, pairing a new local source with a new remote
     * source; later calls return that same object.
     */
    public static TmAssistantRepository getInstance() {
        if (INSTANCE == null) {
            TmAssistantLocalSource local = TmAssistantLocalSource.newInstance();
            TmAssistantRemoteSource remote = new TmAssistantRemoteSource();
            INSTANCE =  new TmAssistantRepository(local,remote);
        }
        return INSTANCE;
    }

    private TmAssistantRepository(TmAssistantLocalSource local, TmAssistantRemoteSource remote){
        this.mLocal = local;
        this.mRemote = remote;
    }

    public void saveChatMsg(TmAssistantBean bean) {
        mLocal.save(bean);
    }

    /**
     * Nothing is sent here directly: the bytes are wrapped in a TcpSendMessage tagged with
     * TcpConstants.TM_ASSISTANT and the label "chat", then posted on the default RxBus for a
     * subscriber that handles TCP sending.
     */
    public void sendChatDataToServer(byte[] chatb) {
        //send to server
        TcpSendMessage message = new TcpSendMessage(
                TcpConstants.TM_ASSISTANT,
                chatb,
                "chat");
        RxBus.getDefault().post(message);
    }

    /**
     * Uploads the bean's content through the remote source, then mutates and emits the very bean
     * passed in rather than a new one.
     */
    public Observable<ChatMsgBean> sendImageToServer(final ChatMsgBean sendMsgBean) {
        return mRemote.sendImageToServer(sendMsgBean.getContent())
                .map(new Func1<HttpResult<String>, ChatMsgBean>() {
                    @Override
                    public ChatMsgBean call(HttpResult<String> stringHttpResult) {
                        // Any failure while parsing or storing is printed and swallowed, so the
                        // bean is still emitted, possibly with URLs unset or only partly set.
                        try {
                            String str = stringHttpResult.getData();
                            JSONObject jsonStr = NBSJSONObjectInstrumentation.init(str);
                            // A missing key leaves its URL as an empty string, e.g. a reply of
                            // {"small":"s.jpg"} gives small "s.jpg" and large "".
                            String small_url = "";
                            String large_url = "";
                            if(jsonStr.has("small")){
                                small_url = jsonStr.getString("small");
                            }
                            if(jsonStr.has("large")){
                                large_url = jsonStr.getString("large");
                            }
                            sendMsgBean.setSmall_url(small_url);
                            sendMsgBean.setLarge_url(large_url);
                            // The status stays SENDING after the upload; updateChatMsgByAck is the
                            // method here that takes a new status along with the ack's url and
                            // stamp.
                            sendMsgBean.setSendStatus(ChatMsgBean.SendStatus.SENDING.getValue());
                            // Only the two URLs are persisted, keyed by the bean id; the status
                            // set just above is not written to the store here.
                            mLocal.updateDataUrl(sendMsgBean.getId(),sendMsgBean.getSmall_url(), sendMsgBean.getLarge_url());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return sendMsgBean;
                    }
                });
    }

    public Observable<List<TmAssistantBean>> getChatMsgs(String userid) {
        return mLocal.getChatMsgs(userid);
    }

    public void updateChatMsgByAck(String chatId, String url, int sendStatus, long stamp) {
        mLocal.updateDataAck(chatId,url, sendStatus, stamp);
    }

}
