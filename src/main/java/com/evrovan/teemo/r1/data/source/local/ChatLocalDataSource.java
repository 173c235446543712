/*
 * Stores chat messages in the "chat_msg" SQLite table through an SqlBrite wrapper, scoped to the
 * logged-in user's id. It reads a conversation either as an observable list that re-queries when
 * the table changes, or as a one-off synchronous list. Messages are written whole with
 * replace-on-conflict, and targeted updates change only the image fields, the video fields, the
 * send status and url after an acknowledgement, or the voice-read flag. Deletes remove the whole
 * table, one peer's conversation, or a single message. Reads and updates match messages by their
 * string id.
 */
package com.evrovan.teemo.r1.data.source.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.data.repository.LoginRepository;
import com.evrovan.teemo.r1.data.source.local.database.DBHelper;
import com.evrovan.teemo.r1.data.source.remote.data.ChatMsgBean;
import com.evrovan.teemo.r1.data.source.remote.data.SessionBean;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Concrete implementation of a data source as a db.
 */
@NBSInstrumented
public class ChatLocalDataSource {

    private static final String TAG = "ChatLocalDataSource";

    private static ChatLocalDataSource INSTANCE;

    /**
     * SqlBrite wrapper around DBHelper; query observables created from it run on the io scheduler
     * passed in the constructor.
     */
    private final BriteDatabase mDatabaseHelper;


    private Func1<Cursor, ChatMsgBean> mChatMsgsMapperFunction;
    Map<String, ChatMsgBean> mCachedChatMsgs;  // 当前所有聊天记录page

    public ChatLocalDataSource(@NonNull Context context) {
        DBHelper dbHelper = new DBHelper(context);
        SqlBrite sqlBrite = new SqlBrite.Builder().build();
        mDatabaseHelper = sqlBrite.wrapDatabaseHelper(dbHelper, Schedulers.io());

        // Builds one ChatMsgBean per cursor row by column name. getColumnIndexOrThrow throws if a
        // column is absent, so any query fed to this mapper must select every column read here, as
        // getChatMsgs does.
        mChatMsgsMapperFunction = new Func1<Cursor, ChatMsgBean>() {
            @Override
            public ChatMsgBean call(Cursor c) {
                ChatMsgBean chatMsgBean = new ChatMsgBean();
                chatMsgBean.setId(c.getString(c.getColumnIndexOrThrow("id")));
                chatMsgBean.setChat_type(c.getInt(c.getColumnIndexOrThrow("chat_type")));
                chatMsgBean.setFrom_user_id(c.getLong(c.getColumnIndexOrThrow("from_user_id")));
                chatMsgBean.setTo_id(c.getLong(c.getColumnIndexOrThrow("to_id")));
                chatMsgBean.setContent_type(c.getInt(c.getColumnIndexOrThrow("content_type")));
                chatMsgBean.setContent(c.getString(c.getColumnIndexOrThrow("content")));

                chatMsgBean.setStamp(c.getLong(c.getColumnIndexOrThrow("stamp")));
                chatMsgBean.setInsertDBStamp(c.getLong(c.getColumnIndexOrThrow("insertdbstamp")));

                chatMsgBean.setVoice_length(c.getInt(c.getColumnIndexOrThrow("voice_length")));
                chatMsgBean.setUrl(c.getString(c.getColumnIndexOrThrow("url")));

                chatMsgBean.setImage_id(c.getString(c.getColumnIndexOrThrow("image_id")));
                chatMsgBean.setSmall_url(c.getString(c.getColumnIndexOrThrow("small_url")));
                chatMsgBean.setLarge_url(c.getString(c.getColumnIndexOrThrow("large_url")));
                chatMsgBean.setOrigin_url(c.getString(c.getColumnIndexOrThrow("origin_url")));

                chatMsgBean.setWidth(c.getInt(c.getColumnIndexOrThrow("width")));
                chatMsgBean.setHeight(c.getInt(c.getColumnIndexOrThrow("height")));
                chatMsgBean.setSize(c.getInt(c.getColumnIndexOrThrow("size")));

                chatMsgBean.setEmojiId(c.getString(c.getColumnIndexOrThrow("emojiid")));
                chatMsgBean.setEmojiTag(c.getString(c.getColumnIndexOrThrow("emojitag")));
                chatMsgBean.setEmojiUrl(c.getString(c.getColumnIndexOrThrow("emojiurl")));

                chatMsgBean.setVideo_id(c.getString(c.getColumnIndexOrThrow("video_id")));
                chatMsgBean.setTransformed_url(c.getString(c.getColumnIndexOrThrow("transformed_url")));
                chatMsgBean.setPreview_pic_url(c.getString(c.getColumnIndexOrThrow("preview_pic_url")));
                chatMsgBean.setVideo_length(c.getLong(c.getColumnIndexOrThrow("video_length")));
                chatMsgBean.setOrigin_size(c.getLong(c.getColumnIndexOrThrow("origin_size")));
                chatMsgBean.setTransformed_size(c.getLong(c.getColumnIndexOrThrow("transformed_size")));
                chatMsgBean.setSendStatus(c.getInt(c.getColumnIndexOrThrow("sendStatus")));

                chatMsgBean.setIsShowTime(c.getInt(c.getColumnIndexOrThrow("isshowtime")));
                chatMsgBean.setImageProgress(c.getString(c.getColumnIndexOrThrow("imageprogress")));

                chatMsgBean.setVoiceIfReaded(c.getInt(c.getColumnIndexOrThrow("voiceifreaded")));

                chatMsgBean.setLoginUserId(c.getLong(c.getColumnIndexOrThrow("loginuserid")));
                chatMsgBean.setUserName(c.getString(c.getColumnIndexOrThrow("username")));
                return chatMsgBean;
            }
        };
    }

