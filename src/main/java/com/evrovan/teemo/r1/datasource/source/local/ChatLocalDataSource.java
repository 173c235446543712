/*
 * Stores chat messages in the "chat_msg" SQLite table, reached through a SqlBrite BriteDatabase
 * that wraps DBHelper. Messages are read in two ways. getChatMsgs returns a live Observable that
 * maps rows with the shared cursor mapper. getChatMsgData returns a one-off List built by a
 * ChatMsgBean constructor. Writes go through insert, update and delete on the same BriteDatabase,
 * so SqlBrite re-runs any live query on chat_msg after each change. Reads and clears are scoped to
 * the current login user id. Updates and the duplicate check match only on the message id.
 */
package com.evrovan.teemo.r1.datasource.source.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.bean.datasource.ChatMsgBean;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.source.local.database.DBHelper;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@NBSInstrumented
public class ChatLocalDataSource {

    private static final String TAG = "ChatLocalDataSource";
    private static ChatLocalDataSource INSTANCE;
    /**
     * All reads and writes share this one wrapper. Its query Observables run on Schedulers.io(),
     * and writes made through it are what trigger re-emission of those queries.
     */
    private final BriteDatabase mDatabaseHelper;

    /**
     * Turns one cursor row into a ChatMsgBean. It is used only by getChatMsgs, whose projection
     * must name every column read here.
     */
    private Func1<Cursor, ChatMsgBean> mChatMsgsMapperFunction;

    Map<String,ChatMsgBean> mCachedChatMsgs;

    public ChatLocalDataSource(@NonNull Context context) {
        DBHelper dbHelper = new DBHelper(context);

        SqlBrite sqlBrite = new SqlBrite.Builder().build();
        mDatabaseHelper = sqlBrite.wrapDatabaseHelper(dbHelper, Schedulers.io());

        // Each column is found by name with getColumnIndexOrThrow. If a column is dropped from the
        // projection or renamed in the schema, this throws IllegalArgumentException while mapping,
        // rather than giving a default value.
        mChatMsgsMapperFunction = new Func1<Cursor, ChatMsgBean>() {
            @Override
            public ChatMsgBean call(Cursor c) {
                ChatMsgBean chatMsgBean = new ChatMsgBean();
                chatMsgBean.setId(c.getString(
                        c.getColumnIndexOrThrow("id")));
                chatMsgBean.setChat_type(c.getInt(
                        c.getColumnIndexOrThrow("chat_type")));
                chatMsgBean.setFrom_user_id(c.getLong(
                        c.getColumnIndexOrThrow("from_user_id")));
                chatMsgBean.setTo_id(c.getLong(
                        c.getColumnIndexOrThrow("to_id")));
                chatMsgBean.setContent_type(c.getInt(
                        c.getColumnIndexOrThrow("content_type")));
                chatMsgBean.setContent(c.getString(
                        c.getColumnIndexOrThrow("content")));
                chatMsgBean.setStamp(c.getLong(
                        c.getColumnIndexOrThrow("stamp")));
                chatMsgBean.setInsertDBStamp(c.getLong(
                        c.getColumnIndexOrThrow("insertdbstamp")));
                chatMsgBean.setSendStamp(c.getLong(
                        c.getColumnIndexOrThrow("sendstamp")));
                chatMsgBean.setVoice_length(c.getInt(
                        c.getColumnIndexOrThrow("voice_length")));
                chatMsgBean.setUrl(c.getString(
                        c.getColumnIndexOrThrow("url")));
                chatMsgBean.setImage_id(c.getString(
                        c.getColumnIndexOrThrow("image_id")));
                chatMsgBean.setSmall_url(c.getString(
                        c.getColumnIndexOrThrow("small_url")));
                chatMsgBean.setLarge_url(c.getString(
                        c.getColumnIndexOrThrow("large_url")));
                chatMsgBean.setOrigin_url(c.getString(
                        c.getColumnIndexOrThrow("origin_url")));
                chatMsgBean.setWidth(c.getInt(
                        c.getColumnIndexOrThrow("width")));
                chatMsgBean.setHeight(c.getInt(
                        c.getColumnIndexOrThrow("height")));
                chatMsgBean.setSize(c.getInt(
                        c.getColumnIndexOrThrow("size")));
                chatMsgBean.setEmojiId(c.getString(
                        c.getColumnIndexOrThrow("emojiid")));
                chatMsgBean.setEmojiTag(c.getString(
                        c.getColumnIndexOrThrow("emojitag")));
                chatMsgBean.setEmojiUrl(c.getString(
                        c.getColumnIndexOrThrow("emojiurl")));
                chatMsgBean.setVideo_id(c.getString(
                        c.getColumnIndexOrThrow("video_id")));
                chatMsgBean.setTransformed_url(c.getString(
                        c.getColumnIndexOrThrow("transformed_url")));
                chatMsgBean.setPreview_pic_url(c.getString(
                        c.getColumnIndexOrThrow("preview_pic_url")));
                chatMsgBean.setVideo_length(c.getLong(
                        c.getColumnIndexOrThrow("video_length")));
                chatMsgBean.setOrigin_size(c.getLong(
                        c.getColumnIndexOrThrow("origin_size")));
                chatMsgBean.setTransformed_size(c.getLong(
                        c.getColumnIndexOrThrow("transformed_size")));
                chatMsgBean.setSendStatus(c.getInt(
                        c.getColumnIndexOrThrow("sendStatus")));
                chatMsgBean.setIsShowTime(c.getInt(
                        c.getColumnIndexOrThrow("isshowtime")));
                chatMsgBean.setImageProgress(c.getString(
                        c.getColumnIndexOrThrow("imageprogress")));
                chatMsgBean.setVoiceIfReaded(c.getInt(
                        c.getColumnIndexOrThrow("voiceifreaded")));
                chatMsgBean.setLoginUserId(c.getLong(
                        c.getColumnIndexOrThrow("loginuserid")));
                chatMsgBean.setUserName(c.getString(
                        c.getColumnIndexOrThrow("username")));
                return chatMsgBean;
            }
        };
    }

