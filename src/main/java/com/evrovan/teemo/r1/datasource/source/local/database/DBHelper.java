/*
 * Creates and migrates the app's local SQLite database through numbered schema steps.
 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is below
 * DB_VERSION; both enter the same loop, which calls upgradeTo once per version number in ascending
 * order. Step 1 creates the base tables (session, chat messages, timeline, apply, emoji and
 * assistant), step 2 adds send-stamp columns to the chat and session tables, and step 3 adds two
 * time columns to timeline_feed. Table and column names come from ChatConstant,
 * EmojiPersistenceContract and inline strings.
 */
package com.evrovan.teemo.r1.datasource.source.local.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.evrovan.teemo.r1.utils.LogUtils;

/**
 * Each DBHelper instance wraps the single database file named in DBConfig. The schema it builds
 * depends only on the version numbers passed to onUpgrade, not on any instance state.
 */
@NBSInstrumented
public class DBHelper extends SQLiteOpenHelper {

    /**
     * The type strings below begin with a space, so name plus type concatenates to, for example,
     * "chat_id TEXT".
     */
    private static final String COMMA_SEP = ",";
    private static final String LONG_TYPE = " LONG";
    private static final String TEXT_TYPE = " TEXT";
    /**
     * This expands to INTEGER and is used for every numeric session column, including stamps,
     * unread counts and from_user_id, not only true/false flags.
     */
    private static final String BOOLEAN_TYPE = " INTEGER";

    /**
     * Session table DDL: eighteen columns, then a composite primary key on (chat_id, chat_type,
     * user_id). The same chat id may therefore appear once per chat type and user. For example,
     * rows (c1, 1, u1) and (c1, 2, u1) coexist, but a second (c1, 1, u1) collides with the key. It
     * has no IF NOT EXISTS, so running it against an existing session table throws.
     */
    private static final String CREATE_SESSION =
            "CREATE TABLE " + ChatConstant.SessionEntry.SESSION_TABLE + "(" +
                    ChatConstant.SessionEntry.CHAT_ID + TEXT_TYPE + COMMA_SEP +
                    ChatConstant.SessionEntry.NAME + TEXT_TYPE + COMMA_SEP +
                    ChatConstant.SessionEntry.PHOTO + TEXT_TYPE + COMMA_SEP +
                    ChatConstant.SessionEntry.CHAT_TYPE + TEXT_TYPE + COMMA_SEP +
                    ChatConstant.SessionEntry.MEMBER + TEXT_TYPE + COMMA_SEP +
                    ChatConstant.SessionEntry.AUTHORIZED + BOOLEAN_TYPE + COMMA_SEP +
                    ChatConstant.SessionEntry.USER_AUTH + BOOLEAN_TYPE + COMMA_SEP +
                    ChatConstant.SessionEntry.STAMP + BOOLEAN_TYPE + COMMA_SEP +
                    ChatConstant.SessionEntry.USER_ID + TEXT_TYPE + COMMA_SEP +
                    ChatConstant.SessionEntry.FROM_USER_ID + BOOLEAN_TYPE + COMMA_SEP +
                    ChatConstant.SessionEntry.UNREAD_NUM + BOOLEAN_TYPE + COMMA_SEP +
                    ChatConstant.SessionEntry.CONTENT + TEXT_TYPE + COMMA_SEP +
                    ChatConstant.SessionEntry.SEND_STATE + BOOLEAN_TYPE + COMMA_SEP +
                    ChatConstant.SessionEntry.CHAT_DATA_ID + TEXT_TYPE + COMMA_SEP +
                    ChatConstant.SessionEntry.CHAT_DATA_TYPE + BOOLEAN_TYPE + COMMA_SEP +
                    ChatConstant.SessionEntry.CHAT_LOCAL_STAMP + BOOLEAN_TYPE + COMMA_SEP +
                    ChatConstant.SessionEntry.CHAT_SERVER_STAMP + BOOLEAN_TYPE + COMMA_SEP +
                    ChatConstant.SessionEntry.SESSION_ACTIVE + BOOLEAN_TYPE + COMMA_SEP +
                    "primary key" + "(" +
                    ChatConstant.SessionEntry.CHAT_ID + COMMA_SEP +
                    ChatConstant.SessionEntry.CHAT_TYPE + COMMA_SEP +
                    ChatConstant.SessionEntry.USER_ID +
                    ")" +
                    ");";