    /**
     * 获取当前聊天的message全部数据
     */

    public Observable<List<ChatMsgBean>> getChatMsgs(SessionBean sessionBean) {
        // This column list matches what the mapper reads; adding a field means changing the list,
        // the mapper and saveChatMsg together.
        String columns = TextUtils.join(",", new String[]{
                "id", "chat_type", "from_user_id", "to_id",
                "content_type", "content", "stamp", "insertdbstamp",
                "voice_length", "url", "image_id", "small_url",
                "large_url", "origin_url", "width", "height",
                "size", "emojiid", "emojitag", "emojiurl",
                "video_id", "transformed_url", "preview_pic_url", "video_length",
                "origin_size", "transformed_size", "sendStatus", "isshowtime",
                "imageprogress", "voiceifreaded", "loginuserid", "username"
        });

        // Selects messages where the peer id appears as sender or receiver, for the session's chat
        // type, limited to the logged-in user's rows, oldest insert first. The values are
        // formatted straight into the SQL text. For example, chat_id 7, chattype 1 and user 42
        // give "(from_user_id = 7 or to_id = 7) and chat_type = 1 and loginuserid = 42".
        String sql = String.format("select %s from %s where (from_user_id = %s or to_id = %s) and chat_type = %s and loginuserid = %s order by insertdbstamp, insertdbstamp", columns,
                "chat_msg", sessionBean.chat_id, sessionBean.chat_id, sessionBean.chattype, LoginRepository.getInstance().getUserId());
        LogUtils.d(TAG, "test chat query:" + sql);
        // createQuery ties the query to the "chat_msg" table, so it emits again whenever that
        // table is changed through this BriteDatabase. mapToList turns each emission's rows into a
        // list using the mapper.
        return mDatabaseHelper.createQuery("chat_msg", sql).mapToList(mChatMsgsMapperFunction);
    }

