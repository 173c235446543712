/*
 * Holds the table and column names for the chat session, chat message and assistant feedback
 * tables, plus one process-wide multi-select flag. DBHelper builds its CREATE and ALTER statements
 * from these strings. Renaming a constant therefore changes the schema only for tables created
 * afterwards, while tables already on disk keep their old column names. Several nested classes
 * reuse the same column names (chat_type, content, stamp) for different tables, so the class
 * qualifier is what picks the table.
 */
package com.evrovan.teemo.r1.datasource.source.local.database;

import android.provider.BaseColumns;

public final class ChatConstant {
    /**
     * The constructor sets nothing, since every member of the class is static.
     */
    public ChatConstant() {
    }

    //多选操作
    public static boolean isMutiSelectMode = false;

    /**
     * Names for the session table: SESSION_TABLE is the table name and the rest are its columns.
     * DBHelper's CREATE_SESSION uses every column here except CHAT_SEND_STAMP.
     */
    public static class SessionEntry {
        public static final String CHAT_ID = "chat_id";
        public static final String NAME = "name";
        public static final String PHOTO = "photo";
        public static final String CHAT_TYPE = "chat_type";
        public static final String MEMBER = "member";
        public static final String AUTHORIZED = "authorized";
        public static final String USER_AUTH = "user_auth";
        public static final String STAMP = "stamp";
        public static final String USER_ID = "user_id";
        public static final String FROM_USER_ID = "from_user_id";
        /**
         * The column is spelled unreadnum with no underscore, so queries must use this constant
         * rather than a typed-out name.
         */
        public static final String UNREAD_NUM = "unreadnum";
        public static final String CONTENT = "content";
        /**
         * The constant's name differs from its column, chat_data_sendState; SQLite matches column
         * names without regard to case.
         */
        public static final String SEND_STATE = "chat_data_sendState";
        public static final String CHAT_DATA_ID = "chat_data_id";
        public static final String CHAT_DATA_TYPE = "chat_data_type";
        public static final String CHAT_LOCAL_STAMP = "chat_local_stamp";
        public static final String CHAT_SERVER_STAMP = "chat_server_stamp";
        /**
         * This column is not in the session CREATE statement. DBHelper adds it as an integer
         * column in its version 2 step, which also runs on fresh installs.
         */
        public static final String CHAT_SEND_STAMP = "chat_send_stamp";
        public static final String SESSION_TABLE = "session";
        public static final String SESSION_ACTIVE = "session_active";
    }

    //私信 ，群聊
    public static abstract class ChatEntry implements BaseColumns {
        /**
         * One row per message, keyed by the text column ID. The _ID name inherited from
         * BaseColumns is not a column of the chat_msg table that DBHelper creates.
         */
        public static final String TABLE_NAME = "chat_msg";
        public static final String ID = "id";
        public static final String STAMP = "stamp";
        /**
         * This column is absent from SQL_CREATE_CHAT; it exists only after DBHelper's version 2
         * ALTER.
         */
        public static final String SEND_STAMP = "sendstamp";

        public static final String CHAT_TYPE = "chat_type";
        public static final String FROM_USER_ID = "from_user_id";
        public static final String TO_ID = "to_id";
        public static final String USERNAME = "username";
        /**
         * The DDL declares this column LONG, so the login user id is stored as a number.
         */
        public static final String LOGINUSERID = "loginuserid";
        public static final String CONTENT = "content";
        public static final String CONTENT_TYPE = "content_type";

        public static final String VOICE_LENGTH = "voice_length";
        public static final String URL = "url";

        public static final String IMAGE_ID = "image_id";
        public static final String SMALL_URL = "small_url";
        public static final String LARGE_URL = "large_url";
        public static final String ORIGIN_URL = "origin_url";
        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";
        public static final String SIZE = "size";

        public static final String EMOJIID = "emojiid";
        public static final String EMOJITAG = "emojitag";
        public static final String EMOJIURL = "emojiurl";

        public static final String VIDEO_ID = "video_id";
        public static final String TRANSFORMED_URL = "transformed_url";
        public static final String PREVIEW_PIC_URL = "preview_pic_url";
        public static final String VIDEO_LENGTH = "video_length";
        public static final String ORIGIN_SIZE = "origin_size";
        public static final String TRANSFORMED_SIZE = "transformed_size";

        public static final String SENDSTATUS = "sendStatus";
        public static final String ISSHOWTIME = "isshowtime";
        public static final String IMAGEPROGRESS = "imageprogress";
        public static final String INSERTDBSTAMP = "insertdbstamp";
        public static final String VOICEIFREADED = "voiceifreaded";

    }


    /**
     * Columns of the feedback_info table built by SQL_CREATE_TEEMO_ASSISTANT. ID is its non-null
     * varchar primary key, and every other column may be null.
     */
    public static class TeemoAssistantEntry {
        public static final String ASSISTANT_TABLE = "feedback_info";
        public static final String ID = "id";
        public static final String FROM_USERID = "from_userid";
        public static final String SEND_TO_USERID = "send_to_userid";

        public static final String INSERTSTAMP = "insertstamp";
        public static final String SERVICESTAMP = "servicestamp";

        public static final String CHAT_TYPE = "chat_type";
        public static final String CONTENT_TYPE = "content_type";
        public static final String CONTENT = "content";

        public static final String LARGE_URL = "large_url";
        public static final String SMALL_URL = "small_url";

        public static final String SENDSTATUS = "sendstatus";
        public static final String READSTATUS = "readstatus";
        public static final String TUWEN_TITLE = "tuwen_title";
        public static final String TUWEN_TIME = "tuwen_time";
        public static final String LINK_URL = "link_url";
    }
}