    /**
     * Step 2 adds sendstamp as an integer column to chat_msg. SQLite's ALTER TABLE ADD fails if
     * the column already exists, so this must run once per database; the version loop runs step 2
     * only when moving from below 2.
     */
    private static final String SQL_ALERT_CHAT_ADD_SENDSTAMP="alter table "+ ChatConstant.ChatEntry.TABLE_NAME+ " ADD "+ ChatConstant.ChatEntry.SEND_STAMP+" integer";
    /**
     * Step 2 also adds chat_send_stamp to the session table. CREATE_SESSION leaves this column
     * out, so new installs get it only through this ALTER.
     */
    private static final String SQL_ALERT_CHATSESSION_ADD_SENDSTAMP="alter table "+ ChatConstant.SessionEntry.SESSION_TABLE+ " ADD "+ ChatConstant.SessionEntry.CHAT_SEND_STAMP+" integer";
    /**
     * Message table DDL keyed by the text id. In SQLite, columns declared LONG get NUMERIC
     * affinity and INTEGER columns get INTEGER affinity; both store whole numbers as integers.
     * There is no IF NOT EXISTS, so it throws if chat_msg is already present.
     */
    private static final String SQL_CREATE_CHAT = "CREATE TABLE " + ChatConstant.ChatEntry.TABLE_NAME + " (" +
            ChatConstant.ChatEntry.ID + " TEXT PRIMARY KEY," +
            ChatConstant.ChatEntry.CHAT_TYPE + " INTEGER," + //单聊还是群聊
            ChatConstant.ChatEntry.FROM_USER_ID + " TEXT," +
            ChatConstant.ChatEntry.TO_ID + " TEXT," + //对方id（userid or teamid）
            ChatConstant.ChatEntry.CONTENT_TYPE + " INTEGER," + //文字，视频，图片
            ChatConstant.ChatEntry.CONTENT + " TEXT," +
            ChatConstant.ChatEntry.STAMP + " LONG," +
            ChatConstant.ChatEntry.INSERTDBSTAMP + " LONG," +
            ChatConstant.ChatEntry.VOICE_LENGTH + " INTEGER," +



            ChatConstant.ChatEntry.URL + " TEXT," +

            ChatConstant.ChatEntry.IMAGE_ID + " TEXT," +
            ChatConstant.ChatEntry.SMALL_URL + " TEXT," +
            ChatConstant.ChatEntry.LARGE_URL + " TEXT," +
            ChatConstant.ChatEntry.ORIGIN_URL + " TEXT," +
            ChatConstant.ChatEntry.WIDTH + " INTEGER," +
            ChatConstant.ChatEntry.HEIGHT + " INTEGER," +
            ChatConstant.ChatEntry.SIZE + " INTEGER," +
            //表情
            ChatConstant.ChatEntry.EMOJIID + " TEXT," +
            ChatConstant.ChatEntry.EMOJITAG + " TEXT," +
            ChatConstant.ChatEntry.EMOJIURL + " TEXT," +
            //视频

            ChatConstant.ChatEntry.VIDEO_ID + " TEXT," +
            ChatConstant.ChatEntry.TRANSFORMED_URL + " TEXT," +
            ChatConstant.ChatEntry.VIDEO_LENGTH + " LONG," +
            ChatConstant.ChatEntry.PREVIEW_PIC_URL + " TEXT," +
            ChatConstant.ChatEntry.ORIGIN_SIZE + " LONG," +
            ChatConstant.ChatEntry.TRANSFORMED_SIZE + " LONG," +
            ChatConstant.ChatEntry.SENDSTATUS + " INTEGER," +
            ChatConstant.ChatEntry.ISSHOWTIME + " INTEGER," +
            ChatConstant.ChatEntry.IMAGEPROGRESS + " TEXT," +
            ChatConstant.ChatEntry.VOICEIFREADED + " INTEGER," +
            ChatConstant.ChatEntry.LOGINUSERID + " LONG," +
            ChatConstant.ChatEntry.USERNAME + " TEXT" + " )" ;