    /**
     * Returns a live list of one conversation's messages. The list emits again after every change
     * this wrapper makes to chat_msg, so a new message saved with saveChatMsg shows up without a
     * new query.
     */
    public Observable<List<ChatMsgBean>> getChatMsgs(SessionBean instantSessionBean) {
        String[] projection = {
                "id",
                "chat_type",
                "from_user_id",
                "to_id",
                "content_type",
                "content",
                "stamp",
                "insertdbstamp",
                "sendstamp",
                "voice_length",
                "url",
                "image_id",
                "small_url",
                "large_url",
                "origin_url",
                "width",
                "height",
                "size",
                "emojiid",
                "emojitag",
                "emojiurl",
                "video_id",
                "transformed_url",
                "preview_pic_url",
                "video_length",
                "origin_size",
                "transformed_size",
                "sendStatus",
                "isshowtime",
                "imageprogress",
                "voiceifreaded",
                "loginuserid",
                "username",
        };

        // chattype and the login user id are formatted straight into the SQL text. Only the chat
        // id goes in through the two ? placeholders, so it matches rows where the peer is either
        // the sender or the target.
        String sql = String.format("select %s from %s where (from_user_id = ? or to_id = ?) and chat_type = %s and loginuserid = %s order by insertdbstamp, insertdbstamp",
                TextUtils.join(",", projection),
                "chat_msg",
                instantSessionBean.chattype,
                LoginRepository.getInstance().getUserId());
        // The same string is bound to both placeholders. For chat_id 1001, rows with from_user_id
        // = 1001 or to_id = 1001 match.
        String chatId = String.valueOf(instantSessionBean.chat_id);
        LogUtils.d("ChatLocalDataSource","test chat query:"+sql);
        // Naming "chat_msg" as the trigger table is what makes later insert, update and delete
        // calls re-run this query.
        return mDatabaseHelper.createQuery("chat_msg", sql, chatId, chatId)
                .mapToList(mChatMsgsMapperFunction);
    }

    /**
     * Synchronous form of getChatMsgs, with the same filter and ascending insertdbstamp order. It
     * returns null, not an empty list, when no rows match, so callers must check for null.
     */
    public List<ChatMsgBean> getChatMsgData(SessionBean instantSessionBean) {
        List<ChatMsgBean> chatMsgBeanList = null;
        String[] projection = {
                "id",
                "chat_type",
                "from_user_id",
                "to_id",
                "content_type",
                "content",
                "stamp",
                "insertdbstamp",
                "sendstamp",
                "voice_length",
                "url",
                "image_id",
                "small_url",
                "large_url",
                "origin_url",
                "width",
                "height",
                "size",
                "emojiid",
                "emojitag",
                "emojiurl",
                "video_id",
                "transformed_url",
                "preview_pic_url",
                "video_length",
                "origin_size",
                "transformed_size",
                "sendStatus",
                "isshowtime",
                "imageprogress",
                "voiceifreaded",
                "loginuserid",
                "username",
        };
        String sql = String.format("select %s from %s where (from_user_id = ? or to_id = ?) and chat_type = %s and loginuserid = %s order by insertdbstamp",
                TextUtils.join(",", projection),
                "chat_msg",
                instantSessionBean.chattype,
                LoginRepository.getInstance().getUserId());
        String chatId = String.valueOf(instantSessionBean.chat_id);
        // This query runs at once on the calling thread, not on the io scheduler. The cursor is
        // closed in finally even if building a bean throws.
        Cursor cursor = mDatabaseHelper.query(sql, chatId, chatId);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                chatMsgBeanList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // Rows are built by the ChatMsgBean cursor constructor here, not by
                    // mChatMsgsMapperFunction. Changes to the column mapping must therefore be
                    // kept in step in both places.
                    ChatMsgBean chatMsgBean = new ChatMsgBean(cursor);
                    chatMsgBeanList.add(chatMsgBean);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return chatMsgBeanList;
    }

