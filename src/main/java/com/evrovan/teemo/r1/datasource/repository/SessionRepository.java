/*
 * Gives access to chat sessions: reads and updates go to the local source, while getRemoteSessions
 * fetches the server list and stores it locally before passing it on. Both sources are fixed at
 * construction. getInstance lazily builds one shared instance with a new remote source and the
 * local source's own shared instance.
 */
package com.evrovan.teemo.r1.datasource.repository;

import com.evrovan.teemo.r1.bean.datasource.ChatMsgBean;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.datasource.source.local.SessionLocalSource;
import com.evrovan.teemo.r1.datasource.source.remote.SessionRemoteSource;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class SessionRepository {

    private static SessionRepository INSTANCE ;

    private final SessionRemoteSource mRemote;
    private final SessionLocalSource mLocal;

    private String TAG = SessionRepository.class.getSimpleName();

    //构造函数，初始化参数
    public SessionRepository(SessionRemoteSource remote, SessionLocalSource local) {
        mRemote = remote;
        mLocal = local;
    }

    public static SessionRepository getInstance() {
        if (INSTANCE == null) {
            SessionRemoteSource remote = new SessionRemoteSource();
            SessionLocalSource local = SessionLocalSource.getInstance();
            INSTANCE = new SessionRepository(remote,local );
        }
        return INSTANCE;
    }


    //拿到历史记录
    public Observable<List<SessionBean>> getLocalSessions() {
        return mLocal.getLocalSessions();
    }

    //拿到远程历史的数据，并保存
    public Observable<List<SessionBean>> getRemoteSessions() {

        // Nothing is fetched until someone subscribes. For each fetched list, the doOnNext step
        // saves or updates local storage before subscribers see the list.
        return mRemote.getSessions().doOnNext(new Action1<List<SessionBean>>() {
            @Override
            public void call(List<SessionBean> sessionBeen) {
                // Joins the session names for the log with a leading comma; for example, sessions
                // A and B give ",A,B".
                String tmp = "";
                for( int i = 0; i < sessionBeen.size(); i ++)
                {
                    tmp = tmp + "," + sessionBeen.get(i).name;
                }
                LogUtils.d(TAG, "update chat session from server -----------------------:" + tmp);
                mLocal.saveOrUpdateSessions(sessionBeen);
            }
        });
    }

    //更新历史记录
    public void updateSession(ChatMsgBean chatMsgBean) {
        // Each of these update methods passes its arguments straight to the local source and
        // touches no remote data.
        mLocal.updateSession(chatMsgBean);
    }

    //更新历史的未读数量
    public void updateSessionUnReadNum(SessionBean sessionBean){
        mLocal.updateSessionUnReadNum(sessionBean);
    }

    public void updateStatus(String chatId, int sendStatus) {
        mLocal.updateStatus(chatId, sendStatus);
    }

    public void updateSendStamp(String id, long sendStamp)
    {
        mLocal.updateSendStamp(id, sendStamp);
    }

    public void clearUnread(String sessionId) {
        mLocal.clearUnread(sessionId);
    }

}