    /**
     * The emoji table is keyed by id_index rather than id, so one emoji id may appear in several
     * rows. The column behind the INDEX constant is named orders.
     */
    private static final String SQL_CREATE_EMOJI_INFO = "create table if not exists "+ EmojiPersistenceContract.EmojiInfoEntry.TABLE_NAME + " (" +
            EmojiPersistenceContract.EmojiInfoEntry.ID_INDEX + " TEXT PRIMARY KEY," +
            EmojiPersistenceContract.EmojiInfoEntry.ID + " TEXT," +
            EmojiPersistenceContract.EmojiInfoEntry.PACKAGE_ID + " INTEGER," +
            EmojiPersistenceContract.EmojiInfoEntry.URL + " TEXT," +
            EmojiPersistenceContract.EmojiInfoEntry.TYPE + " INTEGER," +
            EmojiPersistenceContract.EmojiInfoEntry.TAG + " TEXT," +
            EmojiPersistenceContract.EmojiInfoEntry.INDEX + " INTEGER," +
            EmojiPersistenceContract.EmojiInfoEntry.STATIC_URL + " TEXT" + " )";

    /**
     * One row per emoji package, keyed by the integer package_id. In SQLite an INTEGER PRIMARY KEY
     * column is an alias of the rowid.
     */
    private static final String SQL_CREATE_EMOJI_PACKAGE = "create table if not exists "+ EmojiPersistenceContract.EmojiPackageEntry.TABLE_NAME + " (" +
            EmojiPersistenceContract.EmojiPackageEntry.PACKAGE_ID + " INTEGER PRIMARY KEY," +
            EmojiPersistenceContract.EmojiPackageEntry.NAME + " TEXT," +
            EmojiPersistenceContract.EmojiPackageEntry.VERSION + " INTEGER" + " )";

    /**
     * Assistant feedback table. SQLite does not enforce varchar lengths, so values longer than 20
     * or 300 characters are stored unchanged. Only id is declared not null.
     */
    private static final String SQL_CREATE_TEEMO_ASSISTANT = "create table if not exists "+ChatConstant.TeemoAssistantEntry.ASSISTANT_TABLE+" ("
            + ChatConstant.TeemoAssistantEntry.ID +" varchar(200) primary key not null,"
            + ChatConstant.TeemoAssistantEntry.FROM_USERID +" varchar(20) ,"
            + ChatConstant.TeemoAssistantEntry.INSERTSTAMP+ " long,"
            + ChatConstant.TeemoAssistantEntry.SERVICESTAMP+ " long,"
            + ChatConstant.TeemoAssistantEntry.CHAT_TYPE+ " varchar(50),"
            + ChatConstant.TeemoAssistantEntry.CONTENT_TYPE+" varchar(10),"
            + ChatConstant.TeemoAssistantEntry.CONTENT +" varchar(300), "
            + ChatConstant.TeemoAssistantEntry.SEND_TO_USERID+" varchar(20),"
            + ChatConstant.TeemoAssistantEntry.LARGE_URL+" varchar(20),"
            + ChatConstant.TeemoAssistantEntry.SMALL_URL+" varchar(20),"
            + ChatConstant.TeemoAssistantEntry.SENDSTATUS+" integer,"
            + ChatConstant.TeemoAssistantEntry.READSTATUS+" integer,"
            + ChatConstant.TeemoAssistantEntry.TUWEN_TITLE+" text,"
            + ChatConstant.TeemoAssistantEntry.TUWEN_TIME+" long,"
            + ChatConstant.TeemoAssistantEntry.LINK_URL+" text"
            + " );";

