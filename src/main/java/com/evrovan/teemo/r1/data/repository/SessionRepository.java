/*
 * Fronts the chat session data. Local sessions come straight from SessionLocalSource, while
 * sessions fetched from SessionRemoteSource are logged and written into local storage as they pass
 * through. The update and clear methods only forward to the local source, so every session change
 * made here goes to the local store.
 */
package com.evrovan.teemo.r1.data.repository;

import com.evrovan.teemo.r1.data.source.local.SessionLocalSource;
import com.evrovan.teemo.r1.data.source.remote.SessionRemoteSource;
import com.evrovan.teemo.r1.data.source.remote.data.ChatMsgBean;
import com.evrovan.teemo.r1.data.source.remote.data.SessionBean;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;

/**
 * 聊天会话的数据仓库
 */
public class SessionRepository {

    private String TAG = SessionRepository.class.getSimpleName();
    private static SessionRepository INSTANCE;


    private final SessionRemoteSource mRemote;
    private final SessionLocalSource mLocal;


    public SessionRepository(SessionRemoteSource remote, SessionLocalSource mLocal) {
        this.mRemote = remote;
        this.mLocal = mLocal;
    }

    public static SessionRepository getInstance() {
        if (INSTANCE == null) {
            SessionRemoteSource remote = new SessionRemoteSource();
            SessionLocalSource local = SessionLocalSource.getInstance();
            INSTANCE = new SessionRepository(remote, local);
        }
        return INSTANCE;
    }

    /**
     * 获取本地会话信息
     * @return
     */
    public Observable<List<SessionBean>> getLocalSessions() {
        return mLocal.getLocalSessions();
    }

    /**
     * 获取服务器的会话数据，并且保存进入数据库
     * @return
     */
    public Observable<List<SessionBean>> getRemoteSessions() {
        // The save runs inside doOnNext, so each list is stored locally before the subscriber
        // receives it, and it happens only when the returned Observable is subscribed.
        Observable<List<SessionBean>> observable = mRemote.getSessions().doOnNext(new Action1<List<SessionBean>>() {
            @Override
            public void call(List<SessionBean> sessionBeen) {
                // Builds a log line of session names, each with a leading comma; names A and B
                // give ,A,B.
                String tmp = "";
                for (int i = 0; i < sessionBeen.size(); i++) {
                    tmp +=  "," + sessionBeen.get(i).name;
                }

                LogUtils.d(TAG, "update chat session from server -----------------------:" + tmp);
                // Called after logging, on the same list that is then emitted downstream.
                mLocal.saveOrUpdateSessions(sessionBeen);
            }
        });
        return observable;
    }

    /**
     * 根据收到的消息更新会话
     * @param chatMsgBean
     */
    public void updateSession(ChatMsgBean chatMsgBean) {
        // Only forwards to the local source; no remote call is made.
        mLocal.updateSession(chatMsgBean);
    }

    public void updateSessionUnReadNum(SessionBean session) {
        mLocal.updateSessionUnReadNum(session);
    }

    public void updateStatus(String chatId, int sendStatus) {
        mLocal.updateStatus(chatId, sendStatus);
    }

    /**
     * 清除掉这个session的未读消息数量
     * @param sessionId
     */
    public void clearUnread(String sessionId) {
        mLocal.clearUnread(sessionId);
    }

}
