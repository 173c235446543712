package com.evrovan.teemo.r1.datasource.source.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.ChatMsgBean;
import com.evrovan.teemo.r1.bean.datasource.EmojiBean;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.ChatRefreshMsg;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.source.local.database.DBHelper;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.JsonUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@NBSInstrumented
public class SessionLocalSource {

    private static String TAG = SessionLocalSource.class.getSimpleName();

    private Func1<Cursor, SessionBean> mSessionMapperFunction;

    public static SessionLocalSource mInstance = new SessionLocalSource();

    public static SessionLocalSource getInstance() {
        return mInstance;
    }

    private List<SessionBean> mLocal = new ArrayList<>();

    private final BriteDatabase mDatabaseHelper;

    private SessionLocalSource() {
        DBHelper mHelper = new DBHelper(MyApplication.getInstance());
        SqlBrite sqlBrite = new SqlBrite.Builder().build();
        mDatabaseHelper = sqlBrite.wrapDatabaseHelper(mHelper, Schedulers.io());
        mSessionMapperFunction = new Func1<Cursor, SessionBean>() {
            @Override
            public SessionBean call(Cursor c) {
                return getSession(c);
            }
        };
    }

    /**
     * Maps one row of the session table to a bean. getColumnIndexOrThrow throws if the cursor does
     * not carry every column read here, so queries must select the full row.
     */
    private SessionBean getSession(Cursor c) {
        SessionBean sessionBean = new SessionBean();
        sessionBean.chat_id = c.getString(c.getColumnIndexOrThrow("chat_id"));
        sessionBean.name = c.getString(c.getColumnIndexOrThrow("name"));
        sessionBean.photo = c.getString(c.getColumnIndexOrThrow("photo"));

        // A photo value that is not valid JSON leaves photo_100 and photo_200 unset, and the rest
        // of the row still maps. photo_100 is taken from the "200x200" key and photo_200 from the
        // "100x100" key.
        if (!TextUtils.isEmpty(sessionBean.photo)) {
            try {
                JSONObject pts = new JSONObject(sessionBean.photo);
                sessionBean.photo_100 = pts.optString("200x200");
                sessionBean.photo_200 = pts.optString("100x100");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sessionBean.chattype = c.getInt(c.getColumnIndexOrThrow("chat_type"));
        sessionBean.authorized = c.getInt(c.getColumnIndexOrThrow("authorized"));
        sessionBean.user_auth = c.getInt(c.getColumnIndexOrThrow("user_auth"));
        sessionBean.memberJson = c.getString(c.getColumnIndexOrThrow("member"));
        // memberJson is kept alongside the parsed list, so callers can use either form.
        Type type = new TypeToken<List<Member>>() {
        }.getType();
        sessionBean.member = JsonUtils.fromJsonArray(sessionBean.memberJson, type);

        sessionBean.stamp = c.getLong(c.getColumnIndexOrThrow("stamp"));
        sessionBean.userId = c.getLong(c.getColumnIndexOrThrow("user_id"));
        sessionBean.from_user_id = c.getLong(c.getColumnIndexOrThrow("from_user_id"));
        sessionBean.unreadnum = c.getInt(c.getColumnIndexOrThrow("unreadnum"));
        sessionBean.content = c.getString(c.getColumnIndexOrThrow("content"));
        sessionBean.chat_data_sendState = c.getInt(c.getColumnIndexOrThrow("chat_data_sendState"));
        sessionBean.chat_data_id = c.getString(c.getColumnIndexOrThrow("chat_data_id"));
        sessionBean.chat_data_type = c.getShort(c.getColumnIndexOrThrow("chat_data_type"));
        sessionBean.chat_server_stamp = c.getLong(c.getColumnIndexOrThrow("chat_server_stamp"));
        sessionBean.chat_local_stamp = c.getLong(c.getColumnIndexOrThrow("chat_local_stamp"));
        sessionBean.chat_send_stamp = c.getLong(c.getColumnIndexOrThrow("chat_send_stamp"));
        sessionBean.session_active = c.getInt(c.getColumnIndexOrThrow("session_active"));
        return sessionBean;
    }

    /**
     * 获取我的聊天窗口
     */
    public Observable<List<SessionBean>> getLocalSessions() {
        // The format call only fills in the table name and an empty suffix, so the SQL here is
        // fixed text. The user id is bound through the "?" parameter.
        String sql = String.format("SELECT * FROM %s "
                        + " where user_id = ?"
                        + " order by chat_local_stamp DESC%s",
                "session", "");

        // The query re-emits whenever the "session" table changes. Each emission becomes the new
        // mLocal before filtering, so mLocal holds inactive rows too, and saveOrUpdateSessions
        // relies on that.
        return mDatabaseHelper.createQuery("session", sql, LoginRepository.getInstance().getUserId() + "")
                .mapToList(mSessionMapperFunction).doOnNext(new Action1<List<SessionBean>>() {
                    @Override
                    public void call(List<SessionBean> sessionBeens) {
                        if (sessionBeens != null) {
                            mLocal = sessionBeens;
                        }
                    }
                })
                .map(new Func1<List<SessionBean>, List<SessionBean>>() {
                    @Override
                    public List<SessionBean> call(List<SessionBean> sessionBeans) {
                        return filterActivieSession(sessionBeans);
                    }
                });

    }

    /**
     * Keeps only active sessions that belong to the user logged in right now. The user id is read
     * again for each bean, so a login switch shows up at once. A null list gives an empty list.
     */
    public List<SessionBean> filterActivieSession(List<SessionBean> sessionBeanList) {
        List<SessionBean> finalSessionList = new ArrayList<>();
        if (sessionBeanList != null) {
            for (SessionBean sessionBean : sessionBeanList) {
                LogUtils.d(TAG, "sessionChatId:" + sessionBean.chat_id + ",sessionChatType:"
                        + sessionBean.chattype + ",userId:" + sessionBean.userId);
                if (sessionBean.session_active == 1 &&
                        sessionBean.userId == LoginRepository.getInstance().getUserId()) {
                    finalSessionList.add(sessionBean);
                }
            }
        }
        return finalSessionList;
    }

    /**
     * 更新session
     */
    public void saveOrUpdateSessions(List<SessionBean> remote) {
        BriteDatabase.Transaction transaction = mDatabaseHelper.newTransaction();
        List<SessionBean> needInserts = new ArrayList<SessionBean>();
        // This runs before the loop, so each matched remote session sets its cached copy back to
        // 1. It also changes mLocal outside the transaction, so a rollback does not undo it.
        inactiveAllSession();
        try {
            for (SessionBean sessionBean : remote) {
                sessionBean.session_active = 1;
                sessionBean.userId = LoginRepository.getInstance().getUserId();
                // The cached bean is updated in place rather than replaced. That keeps the
                // last-message fields, which only updateSession writes.
                if (isContains(sessionBean)) {
                    SessionBean sessionBean1 = getSessionById(sessionBean.chat_id, sessionBean.chattype);
                    sessionBean1.chat_id = sessionBean.chat_id;
                    sessionBean1.name = sessionBean.name;
                    sessionBean1.photo = sessionBean.photo;
                    sessionBean1.user_auth = sessionBean.user_auth;
                    sessionBean1.authorized = sessionBean.authorized;
                    sessionBean1.chattype = sessionBean.chattype;
                    sessionBean1.member = sessionBean.member;
                    sessionBean1.stamp = sessionBean.stamp;
                    sessionBean1.userId = LoginRepository.getInstance().getUserId();
                    sessionBean1.session_active = sessionBean.session_active;
                } else {
                    needInserts.add(sessionBean);
                }
            }

            // Every cached bean is written back, including the ones just marked inactive, so the
            // table ends up matching mLocal.
            for (SessionBean local : mLocal) {
                ContentValues cv = makeContentValue(local);
                int i = mDatabaseHelper.update("session", cv, "chat_id = ? AND "
                                + "user_id = ? " + " AND " + "chat_type = ? ",
                        local.chat_id, LoginRepository.getInstance().getUserId() + "", local.chattype + "");
                LogUtils.d(TAG, "update chat :" + i + ",name:" + cv.get("name") +
                        ",active:" + cv.get("session_active"));
            }

            for (SessionBean newSession : needInserts) {
                ContentValues cv = makeContentValue(newSession);
                LogUtils.d(TAG, "update chat : insert item - sessionChatId:" + newSession.chat_id
                        + ",sessionChatType:"
                        + newSession.chattype + ",userId:" + newSession.userId);
                // A row that a message wrote before this list was read (not yet in mLocal) is
                // updated instead, so the insert's conflict doesn't roll the whole sync back.
                if (mDatabaseHelper.insert("session", cv, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                    mDatabaseHelper.update("session", cv, "chat_id = ? AND user_id = ? AND chat_type = ? ",
                            newSession.chat_id, LoginRepository.getInstance().getUserId() + "", newSession.chattype + "");
                }
            }
            // Inserted sessions are added to mLocal so the next sync finds them through
            // isContains. They are added after the loop over mLocal above, so they are not updated
            // in the same pass.
            mLocal.addAll(needInserts);

            for (SessionBean bean : mLocal) {
                if (bean.session_active == 1) {
                    LogUtils.d(TAG, "update chat session local  ~~~~~~~~ name:" + bean.name +
                            ",active:" + bean.session_active);
                }
            }
            transaction.markSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            transaction.end();
        }

    }

    /**
     * 清除数据
     */
    public void clearAllSessions() {
        // This deletes the rows of every user, not just the current one. A result of 0 only means
        // the table was already empty.
        mLocal.clear();
        int result = mDatabaseHelper.delete("session", null);
        if (result > 0) {
            LogUtils.e(TAG, "test clearCache delete  SESSION_TABLE  successful");
        } else {
            LogUtils.e(TAG, "test clearCache delete SESSION_TABLE failure");
        }
    }

    public void inactiveAllSession() {
        if (mLocal != null) {
            for (SessionBean sessionBean : mLocal) {
                sessionBean.session_active = 0;
            }
        }
    }

    /**
     * Builds only the profile and active columns. The last-message columns are left out, so an
     * update made with these values does not overwrite them. stamp is set to the time of the
     * write, not to the bean's stamp.
     */
    public ContentValues makeContentValue(SessionBean sessionBean) {
        ContentValues cv = new ContentValues();
        cv.put("chat_id", sessionBean.chat_id);
        cv.put("name", sessionBean.name);
        cv.put("photo", sessionBean.photo);
        cv.put("user_auth", sessionBean.user_auth);
        cv.put("authorized", sessionBean.authorized);
        cv.put("chat_type", sessionBean.chattype);
        // This also refreshes memberJson on the bean as a side effect.
        sessionBean.memberJson = JsonUtils.toJson(sessionBean.member);
        cv.put("member", sessionBean.memberJson);
        cv.put("stamp", System.currentTimeMillis());
        cv.put("user_id", LoginRepository.getInstance().getUserId());
        cv.put("session_active", sessionBean.session_active);
        return cv;
    }

    /**
     * Builds the session preview from one message. With send status 4 in chat types 2 or 3, the
     * session is keyed by the sender. In every other case it is keyed by the recipient.
     */
    private SessionBean changeChatToSession(@NonNull ChatMsgBean chatMsgBean) {
        SessionBean sessionBean = new SessionBean();
        if ((chatMsgBean.getSendStatus() == ChatMsgBean.SendStatus.RECEIVESTATUS.getValue())
                && (chatMsgBean.getChat_type() == 2 || chatMsgBean.getChat_type() == 3)) {
            sessionBean.chat_id = String.valueOf((chatMsgBean.getFrom_user_id()));
        } else {
            sessionBean.chat_id = String.valueOf((chatMsgBean.getTo_id()));
        }
        sessionBean.chattype = chatMsgBean.getChat_type();
        sessionBean.from_user_id = chatMsgBean.getFrom_user_id();
        sessionBean.userId = LoginRepository.getInstance().getUserId();
        // A received message raises the stored unread count by one. For example, a count of 2 in
        // the table gives 3. Other statuses leave unreadnum at 0, and updateSession then writes
        // that 0.
        if (chatMsgBean.getSendStatus() == ChatMsgBean.SendStatus.RECEIVESTATUS.getValue()) {
            sessionBean.unreadnum = getUnreadNum(sessionBean) + 1;
        }
        sessionBean.chat_data_type = chatMsgBean.getContent_type();
        sessionBean.chat_send_stamp = chatMsgBean.getSendStamp();


        String name = "";
        // Only chat type 1 gets a "Name: " prefix. An unknown member leaves the prefix empty.
        if (chatMsgBean.getChat_type() == 1) {
            long id;
            if (chatMsgBean.getSendStatus() == ChatMsgBean.SendStatus.RECEIVESTATUS.getValue()) {
                id = chatMsgBean.getFrom_user_id();
            } else {
                id = chatMsgBean.getTo_id();
            }

            Member member = R1UserManager.getInstance().findMemberById(String.valueOf(id));
            if (member != null) {
                name = member.getShowName();
                name = name + ": ";
            }
        }

        // Content types 1, 3, 4 and 6 become bracketed placeholders, and types 2 and 7 keep the
        // message text. Any other type stores empty content.
        switch (sessionBean.chat_data_type) {
            case 1:
                sessionBean.content = name + "[语音]";
                break;
            case 2:
                sessionBean.content = name + chatMsgBean.getContent();
                break;
            case 3:
                sessionBean.content = name + "[图片]";
                break;
            case 4:
                // An emoji with a tag shows that tag in brackets instead of the generic
                // placeholder.
                sessionBean.content = name + "[表情]";
                EmojiBean emojiBean = EmojiLocalDataSource.getInstance(MyApplication.getInstance()).getEmojiBean(chatMsgBean.getEmojiId());
                if (emojiBean != null && !TextUtils.isEmpty(emojiBean.getTag())) {
                    sessionBean.content = name + "[" + emojiBean.getTag() + "]";
                }
                break;
            case 6:
                sessionBean.content = name + "[视频]";
                break;
            case 7:
                sessionBean.content = name + chatMsgBean.getContent();
                break;
            default:
                sessionBean.content = "";
                break;
        }
        sessionBean.chat_data_sendState = chatMsgBean.getSendStatus();
        sessionBean.chat_data_id = chatMsgBean.getId();
        sessionBean.chat_server_stamp = chatMsgBean.getStamp();
        sessionBean.chat_local_stamp = chatMsgBean.getInsertDBStamp();

        // A refresh is posted every time a preview is built, before the row has been written.
        ChatRefreshMsg chatRefreshMsg = new ChatRefreshMsg();
        RxBus.getDefault().post(chatRefreshMsg);

        return sessionBean;
    }

    /**
     * Returns the stored count for the first matching row, or 0 when there is none. The match
     * ignores chat_type.
     */
    private int getUnreadNum(SessionBean sessionBean) {
        int result = 0;
        Cursor cursor = mDatabaseHelper.query("SELECT unreadnum FROM session WHERE chat_id = ? AND user_id = ? ",
                sessionBean.chat_id, String.valueOf(sessionBean.userId));
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                result = cursor.getInt(cursor.getColumnIndex("unreadnum"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Like getUnreadNum, this matches on chat_id and user_id only. Sessions of different chat
     * types that share a chat_id count as the same row.
     */
    private boolean isSessionExist(SessionBean sessionBean) {
        boolean doExist = false;
        String queryString = "SELECT *  FROM session WHERE chat_id = ? AND user_id = ? ";

        Cursor cursor = mDatabaseHelper.query(queryString, sessionBean.chat_id, String.valueOf(sessionBean.userId));
        try {
            if (cursor != null && cursor.getCount() > 0) {
                doExist = true;
                cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return doExist;
    }

    /**
     * Writes the latest-message fields for a message. The session is inserted if it is missing, in
     * which case name, photo and member stay empty until the next saveOrUpdateSessions.
     */
    public void updateSession(ChatMsgBean msgBean) {
        ContentValues cv = new ContentValues();
        SessionBean sessionBean = changeChatToSession(msgBean);
        if (isSessionExist(sessionBean)) {
            cv.put("from_user_id", sessionBean.from_user_id);
            cv.put("unreadnum", sessionBean.unreadnum);
            cv.put("content", sessionBean.content);
            cv.put("chat_data_sendState", sessionBean.chat_data_sendState);
            cv.put("chat_data_id", sessionBean.chat_data_id);
            cv.put("chat_data_type", sessionBean.chat_data_type);
            cv.put("chat_server_stamp", sessionBean.chat_server_stamp);
            cv.put("chat_local_stamp", sessionBean.chat_local_stamp);
            cv.put("chat_send_stamp", sessionBean.chat_send_stamp);
            // The update matches on user_id and chat_id only, so every chat type with this chat_id
            // is changed.
            mDatabaseHelper.update("session", cv, "user_id = ? AND "
                    + "chat_id = ?", String.valueOf(sessionBean.userId), sessionBean.chat_id);
        } else {
            // A row created here has no session_active value set, so whether it passes
            // filterActivieSession depends on the column default.
            cv.put("chat_id", sessionBean.chat_id);
            cv.put("user_id", sessionBean.userId);
            cv.put("chat_type", sessionBean.chattype);
            cv.put("from_user_id", sessionBean.from_user_id);
            cv.put("unreadnum", sessionBean.unreadnum);
            cv.put("content", sessionBean.content);
            cv.put("chat_data_sendState", sessionBean.chat_data_sendState);
            cv.put("chat_data_id", sessionBean.chat_data_id);
            cv.put("chat_data_type", sessionBean.chat_data_type);
            cv.put("chat_server_stamp", sessionBean.chat_server_stamp);
            cv.put("chat_local_stamp", sessionBean.chat_local_stamp);
            cv.put("chat_send_stamp", sessionBean.chat_send_stamp);

            mDatabaseHelper.insert("session", cv);
        }
    }

    /**
     * Failures are swallowed here, so a failed write leaves the old count in place.
     */
    public void updateSessionUnReadNum(SessionBean sessionBean) {
        ContentValues cv = new ContentValues();
        cv.put("unreadnum", sessionBean.unreadnum);
        try {
            mDatabaseHelper.update("session", cv, "user_id = ? AND "
                    + "chat_id = ?", String.valueOf(LoginRepository.getInstance().getUserId()),
                    sessionBean.chat_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新发送状态
     */

    public void updateStatus(String chatDataId, int sendStatus) {
        ContentValues cv = new ContentValues();
        cv.put("chat_data_sendState", sendStatus);
        mDatabaseHelper.update("session", cv, "user_id = ? AND "
                        + "chat_data_id = ?", String.valueOf(LoginRepository.getInstance().getUserId()),
                chatDataId);
    }

    /**
     * 更新session中的发送时间戳
     *
     * @param chatDataId 消息id
     * @param sendStamp  发送时间戳
     */
    public void updateSendStamp(String chatDataId, long sendStamp) {
        ContentValues cv = new ContentValues();
        cv.put("chat_send_stamp", sendStamp);
        mDatabaseHelper.update("session", cv, "user_id = ? AND "
                        + "chat_data_id = ?", String.valueOf(LoginRepository.getInstance().getUserId()),
                chatDataId);
    }

    /**
     * Matches on chat_id and chat type within the cache. The user check looks at the incoming
     * bean, which saveOrUpdateSessions has already set to the current user. A null chat_id on the
     * incoming bean throws.
     */
    private boolean isContains(SessionBean sessionBean) {
        boolean is_contains = false;
        if (mLocal != null) {
            for (SessionBean sessionBean1 : mLocal) {
                if (sessionBean.chat_id.equals(sessionBean1.chat_id)
                        && sessionBean.chattype == sessionBean1.chattype
                        && sessionBean.userId == LoginRepository.getInstance().getUserId()) {
                    is_contains = true;
                    break;
                }
            }
        }
        return is_contains;
    }

    /**
     * Returns null when no cached bean matches. Unlike isContains, this also checks the user of
     * the cached bean.
     */
    public SessionBean getSessionById(String sessionId, int chattype) {
        SessionBean targetSessionBean = null;
        for (SessionBean sessionBean : mLocal) {
            if (sessionBean.chat_id.equals(sessionId) && sessionBean.chattype == chattype
                    && sessionBean.userId == LoginRepository.getInstance().getUserId()) {
                targetSessionBean = sessionBean;
                break;
            }
        }
        return targetSessionBean;
    }

    public void clearUnread(String sessionId) {
        ContentValues cv = new ContentValues();
        cv.put("unreadnum", 0);
        mDatabaseHelper.update("session", cv, "user_id = ? AND "
                        + "chat_id = ?", String.valueOf(LoginRepository.getInstance().getUserId()),
                sessionId);
    }

}