    /**
     * SQLiteOpenHelper opens the file lazily. On the first getReadableDatabase or
     * getWritableDatabase call, it compares DB_VERSION with the version stored in the file and
     * then calls onCreate or onUpgrade.
     */
    public DBHelper(Context context) {
        super(context, DBConfig.DB_NAME, null, DBConfig.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new file is treated as an upgrade from version 0, so it runs steps 1, 2 and 3 in
        // order. It ends with the same schema as an old install that migrated step by step; for
        // example, the session table gets chat_send_stamp from step 2, not from CREATE_SESSION.
        onUpgrade(db, 0, DBConfig.DB_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs each step above oldVersion up to newVersion: going from 1 to 3 calls upgradeTo(db,
        // 2), then upgradeTo(db, 3). SQLiteOpenHelper runs this inside a transaction and records
        // newVersion only on success, so a throwing step rolls back all the steps and the stored
        // version stays old.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            upgradeTo(db, i);
        }
    }

    /**
     * Log tag used by steps 2 and 3.
     */
    public static final String TAG = DBHelper.class.getSimpleName();
    /**
     * Applies the schema change for one version number. Each case assumes every lower case has
     * already run; for example, case 3 alters timeline_feed, which only case 1 creates. A number
     * with no case does nothing, so raising DB_VERSION without adding a case leaves the schema
     * unchanged.
     */
    private void upgradeTo(SQLiteDatabase db, int version) {
        // Logs the full session DDL under tag "1111" on every step, whatever the version.
        LogUtils.d("1111", "CREATE_SESSION:" + CREATE_SESSION);
        switch (version) {
            // Step 1 creates all the base tables; later steps only alter tables made here.
            case 1:
                // db is declared SQLiteDatabase, so for any non-null db this test is false and the
                // statement goes through NBSSQLiteInstrumentation.execSQL. The same two-branch
                // form repeats for every statement below.
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(CREATE_SESSION);
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, CREATE_SESSION);
                }

                // timeline_comment_list holds notification rows keyed by the text notice_id, and
                // this version of the statement includes a feed_type column.
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL("create table if not exists  timeline_comment_list( notice_id text primary key not null," +
                            "comment_id long ," +
                            "feed_id long ," +
                            "notice_type text," +
                            "content text," +
                            "family_id text," +
                            "stamp long," +
                            "user_id long," +
                            "head_url text," +
                            "name text," +
                            "role_name text," +
                            "isread integer," +
                            "sender_id long," +
                            "reply_id long," +
                            "reply_name text," +
                            "reply_head text," +
                            "extra text," +
                            "imgs text," +
                            "feed_type integer" +
                            ");");

                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, "create table if not exists  timeline_comment_list( notice_id text primary key not null," +
                            "comment_id long ," +
                            "feed_id long ," +
                            "notice_type text," +
                            "content text," +
                            "family_id text," +
                            "stamp long," +
                            "user_id long," +
                            "head_url text," +
                            "name text," +
                            "role_name text," +
                            "isread integer," +
                            "sender_id long," +
                            "reply_id long," +
                            "reply_name text," +
                            "reply_head text," +
                            "extra text," +
                            "imgs text," +
                            "feed_type integer" +
                            ");");
                }