    /**
     * Writes every column of the message. With CONFLICT_REPLACE, a row that clashes on a unique
     * constraint from DBHelper is removed and replaced by this one, so saving a message again
     * overwrites it instead of failing.
     */
    public void saveChatMsg(@NonNull ChatMsgBean msgBean) {
        ContentValues values = new ContentValues();
        values.put("id", msgBean.getId());
        values.put("chat_type", msgBean.getChat_type());
        values.put("from_user_id", msgBean.getFrom_user_id());
        values.put("to_id", msgBean.getTo_id());
        values.put("content_type", msgBean.getContent_type());
        values.put("content", msgBean.getContent());
        values.put("stamp", msgBean.getStamp());
        values.put("insertdbstamp", msgBean.getInsertDBStamp());
        values.put("sendstamp", msgBean.getSendStamp());
        values.put("voice_length", msgBean.getVoice_length());
        values.put("url", msgBean.getUrl());
        values.put("image_id", msgBean.getImage_id());
        values.put("small_url", msgBean.getSmall_url());
        values.put("large_url", msgBean.getLarge_url());
        values.put("origin_url", msgBean.getOrigin_url());
        values.put("width", msgBean.getWidth());
        values.put("height", msgBean.getHeight());
        values.put("size", msgBean.getSize());
        values.put("emojiid", msgBean.getEmojiId());
        values.put("emojitag", msgBean.getEmojiTag());
        values.put("emojiurl", msgBean.getEmojiUrl());
        values.put("video_id", msgBean.getVideo_id());
        values.put("transformed_url", msgBean.getTransformed_url());
        values.put("preview_pic_url", msgBean.getPreview_pic_url());
        values.put("video_length", msgBean.getVideo_length());
        values.put("origin_size", msgBean.getOrigin_size());
        values.put("transformed_size", msgBean.getTransformed_size());
        values.put("sendStatus", msgBean.getSendStatus());
        values.put("isshowtime", msgBean.getIsShowTime());
        values.put("imageprogress", msgBean.getImageProgress());
        values.put("voiceifreaded", msgBean.isVoiceIfReaded());
        values.put("loginuserid", msgBean.getLoginUserId());
        values.put("username", msgBean.getUserName());
        LogUtils.d(TAG,"test chat insert  msg:"+values.toString());

        // insert returns the new row id, or -1 on error. The result is only logged, so callers are
        // never told that an insert failed.
        long newChatId =
                mDatabaseHelper.insert("chat_msg", values, SQLiteDatabase.CONFLICT_REPLACE);
        if (newChatId > 0) {
            LogUtils.e(TAG, "insert successful");
        } else {
            LogUtils.e(TAG, "insert failure");
        }
    }

    /**
     * A null where-clause deletes every row for every login user. The count is the number of rows
     * removed, so clearing an empty table logs "failure" even though nothing went wrong.
     */
    public void delAllChatMsgs() {
        int count = mDatabaseHelper.delete("chat_msg",
                null, new String[]{});
        if (count > 0) {
            LogUtils.e(TAG, "test clearCache delete table successful");
        } else {
            LogUtils.e(TAG, "test clearCache delete table failure");
        }
    }

    /**
     * Updates only the image fields, send status and send stamp of the row with this message id.
     * Other columns stay as stored. If no row has this id, nothing changes and no error is raised.
     */
    public void updateChatMsg(@NonNull ChatMsgBean chatMsgBean) {
        ContentValues values = new ContentValues();
        values.put("image_id", chatMsgBean.getImage_id());
        values.put("small_url", chatMsgBean.getSmall_url());
        values.put("large_url", chatMsgBean.getLarge_url());
        values.put("origin_url", chatMsgBean.getOrigin_url());
        values.put("width", chatMsgBean.getWidth());
        values.put("height", chatMsgBean.getHeight());
        values.put("size", chatMsgBean.getSize());
        values.put("sendStatus", chatMsgBean.getSendStatus());
        values.put("sendstamp", chatMsgBean.getSendStamp());

        String itemId = chatMsgBean.getId();

        mDatabaseHelper.update(
                "chat_msg", values, "id=?", new String[]{itemId});
    }