    /**
     * Synchronous counterpart of getChatMsgs, using the same filter. It returns null rather than
     * an empty list when no rows match, so callers must check for null.
     */
    public List<ChatMsgBean> getChatMsgData(SessionBean sessionBean) {
        List<ChatMsgBean> chatMsgBeanList = null;
        String columns = TextUtils.join(",", new String[]{
                "id", "chat_type", "from_user_id", "to_id",
                "content_type", "content", "stamp", "insertdbstamp",
                "voice_length", "url", "image_id", "small_url",
                "large_url", "origin_url", "width", "height",
                "size", "emojiid", "emojitag", "emojiurl",
                "video_id", "transformed_url", "preview_pic_url", "video_length",
                "origin_size", "transformed_size", "sendStatus", "isshowtime",
                "imageprogress", "voiceifreaded", "loginuserid", "username"
        });

        String sql = String.format("select %s from %s where (from_user_id = %s or to_id = %s) and chat_type = %s and loginuserid = %s order by insertdbstamp", columns,
                "chat_msg", sessionBean.chat_id, sessionBean.chat_id, sessionBean.chattype, LoginRepository.getInstance().getUserId());
        Cursor cursor = mDatabaseHelper.query(sql);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    chatMsgBeanList = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        // Rows are turned into beans by ChatMsgBean's cursor constructor here, not
                        // by mChatMsgsMapperFunction.
                        ChatMsgBean chatMsgBean = new ChatMsgBean(cursor);
                        chatMsgBeanList.add(chatMsgBean);
                    }
                }
            } finally {
                // The finally block closes the cursor even if building a bean throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return chatMsgBeanList;
    }

    /**
     * Writes every stored column of the message. With CONFLICT_REPLACE, a row that breaks a
     * uniqueness constraint is deleted and this one inserted, so saving an existing message
     * rewrites all its columns.
     */
    public void saveChatMsg(@NonNull ChatMsgBean chatMsgBean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", chatMsgBean.getId());
        contentValues.put("chat_type", chatMsgBean.getChat_type());
        contentValues.put("from_user_id", chatMsgBean.getFrom_user_id());
        contentValues.put("to_id", chatMsgBean.getTo_id());
        contentValues.put("content_type", chatMsgBean.getContent_type());
        contentValues.put("content", chatMsgBean.getContent());
        contentValues.put("stamp", chatMsgBean.getStamp());
        contentValues.put("insertdbstamp", chatMsgBean.getInsertDBStamp());
        contentValues.put("voice_length", chatMsgBean.getVoice_length());

        contentValues.put("url", chatMsgBean.getUrl());

        contentValues.put("image_id", chatMsgBean.getImage_id());
        contentValues.put("small_url", chatMsgBean.getSmall_url());
        contentValues.put("large_url", chatMsgBean.getLarge_url());
        contentValues.put("origin_url", chatMsgBean.getOrigin_url());

        contentValues.put("width", chatMsgBean.getWidth());
        contentValues.put("height", chatMsgBean.getHeight());
        // size is stored as a Long and video_length as a Double, while the mapper reads them back
        // as int and long.
        contentValues.put("size", Long.valueOf(chatMsgBean.getSize()));

        contentValues.put("emojiid", chatMsgBean.getEmojiId());
        contentValues.put("emojitag", chatMsgBean.getEmojiTag());
        contentValues.put("emojiurl", chatMsgBean.getEmojiUrl());

        contentValues.put("video_id", chatMsgBean.getVideo_id());
        contentValues.put("transformed_url", chatMsgBean.getTransformed_url());
        contentValues.put("preview_pic_url", chatMsgBean.getPreview_pic_url());
        contentValues.put("video_length", Double.valueOf(chatMsgBean.getVideo_length()));

        contentValues.put("origin_size", chatMsgBean.getOrigin_size());
        contentValues.put("transformed_size", chatMsgBean.getTransformed_size());

        contentValues.put("sendStatus", chatMsgBean.getSendStatus());
        contentValues.put("isshowtime", chatMsgBean.getIsShowTime());
        contentValues.put("imageprogress", chatMsgBean.getImageProgress());
        contentValues.put("voiceifreaded", chatMsgBean.isVoiceIfReaded());
        contentValues.put("loginuserid", chatMsgBean.getLoginUserId());
        contentValues.put("username", chatMsgBean.getUserName());

        LogUtils.d(TAG, "test chat insert  msg:" + contentValues.toString());
        // insert returns the new row id, or -1 on error, so only a positive result is logged as
        // success.
        long result = mDatabaseHelper.insert("chat_msg", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        if (result > 0) {
            LogUtils.e(TAG, "insert successful");
        } else {
            LogUtils.e(TAG, "insert failure");
        }
    }

    public void delAllChatMsgs() {
        // A null where clause deletes every row for every user. The count is the number of rows
        // removed, so clearing an already empty table is logged as failure.
        int result = mDatabaseHelper.delete("chat_msg",null);
        if (result > 0) {
            LogUtils.e(TAG, "test clearCache delete table successful");
        } else {
            LogUtils.e(TAG, "test clearCache delete table failure");
        }
    }

    /**
     * Updates only the image columns and send status of the row with this id. All other columns
     * keep their stored values, and no row changes if the id is not stored.
     */
    public void updateChatMsg(@NonNull ChatMsgBean chatMsgBean) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("image_id", chatMsgBean.getImage_id());
        contentValues.put("small_url", chatMsgBean.getSmall_url());
        contentValues.put("large_url", chatMsgBean.getLarge_url());
        contentValues.put("origin_url", chatMsgBean.getOrigin_url());
        contentValues.put("width", chatMsgBean.getWidth());
        contentValues.put("height", chatMsgBean.getHeight());
        contentValues.put("size", Long.valueOf(chatMsgBean.getSize()));
        contentValues.put("sendStatus", chatMsgBean.getSendStatus());

        String whereclause = "id=?";
        String[] whereargs = {chatMsgBean.getId()};
        mDatabaseHelper.update("chat_msg", contentValues, whereclause, whereargs);
    }

    /**
     * Same pattern as updateChatMsg, but for the video columns plus send status.
     */
    public void updateVideoChatMsg(@NonNull ChatMsgBean chatMsgBean) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("video_id", chatMsgBean.getVideo_id());
        contentValues.put("transformed_url", chatMsgBean.getTransformed_url());
        contentValues.put("preview_pic_url", chatMsgBean.getPreview_pic_url());
        contentValues.put("video_length", Double.valueOf(chatMsgBean.getVideo_length()));
        contentValues.put("origin_size", chatMsgBean.getOrigin_size());
        contentValues.put("transformed_size", chatMsgBean.getTransformed_size());
        contentValues.put("sendStatus", chatMsgBean.getSendStatus());

        String whereclause = "id=?";
        String[] whereargs = {chatMsgBean.getId()};
        mDatabaseHelper.update("chat_msg", contentValues, whereclause, whereargs);
    }

    /**
     * Reports whether a message with this id is already in the table.
     */
    public boolean chatMsgDataIfRepeat(@NonNull String id) {
        // One matching row is enough to report the id as already stored.
        String sql = "select * from chat_msg where id = ? limit 1";
        Cursor cursor = mDatabaseHelper.query(sql, id);
        boolean repeatData = false;
        if (cursor != null) {
            try {
                int size = cursor.getCount();
                if (size > 0) {
                    repeatData = true;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return repeatData;
    }
    /**
     * description:当收到确认报文，实时更新本地消息列表与数据库记录（主要是发送状态、与地址（发送图片）)
     * @param: chatId  当前确认的id
     * @param: url 若是语音，需要有链接
     * @param: sendStatus 当前的投递状态
     */
    public void updateChatMsgByAck(String chatId, String url, int sendStatus) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("sendStatus" , sendStatus);
        // The url is written only when it is non-empty, so an acknowledgement without a url keeps
        // any url already stored.
        if (!TextUtils.isEmpty(url)) {
            contentValues.put("url", url);
        }
        String whereclause = "id=?";
        String[] whereargs = {chatId};
        // update returns the number of rows changed, so 0 means no message with this id exists.
        int result = mDatabaseHelper.update("chat_msg", contentValues, whereclause, whereargs);
        if (result > 0) {
            LogUtils.e(TAG, "updateChatMsgByAck[] update ack successful ");
        } else {
            LogUtils.e(TAG, "updateChatMsgByAck[] update ack fail ");
        }

    }

    /**
     * description:外部调用更新声音，已读消息
     * @param: chatId  当前播放的id
     */
    public void updateChatVoiceReadStatus(String chatId, int readStatus) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("voiceifreaded", readStatus);
        String whereclause = "id=?";
        String[] whereargs = {chatId};
        int result = mDatabaseHelper.update("chat_msg", contentValues, whereclause, whereargs);
        if (result > 0) {
            LogUtils.e(TAG, "updateChatVoiceReadStatus[] update readstatus success");
        } else {
            LogUtils.e(TAG, "updateChatVoiceReadStatus[] update readstatus fail");
        }
    }

    /**
     * description：清除当前的聊天记录
     */
    public void clearChat(long loginUserId, String userId) {
        // Removes the logged-in user's messages exchanged with this peer in either direction.
        // Messages other users stored locally are kept.
        int result = mDatabaseHelper.delete("chat_msg", "loginuserid = ? and (from_user_id =? or to_id =?)", String.valueOf(loginUserId), userId, userId);
        if (result > 0) {
            LogUtils.e(TAG, "delete[] update readstatus success");
        } else {
            LogUtils.e(TAG, "updateChatVoiceReadStatus[] update readstatus fail");
        }
    }

    public void deleteChat(long loginUserId, String chatId) {
        // Deletes a single message only if it belongs to the logged-in user.
        int result = mDatabaseHelper.delete("chat_msg", "loginuserid = ? and id = ? ", String.valueOf(loginUserId), chatId);
        if (result > 0) {
            LogUtils.e(TAG, "delete chat msg  success");
        } else {
            LogUtils.e(TAG, "delete chat msg  success fail");
        }
    }
}