                // timeline_feed is keyed by feed_id; step 3 later adds feed_time and
                // feed_create_time to it.
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL("create table if not exists  timeline_feed( " +
                            "feed_id integer primary key not null," +
                            "type integer," +
                            "feed_type integer," +
                            "desc text," +
                            "create_time long," +
                            "user_id long," +
                            "name text," +
                            "role_name text," +
                            "head text," +
                            "send_succ integer," +
                            "upload_num integer " +
                            ");");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, "create table if not exists  timeline_feed( " +
                            "feed_id integer primary key not null," +
                            "type integer," +
                            "feed_type integer," +
                            "desc text," +
                            "create_time long," +
                            "user_id long," +
                            "name text," +
                            "role_name text," +
                            "head text," +
                            "send_succ integer," +
                            "upload_num integer " +
                            ");");
                }

                // timeline_pics_feed has an autoincrement id, so one feed_id can have many picture
                // or video rows. Width and height are declared double, which gives them REAL
                // affinity.
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL("create table if not exists  timeline_pics_feed( " +
                            "id integer primary key autoincrement," +
                            "feed_id integer," +
                            "tiny_icon text," +
                            "small_icon text," +
                            "big_icon text," +
                            "original_icon text," +
                            "pic_path text," +
                            "width double," +
                            "height double," +
                            "send_succ integer," +
                            "upload_num integer," +
                            "stamp integer," +
                            "video_url text," +
                            "video_local text," +
                            "video_length integer" +
                            ");");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, "create table if not exists  timeline_pics_feed( " +
                            "id integer primary key autoincrement," +
                            "feed_id integer," +
                            "tiny_icon text," +
                            "small_icon text," +
                            "big_icon text," +
                            "original_icon text," +
                            "pic_path text," +
                            "width double," +
                            "height double," +
                            "send_succ integer," +
                            "upload_num integer," +
                            "stamp integer," +
                            "video_url text," +
                            "video_local text," +
                            "video_length integer" +
                            ");");
                }

                // timeline_like_list is keyed by like_id and carries send_succ and upload_num like
                // the other timeline tables.
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL("create table if not exists timeline_like_list( " +
                            "like_id long primary key not null, " +
                            "feed_id long," +
                            "user_id long," +
                            "user_head text," +
                            "send_succ integer," +
                            "upload_num integer" +
                            ");");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, "create table if not exists timeline_like_list( " +
                            "like_id long primary key not null, " +
                            "feed_id long," +
                            "user_id long," +
                            "user_head text," +
                            "send_succ integer," +
                            "upload_num integer" +
                            ");");
                }
                // timeline_comment_table is keyed by comment_id and holds the comment text along
                // with the commenter and the replied-to user.
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL("create table if not exists timeline_comment_table( " +
                            "comment_id long primary key not null, " +
                            "feed_id long," +
                            "create_time long," +
                            "user_id long," +
                            "user_name text," +
                            "user_role_name text," +
                            "user_head text," +
                            "reply_id long," +
                            "reply_name text," +
                            "reply_role_name text," +
                            "reply_head text," +
                            "comment text," +
                            "send_succ integer," +
                            "upload_num integer" +
                            ");");

                } else {

                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, "create table if not exists timeline_comment_table( " +
                            "comment_id long primary key not null, " +
                            "feed_id long," +
                            "create_time long," +
                            "user_id long," +
                            "user_name text," +
                            "user_role_name text," +
                            "user_head text," +
                            "reply_id long," +
                            "reply_name text," +
                            "reply_role_name text," +
                            "reply_head text," +
                            "comment text," +
                            "send_succ integer," +
                            "upload_num integer" +
                            ");");
                }
                // timeline_comment_del holds one row per comment_id, with the feed and user ids
                // plus send_succ and upload_num.
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL("create table if not exists timeline_comment_del( " +
                            "comment_id long primary key not null, " +
                            "feed_id long," +
                            "user_id long," +
                            "send_succ integer," +
                            "upload_num integer" +
                            ");");

                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, "create table if not exists timeline_comment_del( " +
                            "comment_id long primary key not null, " +
                            "feed_id long," +
                            "user_id long," +
                            "send_succ integer," +
                            "upload_num integer" +
                            ");");
                }

                // timeline_feed_del holds one row per feed_id, with the user id plus send_succ and
                // upload_num.
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL("create table if not exists timeline_feed_del( " +
                            "feed_id long primary key not null, " +
                            "user_id long," +
                            "send_succ integer," +
                            "upload_num integer" +
                            ");");

                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, "create table if not exists timeline_feed_del( " +
                            "feed_id long primary key not null, " +
                            "user_id long," +
                            "send_succ integer," +
                            "upload_num integer" +
                            ");");
                }

                // This second create of timeline_comment_list, without feed_type, does nothing.
                // The statement at the start of this case has already made the table, and IF NOT
                // EXISTS skips an existing one, so the table keeps feed_type.
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL("create table if not exists  timeline_comment_list( notice_id text primary key not null," +
                            "comment_id long ," +
                            "feed_id long ," +
                            "notice_type text," +
                            "content text," +
                            "family_id text," +
                            "stamp long," +
                            "user_id long," +
                            "head_url text," +
                            "name text," +
                            "role_name text," +
                            "isread integer," +
                            "sender_id long," +
                            "reply_id long," +
                            "reply_name text," +
                            "reply_head text," +
                            "extra text," +
                            "imgs text" +
                            ");");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, "create table if not exists  timeline_comment_list( notice_id text primary key not null," +
                            "comment_id long ," +
                            "feed_id long ," +
                            "notice_type text," +
                            "content text," +
                            "family_id text," +
                            "stamp long," +
                            "user_id long," +
                            "head_url text," +
                            "name text," +
                            "role_name text," +
                            "isread integer," +
                            "sender_id long," +
                            "reply_id long," +
                            "reply_name text," +
                            "reply_head text," +
                            "extra text," +
                            "imgs text" +
                            ");");
                }
                // apply_info uses the same column list as
                // JoinFamilyApplyConstant.SQL_CREATE_APPLY_TABLE; keep the two strings in step,
                // because code using those constants reads this table.
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL("create table if not exists apply_info (applybind_id varchar(20)  primary key not null," +
                            "chat_type varchar(20)," +
                            "content varchar(500)," +
                            "familyid varchar(20)," +
                            "from_user_id varchar(20)," +
                            "from_user_name varchar(500)," +
                            "from_user_photo varchar(500)," +
                            "notice_type varchar(500),"+
                            "role_name varchar(500)," +
                            "stamp long," +
                            "agree integer," +
                            "userid varchar(20)"+
                            ")");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, "create table if not exists apply_info (applybind_id varchar(20)  primary key not null," +
                            "chat_type varchar(20)," +
                            "content varchar(500)," +
                            "familyid varchar(20)," +
                            "from_user_id varchar(20)," +
                            "from_user_name varchar(500)," +
                            "from_user_photo varchar(500)," +
                            "notice_type varchar(500)," +
                            "role_name varchar(500)," +
                            "stamp long," +
                            "agree integer," +
                            "userid varchar(20)"+
                            ")");

                }


                // chat_msg is created without IF NOT EXISTS. If it already exists, the exception
                // aborts step 1 and, through the helper's transaction, undoes every table created
                // before it in this step.
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(SQL_CREATE_CHAT);
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, SQL_CREATE_CHAT);
                }

                // The remaining three creates use IF NOT EXISTS and skip any table already
                // present.
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(SQL_CREATE_EMOJI_INFO);
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, SQL_CREATE_EMOJI_INFO);
                }

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(SQL_CREATE_EMOJI_PACKAGE);
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, SQL_CREATE_EMOJI_PACKAGE);
                }

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(SQL_CREATE_TEEMO_ASSISTANT);
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, SQL_CREATE_TEEMO_ASSISTANT);
                }

                break;

            // Step 2 adds a send stamp column to chat_msg and to the session table. Step 1 creates
            // neither column, so on the version path these ALTERs find them absent.
            case 2:
                LogUtils.d(TAG,"SQL_ALERT_CHAT_ADD_SENDSTAMP:"+SQL_ALERT_CHAT_ADD_SENDSTAMP);
                LogUtils.d(TAG,"SQL_ALERT_CHATSESSION_ADD_SENDSTAMP:"+SQL_ALERT_CHATSESSION_ADD_SENDSTAMP);

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(SQL_ALERT_CHAT_ADD_SENDSTAMP);
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, SQL_ALERT_CHAT_ADD_SENDSTAMP);
                }

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(SQL_ALERT_CHATSESSION_ADD_SENDSTAMP);
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, SQL_ALERT_CHATSESSION_ADD_SENDSTAMP);
                }
                break;
            // Step 3 adds two LONG columns to timeline_feed; rows inserted before this step read
            // NULL in both.
            case 3:
                // This statement adds the feed_time column.
                final String SQL_ALTER_FEED_TABLE_ADD_FEED_ID = "alter table timeline_feed add column feed_time long;";
                LogUtils.d(TAG, "SQL_ALTER_FEED_TABLE_ADD_FEED_ID:" + SQL_ALTER_FEED_TABLE_ADD_FEED_ID);
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(SQL_ALTER_FEED_TABLE_ADD_FEED_ID);
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, SQL_ALTER_FEED_TABLE_ADD_FEED_ID);
                }

                // If the first ALTER throws, this one never runs and the whole upgrade rolls back.
                final String SQL_ALTER_FEED_TABLE_ADD_FEED_CREATE_TIME = "alter table timeline_feed add column feed_create_time long;";
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(SQL_ALTER_FEED_TABLE_ADD_FEED_CREATE_TIME);
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, SQL_ALTER_FEED_TABLE_ADD_FEED_CREATE_TIME);
                }
                break;
        }
    }
}