    /**
     * The video counterpart of updateChatMsg. It writes only the video fields, send status and
     * send stamp, matched on message id.
     */
    public void updateVideoChatMsg(@NonNull ChatMsgBean chatMsgBean) {
        ContentValues values = new ContentValues();
        values.put("video_id", chatMsgBean.getVideo_id());
        values.put("transformed_url", chatMsgBean.getTransformed_url());
        values.put("preview_pic_url", chatMsgBean.getPreview_pic_url());
        values.put("video_length", chatMsgBean.getVideo_length());
        values.put("origin_size", chatMsgBean.getOrigin_size());
        values.put("transformed_size", chatMsgBean.getTransformed_size());
        values.put("sendStatus", chatMsgBean.getSendStatus());
        values.put("sendstamp", chatMsgBean.getSendStamp());

        String itemId = chatMsgBean.getId();

        mDatabaseHelper.update(
                "chat_msg", values, "id=?", new String[]{itemId});
    }

    /**
     * Returns true if any row has this message id, whatever login user owns it. The cursor is
     * closed in finally.
     */
    public boolean chatMsgDataIfRepeat(@NonNull String chatMsgId) {
        boolean repeatResult = false;
        Cursor cursor = mDatabaseHelper.query("select * from chat_msg where id = ?",
                new String[]{chatMsgId});
        try {
            if (cursor != null && cursor.getCount() > 0) {
                repeatResult = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return repeatResult;
    }

    /**
     * Applies a send acknowledgement: it always sets sendStatus and, when present, the server url.
     * rowsAffected is 0 when no stored message has msgId, and that case is only logged.
     */
    public void updateChatMsgByAck(String msgId, String resultUrl, int status) {
        int rowsAffected=0;
        ContentValues values = new ContentValues();
        values.put("sendStatus", status);
        // A null or empty resultUrl leaves the stored url as it was, instead of clearing it.
        if(!TextUtils.isEmpty(resultUrl)){
            values.put("url",resultUrl);
        }
        rowsAffected = mDatabaseHelper.update(
                "chat_msg", values, "id=?", new String[]{msgId});
        if(rowsAffected > 0) {
            LogUtils.e(TAG,"updateChatMsgByAck[] update ack successful ");
        } else{
            LogUtils.e(TAG,"updateChatMsgByAck[] update ack fail ");
        }
    }

    /**
     * Changes only the send stamp. A missing msgId affects 0 rows and is only logged.
     */
    public void updateChatMsgSendStamp(String msgId, long sendStamp) {
        ContentValues values = new ContentValues();
        values.put("sendstamp", sendStamp);

        int rowsAffected = mDatabaseHelper.update(
                "chat_msg", values, "id=?", new String[]{msgId});
        if(rowsAffected > 0) {
            LogUtils.e(TAG,"updateChatMsgSendStamp[] update ack successful ");
        } else{
            LogUtils.e(TAG,"updateChatMsgSendStamp[] update ack fail ");
        }
    }

    /**
     * Sets the voice read flag for one message id. A missing id affects 0 rows and is only logged.
     */
    public void updateChatVoiceReadStatus(String msgId, int status) {
        ContentValues values = new ContentValues();
        values.put("voiceifreaded", status);

        int rowsAffected = mDatabaseHelper.update(
                "chat_msg", values, "id=?", new String[]{msgId});
        if(rowsAffected > 0) {
            LogUtils.e(TAG,"updateChatVoiceReadStatus[] update readstatus success");
        } else{
            LogUtils.e(TAG,"updateChatVoiceReadStatus[] update readstatus fail");
        }
    }

    /**
     * Removes the login user's whole conversation with chatId, in either direction and for every
     * chat type. Unlike the queries, it has no chat_type filter.
     */
    public void clearChat(long userId, String chatId) {
        int rowsAffected = mDatabaseHelper.delete(
                "chat_msg", "loginuserid = ? and (from_user_id =? or to_id =?)"
                        ,new String[]{String.valueOf(userId),chatId, chatId});
        if(rowsAffected > 0) {
            LogUtils.e(TAG,"delete[] update readstatus success");
        } else{
            LogUtils.e(TAG,"updateChatVoiceReadStatus[] update readstatus fail");
        }
    }

    /**
     * Deletes one message. It matches only when the id belongs to the given login user, so the
     * same id under another user is kept.
     */
    public void deleteChat(long userId, String msgId){
        int rowsAffected = mDatabaseHelper.delete(
                "chat_msg", "loginuserid = ? and id = ? " ,
                new String[]{String.valueOf(userId),msgId});
        if(rowsAffected > 0) {
            LogUtils.e(TAG,"delete chat msg  success");
        } else{
            LogUtils.e(TAG,"delete chat msg  success fail");
        }
    }
}
