/*
 * Holds the SQLite schema for the app's local chat, contact, timeline, location, feedback and
 * media data as string constants, and sends inserts, deletes, updates and queries through one
 * shared DBHelper. One lazily created instance opens the helper in its constructor. Each data
 * method then asks that helper for a writable database, checks that it is open, and passes the
 * call through NBSSQLiteInstrumentation. Callers pass table and column names, usually taken from
 * the constants below, so those strings must match the create and alter statements. Failures come
 * back as return values (0, -1, false or null) rather than exceptions, except in insertData, which
 * has no catch.
 */
package com.evrovan.teemo.r1.datasource.source.local.social;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.datasource.source.local.database.DBHelper;

/**
 * Other code can obtain this class only through getInstance, because the constructor is private.
 */
@NBSInstrumented
public class DatabaseOperator {

    /**
     * Every LogUtil call in this class uses this tag, so all of its messages can be filtered by
     * one string.
     */
    public static final String MY_TAG = "DatabaseOperator";
    //table name
    public static final String TABLE_CHAT_COLLECTION = "chat_collection_info";
    /**
     * Table-name constants must equal the names in the create statements. For example, TABLE_CHAT
     * is "chat_info", the table SQL_CREATE_CHAT_TABLE builds, so insertData(TABLE_CHAT, values)
     * writes into that schema.
     */
    public static final String TABLE_CHAT = "chat_info";
    public static final String TABLE_APPLY = "apply_info";
    public static final String TABLE_FEEDBACK = "feedback_info";
    public static final String TABLE_FEED_SEND = "timeline_feed";
    public static final String TABLE_FEED_COMMENT_LIST = "timeline_comment_list";
    public static final String TABLE_USER = "user_info";
    public static final String TABLE_POSITION = "position_info";
    public static final String TABLE_FEED_DEL = "timeline_feed_del";                //删除日志表
    public static final String TABLE_FEED_COMMENT_DEL = "timeline_comment_del";   //删除评论表

    public static final String TABLE_FEED_LIKE_LIST = "timeline_like_list";         //点赞列表
    public static final String TABLE_FEED_COMMENT_TABLE = "timeline_comment_table"; //评论列表
    public static final String TABLE_FEED_PICS_SEND = "timeline_pics_feed";         //图片列表


    /**
     * A column declared "long" gets NUMERIC affinity in SQLite. A "long primary key" is not an
     * alias of the rowid, so the row ID that insertData returns here is a separate rowid, not
     * like_id. A duplicate like_id still breaks the primary-key constraint, and insertData then
     * returns -1.
     */
    public static final String SQL_CREATE_FEED_LIKE_LIST_TABLE = "create table if not exists " + TABLE_FEED_LIKE_LIST
            + "( like_id long primary key not null, feed_id long,user_id long,user_head text,send_succ integer,upload_num integer);";

    public static final String SQL_CREATE_FEED_COMMENT_TABLE = "create table if not exists " + TABLE_FEED_COMMENT_TABLE
            + "( comment_id long primary key not null, feed_id long,create_time long,user_id long,user_name text,user_role_name text,user_head text,reply_id long,reply_name text,reply_role_name text,reply_head text,comment text,send_succ integer,upload_num integer);";

    /**
     * Only id is an INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it, never reuses a value,
     * and insertData returns it. Width and height get REAL affinity from "double".
     */
    public static final String SQL_CREATE_FEED_PICS_TABLE = "create table if not exists  " + TABLE_FEED_PICS_SEND
            + "( id integer primary key autoincrement,feed_id integer,tiny_icon text,small_icon text,big_icon text,original_icon text,pic_path text,width double,height double,send_succ integer,upload_num integer,stamp integer,video_url text,video_local text,video_length integer);";

    /**
     * This is the same table without the three video columns. Running
     * SQL_ALTER_FEED_PICS_TABLE_37_1 to _37_3 on a table built from it gives the column set of
     * SQL_CREATE_FEED_PICS_TABLE, with the video columns appended at the end.
     */
    public static final String SQL_CREATE_FEED_PICS_TABLE_NO_VIDEO = "create table if not exists  " + TABLE_FEED_PICS_SEND
            + "( id integer primary key autoincrement,feed_id integer,tiny_icon text,small_icon text,big_icon text,original_icon text,pic_path text,width double,height double,send_succ integer,upload_num integer,stamp integer);";

    /**
     * Each ALTER ... ADD COLUMN fails if the column already exists, so these statements succeed
     * only on a table that lacks them. Rows that exist at that point read null in the new columns.
     */
    public static final String SQL_ALTER_FEED_PICS_TABLE_37_1 = "alter table " + TABLE_FEED_PICS_SEND + " add column video_url text;";
    public static final String SQL_ALTER_FEED_PICS_TABLE_37_2 = "alter table " + TABLE_FEED_PICS_SEND + " add column video_local text;";
    public static final String SQL_ALTER_FEED_PICS_TABLE_37_3 = "alter table " + TABLE_FEED_PICS_SEND + " add column video_length integer;";

    /**
     * feed_id is declared integer primary key, so it aliases the rowid. Inserting feed_id 42 makes
     * insertData return 42, and a row inserted without feed_id gets a value one greater than the
     * current largest.
     */
    public static final String SQL_CREATE_FEED_TABLE = "create table if not exists  " + TABLE_FEED_SEND
            + "( feed_id integer primary key not null,type integer,feed_type integer,desc text,create_time long,user_id long,name text,role_name text,head text,send_succ integer,upload_num integer );";

    /**
     * Neither column is in SQL_CREATE_FEED_TABLE, so a freshly created timeline_feed has
     * feed_create_time and feed_time only after both alters run.
     */
    public static final String SQL_ALTER_FEED_TABLE_ADD_FEED_CREATE_TIME = "alter table " + TABLE_FEED_SEND + " add column feed_create_time long;";
    public static final String SQL_ALTER_FEED_TABLE_ADD_FEED_TIME = "alter table " + TABLE_FEED_SEND + " add column feed_time long;";

    /**
     * notice_id is a text primary key, so uniqueness is per notice string and there is no rowid
     * alias. This layout plus SQL_CREATE_FEED_COMMENT_LIST_TABLE_37_1 gives the same columns as
     * the full create below.
     */
    public static final String SQL_CREATE_FEED_COMMENT_LIST_TABLE_NO_VIDEO = "create table if not exists  " + TABLE_FEED_COMMENT_LIST
            + "( notice_id text primary key not null,comment_id long ,feed_id long ,notice_type text,content text,family_id text,stamp long,"
            + "user_id long,head_url text,name text,role_name text,isread integer,sender_id long,reply_id long,reply_name text,reply_head text,extra text,imgs text);";

    public static final String SQL_CREATE_FEED_COMMENT_LIST_TABLE = "create table if not exists  " + TABLE_FEED_COMMENT_LIST
            + "( notice_id text primary key not null,comment_id long ,feed_id long ,notice_type text,content text,family_id text,stamp long,"
            + "user_id long,head_url text,name text,role_name text,isread integer,sender_id long,reply_id long,reply_name text,reply_head text,extra text,imgs text,feed_type integer);";

    public static final String SQL_CREATE_FEED_COMMENT_LIST_TABLE_37_1 = "alter table " + TABLE_FEED_COMMENT_LIST + " add column feed_type integer;";

    /**
     * Both delete tables store only the id, the owner and the send_succ and upload_num fields. The
     * id is the primary key, so each deleted comment or feed occupies at most one row.
     */
    public static final String SQL_CREATE_FEED_COMMENT_DEL_TABLE = "create table if not exists " + TABLE_FEED_COMMENT_DEL
            + "( comment_id long primary key not null, feed_id long,user_id long,send_succ integer,upload_num integer);";
    public static final String SQL_CREATE_FEED_DEL_TABLE = "create table if not exists " + TABLE_FEED_DEL
            + "( feed_id long primary key not null, user_id long,send_succ integer,upload_num integer);";
    /**
     * Session rows are keyed by the triple (chat_id, type, loginuserid). A second insert with
     * chat_id "a", type 1 and the same loginuserid makes insertData return -1, while the same chat
     * under another login user is a separate row.
     */
    public static final String SQL_CREATE_TABLE_SESSION = "create table if not exists session(fromid text," +
            "chat_id text,loginuserid text,unreadnum integer,stamp long,content text," +
            "type integer,sendstate integer,chattype integer,members text,chat_data_id text,primary key(chat_id,type,loginuserid));";

    /**
     * This alter brings a table built from SQL_CREATE_TABLE_SESSION_38, which lacks chat_data_id,
     * to the full session column set.
     */
    public static final String SQL_ALTER_TABLE_SESSION_42 = "alter table session add column chat_data_id text;";

    public static final String SQL_CREATE_TABLE_SESSION_38 = "create table if not exists session(fromid text," +
            "chat_id text,loginuserid text,unreadnum integer,stamp long,content text," +
            "type integer,sendstate integer,chattype integer,members text,primary key(chat_id,type,loginuserid));";

    /**
     * Together with _33_1, _33_2, _35_1 and _45_1, these eleven alters add exactly the columns
     * SQL_CREATE_CONTACT_TABLE has beyond SQL_CREATE_CONTACT_TABLE_NO_SHORTNUM. ADD COLUMN cannot
     * add a key, so in a contact table upgraded this way _id is a plain column rather than the
     * primary key.
     */
    public static final String SQL_ALTER_CONTACT_TABLE_38_1 = "alter table contact add column created_at long;";
    public static final String SQL_ALTER_CONTACT_TABLE_38_2 = "alter table contact add column contact_type integer;";
    public static final String SQL_ALTER_CONTACT_TABLE_38_3 = "alter table contact add column gender integer;";
    public static final String SQL_ALTER_CONTACT_TABLE_38_4 = "alter table contact add column name text;";
    public static final String SQL_ALTER_CONTACT_TABLE_38_5 = "alter table contact add column role_type integer;";
    public static final String SQL_ALTER_CONTACT_TABLE_38_6 = "alter table contact add column portrait_url text;";
    public static final String SQL_ALTER_CONTACT_TABLE_38_7 = "alter table contact add column portrait_id text;";
    public static final String SQL_ALTER_CONTACT_TABLE_45_1 = "alter table contact add column auto_answer int";

    /**
     * SQL_CREATE_CHAT_COLLECT_INFO and its _35 variant have identical text, as do the
     * emotion_package and emotion_info pairs below, so either constant of a pair creates the same
     * table.
     */
    public static final String SQL_CREATE_CHAT_COLLECT_INFO = "create table if not exists chat_collect" +
            "(chatid text primary key not null,id long,userId long,fromId long,fromName text,fromHead text,tag text," +
            "favorUrl text,type int,voiceLength int,createdAt long,postflag int,localUrlForVoice text);";

    public static final String SQL_CREATE_CHAT_COLLECT_INFO_35 = "create table if not exists chat_collect" +
            "(chatid text primary key not null,id long,userId long,fromId long,fromName text,fromHead text,tag text," +
            "favorUrl text,type int,voiceLength int,createdAt long,postflag int,localUrlForVoice text);";

    public static final String SQL_CREATE_EMOTION_PACKAGE = "create table if not exists emotion_package" +
            "(package_id int primary key not null,version int,name text);";

    public static final String SQL_CREATE_EMOTION_PACKAGE_35 = "create table if not exists emotion_package" +
            "(package_id int primary key not null,version int,name text);";


    public static final String SQL_CREATE_EMOTION_INFO = "create table if not exists emotion_info" +
            "(id_index text primary key not null,id text,package_id int,tag text,url text,orders int,static_url text);";

    /**
     * Both emotion_info creates already declare static_url, so this alter succeeds only on an
     * emotion_info table that lacks that column.
     */
    public static final String SQL_ALTER_EMOTION_INFO_43 = "alter table emotion_info add column static_url text;";

    public static final String SQL_CREATE_EMOTION_INFO_35 = "create table if not exists emotion_info" +
            "(id_index text primary key not null,id text,package_id int,tag text,url text,orders int,static_url text);";

    /**
     * shortnumf and shortnums have no declared type, so SQLite gives them BLOB affinity and stores
     * values as given. "_id long" as the primary key does not alias the rowid, and duplicate _id
     * inserts fail.
     */
    public static final String SQL_CREATE_CONTACT_TABLE = "create table if not exists contact (_id long,roleName text,phone text,ring text,idx text,amrUrl text," +
            "timoId text,synced integer,photo text,shortnumf,shortnums,gender integer,contact_type integer,created_at long,name text," +
            "role_type int,portrait_url text,portrait_id text,auto_answer int,primary key (_id));";

    public static final String SQL_ALTER_CONTACT_TABLE_33_1 = "alter table contact add column shortnumf text;";
    public static final String SQL_ALTER_CONTACT_TABLE_33_2 = "alter table contact add column shortnums text;";
    public static final String SQL_ALTER_CONTACT_TABLE_35_1 = "alter table contact add column _id long;";

    public static final String SQL_CREATE_CONTACT_TABLE_NO_SHORTNUM = "create table if not exists contact (roleName text,phone text,ring text,idx text,amrUrl text," +
            "timoId text,synced integer,photo text);";

    /**
     * recent has no primary key, so repeated inserts of the same _id add duplicate rows. stamp and
     * time are text, so ordering by them compares strings; "9" sorts after "10".
     */
    public static final String SQL_CREATE_RECENT_TABLE = "create table if not exists recent (_id text,roleName text,phone text,_in text,stamp text,time text,timoId text," +
            "photo text,location text);";

    /**
     * SQL_CREATE_RECENT_TABLE already declares location, so this alter succeeds only on a recent
     * table that lacks that column.
     */
    public static final String SQL_ALTER_RECENT_TABLE_ADD_LOCATION = "alter table recent add column location text;";

    /**
     * SQLite does not enforce varchar(n) lengths, so a 500-character content still fits despite
     * varchar(300). Every column here with a varchar type has TEXT affinity.
     */
    public static final String SQL_CREATE_FEEDBACK_TABLE = "create table if not exists feedback_info (id varchar(200) primary key not null,userid varchar(20) ," +
            "familyid varchar(20) ," +
            "username varchar(100),usericon varchar(200),insertstamp long,servicestamp long,chat_type varchar(50),length inteter,content_type varchar(10)," +
            "content varchar(300), send_to_userid varchar(20),large_url varchar(20),small_url varchar(20),audio_url varchar(20),sendflag integer,readflag integer," +
            "tuwen_title text,tuwen_time long,link_url text,previewed integer,iscommsg integer);";

    /**
     * These four alters turn a table built from SQL_CREATE_FEEDBACK_TABLE_NOTUWEN into the column
     * set of SQL_CREATE_FEEDBACK_TABLE.
     */
    public static final String SQL_ALTER_TABLE_FEEDBACK_41_1 = "alter table feedback_info add column tuwen_title text;";
    public static final String SQL_ALTER_TABLE_FEEDBACK_41_2 = "alter table feedback_info add column tuwen_time long;";
    public static final String SQL_ALTER_TABLE_FEEDBACK_41_3 = "alter table feedback_info add column link_url text;";
    public static final String SQL_ALTER_TABLE_FEEDBACK_41_4 = "alter table feedback_info add column previewed integer;";

    public static final String SQL_CREATE_FEEDBACK_TABLE_NOTUWEN = "create table if not exists feedback_info (id varchar(200) primary key not null,userid varchar(20) ," +
            "familyid varchar(20) ," +
            "username varchar(100),usericon varchar(200),insertstamp long,servicestamp long,chat_type varchar(50),length inteter,content_type varchar(10)," +
            "content varchar(300), send_to_userid varchar(20),large_url varchar(20),small_url varchar(20),audio_url varchar(20),sendflag integer,readflag integer," +
            "iscommsg integer);";


    /**
     * "drop table if exists" succeeds even when the table is absent. Running a drop and then the
     * matching create rebuilds the table empty under the current schema, and every stored row is
     * lost.
     */
    public static final String SQL_DEL_FEEDBACK_TABLE = "drop table if exists feedback_info";

    /**
     * chatStyle has no default here, so a freshly created chat_info stores null when a row omits
     * it. SQL_ALTER_CHAT_TABLE_ADD_CHATTYPE instead adds the column with default 0, which older
     * rows then read.
     */
    public static final String SQL_CREATE_CHAT_TABLE = "create table if not exists chat_info (chatid  varchar(50) primary key not null,userid varchar(20)," +
            "length integer,chattype varchar(20),insertstamp long,servicestamp long,loginuserid varchar(20),chatsendflag integer,chaturl varchar(200),chaticon varchar(100),chatname varchar(200)," +
            "chatdate varchar(20),chattime varchar(30),chat_type varchar(20),content_type varchar(20),notice_type varchar(20),readflag integer,iscommsg integer," +
            "familyid varchar(20),content varchar(200), ext text,image_id text,small_url text,large_url text,width long,height long,image_size long,emotion_id text,emotion_tag varchar(20),emotion_url text,to_id text,chatStyle integer," +
            "video_id text,video_url text,video_cover_url text,video_size integer,video_length integer);";

    public static final String SQL_ALTER_CHAT_TABLE_ADD_CHATTYPE = "alter table chat_info add column chatStyle integer default 0";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_TO_ID = "alter table chat_info add column to_id text";

    public static final String SQL_ALTER_CHAT_TABLE_ADD_EMOTION_TAG = "alter table chat_info add column emotion_tag varchar(20)";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_EMOTION_ID = "alter table chat_info add column emotion_id text";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_EMOTION_URL = "alter table chat_info add column emotion_url text";

    /**
     * The image alters add exactly the six image columns declared in SQL_CREATE_CHAT_TABLE. The
     * emotion and to_id alters above follow the same pattern.
     */
    public static final String SQL_ALTER_CHAT_TABLE_ADD_IMAGEID = "alter table chat_info add column image_id text";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_SMALL_URL = "alter table chat_info add column small_url text";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_LARGE_URL = "alter table chat_info add column large_url text";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_WIDTH     = "alter table chat_info add column width long";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_HEIGHT    = "alter table chat_info add column height long";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_IMAGE_SIZE = "alter table chat_info add column image_size long";

    /**
     * These five alters add the columns named by the VIDEO_* constants, matching the tail of
     * SQL_CREATE_CHAT_TABLE.
     */
    public static final String SQL_ALTER_CHAT_TABLE_ADD_VIDEO_ID        = "alter table chat_info add column video_id text";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_VIDEO_URL       = "alter table chat_info add column video_url text";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_VIDEO_COVER_URL = "alter table chat_info add column video_cover_url text";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_VIDEO_SIZE      = "alter table chat_info add column video_size integer";
    public static final String SQL_ALTER_CHAT_TABLE_ADD_VIDEO_LENGTH    = "alter table chat_info add column video_length integer";

    /**
     * This alter adds ext, the column named by the EXT constant.
     */
    public static final String SQL_ALTER_CHAT_TABLE = "alter table chat_info add column ext text;";

    public static final String SQL_DEL_CHAT_TABLE = "drop table if exists chat_info";

    /**
     * applybind_id is the primary key, so there is one row per application id, and re-inserting
     * the same id fails rather than replacing the row.
     */
    public static final String SQL_CREATE_APPLY_TABLE = "create table if not exists apply_info (applybind_id varchar(20)  primary key not null,chat_type varchar(20)," +
            "content varchar(500),familyid varchar(20),from_user_id varchar(20),from_user_name varchar(500),from_user_photo varchar(500),notice_type varchar(500)," +
            "role_name varchar(500),stamp long,agree integer,userid varchar(20))";
    public static final String SQL_DEL_APPLY_TABLE = "drop table if exists apply_info";

    /**
     * The autoincrement _id is the key, so userid is not unique and the same userid may appear in
     * several rows.
     */
    public static final String SQL_CREATE_USER_TABLE = "create table if not exists user_info (_id integer primary key autoincrement not null, userid  varchar(50) not null," +
            "username  varchar(50) ,role  varchar(10) ,birth  varchar(20) ,familyid varchar(20));";

    public static final String SQL_DEL_USER_TABLE = "drop table if exists user_info";

    /**
     * userid is the primary key, so position_info keeps one row per user. longitude and latitude
     * are stored as text and must be parsed before any arithmetic.
     */
    public static final String SQL_CREATE_POSITION_TABLE = "create table if not exists position_info (userid varchar(20)  primary key not null," +
            "familyid varchar(20),loginuserid varchar(20),chaticon varchar(100),chatname varchar(200),insertstamp long,servicestamp long,range integer,distance integer,longitude varchar(20),latitude varchar(20),updatedate varchar(20),isonline varchar(2),recovery integer);";

    public static final String SQL_ALTER_POSITION_TABLE = "alter table position_info add column recovery integer;";

    public static final String SQL_DEL_POSITION_TABLE = "drop table if exists position_info";

    /**
     * For the fields the two tables share, the column names match chat_info, so constants such as
     * CHATID, ICON and LOGINUSERID address both tables.
     */
    public static final String SQL_CREATE_CHATCOLLECTION_TABLE = "create table if not exists chat_collection_info (chatid  varchar(50) primary key not null,userid varchar(20)," +
            "length integer,chattype varchar(20),insertstamp long,servicestamp long,loginuserid varchar(20),chaturl varchar(200),chaticon varchar(100),chatname varchar(200)," +
            "familyid varchar(20),collectionflag inteter,tag varchar(50),content varchar(200));";

    public static final String SQL_DEL_CHATCOLLECTION_TABLE = "drop table if exists chat_collection_info";

    //GPS 历史围栏
    public static final String SQL_CREATE_FENCE_TABLE = "create table if not exists fence (_id,longitude text,latitude text,range text,name text,address text,caption text,snapshot text,tag text);";
    /**
     * _id is declared with no type and is not a key. This layout plus SQL_ALTER_FENCE_TABLE, _32_1
     * and _32_2 gives the columns of SQL_CREATE_FENCE_TABLE.
     */
    public static final String SQL_CREATE_FENCE_TABLE_NO_CAPTION = "create table if not exists fence (_id,longitude text,latitude text,range text,name text,address text);";
    public static final String SQL_ALTER_FENCE_TABLE = "alter table fence add column caption text;";
    public static final String SQL_ALTER_FENCE_TABLE_32_1 = "alter table fence add column snapshot text;";
    public static final String SQL_ALTER_FENCE_TABLE_32_2 = "alter table fence add column tag text;";

    //身高体重及步数历史数据
    public static final String SQL_CREATE_PROFILE_HISTORY_TABLE = "create table if not exists profile_history (height integer,weight integer,stamp long," +
            "bmi text," +
            "timoId text);";

    /**
     * The key is (userid, stamp), so each user has at most one row per stamp. A second insert for
     * the same pair returns -1 from insertData.
     */
    public static final String SQL_CREATE_STEP_HISTORY_TABLE = "create table if not exists step_history (userid text,target integer,step integer,reached integer,need_upload integer," +
            "stamp long," + "primary key (" +
            "userid,stamp));";
    /**
     * The key is (userid, _id), so the same album can be stored once for each user.
     */
    public static final String SQL_CREATE_STORY_DOWNLOAD_ALBUM = "create table if not exists download_album(_id varchar(200),userid varchar(20),title text,intro text," +
            "cover_url_small text,cover_url_middle text,cover_url_large text," +
            "last_uptrack_at INTEGER,tracks_count INTEGER,tags text," +
            "primary key(userid,_id));";

    /**
     * download_track uses the same per-user key. download_progress is REAL, so fractional progress
     * values are kept.
     */
    public static final String SQL_CREATE_STORY_DOWNLOAD_TRACK = "create table if not exists download_track(_id varchar(200),userid varchar(20),albumId integer," +
            "title text," +
            "cover_url_small text,cover_url_middle text,cover_url_large text," +
            "play_url_32 text,play_size_32 INTEGER,play_url_64 text,play_size_64 integer," +
            "duration integer,created_at integer," +
            "src text,download_path text,download_status integer,download_end integer,download_progress REAL," +
            "primary key(userid,_id));";


    public static final String TABLE_QUERY_CHARGE = "query_charge";
    //设备短信信息表
    public static final String TABLE_SMSBOX_INFO = "smsboxinfo";

    //用户表头信息
    public static final String STAMP = "status_stamp";
    public static final String POWER = "status_power";
    public static final String VOLUME = "status_volume";
    public static final String SIBNAL = "status_signal";
    public static final String BRIGHT = "status_bright";
    public static final String HAND = "status_hand";
    public static final String VALIDDAYS = "valid_day";
    public static final String VALIDDATE = "valid_date";
    public static final String BINDDAY = "bind_day";
    public static final String BINDDATE = "bind_date";

    public static final String USERNAME = "username";
    public static final String USERROLE = "role";
    public static final String BIRTH = "birth";
    public static final String USERID = "userid";
    public static final String EXPIRED = "expired";
    public static final String FAMILYID = "familyid";
    public static final String GAMEID = "gameid";
    //游戏相关的字段
    public static final String GAMEUSERNAME = "username";
    public static final String GAMEUSERICON = "usericon";
    public static final String GAMEUSERID = "userid";
    public static final String GAMESTAMP = "game_stamp";
    public static final String GAMEEDATE = "game_enddate";

    public static final String CONTENT_TYPE = "content_type";
    public static final String NOTICE_TYPE = "notice_type";
    public static final String CHAT_TYPE = "chat_type";
    /**
     * VIDEO_URL and VIDEO_LENGTH also match columns of timeline_pics_feed, so they apply to both
     * tables.
     */
    public static final String VIDEO_ID             = "video_id";
    public static final String VIDEO_URL             = "video_url";
    public static final String VIDEO_COVER_URL         = "video_cover_url";
    public static final String VIDEO_SIZE        = "video_size";
    public static final String VIDEO_LENGTH          = "video_length";

    //插入数据库的字段
    public static final String CHATID = "chatid";
    /**
     * These are column names for ContentValues keys and selections. A name absent from the target
     * table makes insertData return -1 and makes updateData or fetchDataByCondition return false
     * or null.
     */
    public static final String INSERTSTAMP = "insertstamp";
    public static final String SERVICESTAMP = "servicestamp";
    public static final String LOGINUSERID = "loginuserid";
    public static final String URL = "chaturl";
    public static final String ICON = "chaticon";
    public static final String NAME = "chatname";
    public static final String CHATSENDFLAG = "chatsendflag";
    /**
     * NOTICETYPE has the same value as NOTICE_TYPE, so the two constants are interchangeable.
     */
    public static final String NOTICETYPE = "notice_type";
    public static final String EXT = "ext";
    public static final String TAG = "tag";
    public static final String COLLECTIONFLAG = "collectionflag";
    public static final String CHATLENGTH = "length";
    public static final String CHATTYPE = "chattype";
    public static final String RANGE = "range";
    public static final String DISTANCE = "distance";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String UPDATE = "updatedate";
    public static final String ONLINE = "isonline";
    public static final String READFLAG = "readflag";
    public static final String ISCOMMSG = "iscommsg";
    public static final String CONTENT = "content";
    public static final String DEVICEID = "udid";
    public static final String FROMUSERID = "from_user_id";
    public static final String FROMUSERPHOTO = "from_user_photo";
    public static final String FROMUSERNAME = "from_user_name";
    /**
     * "stamp" is a column in apply_info, session, the timeline tables and step_history, so
     * APPLYSTAMP works as a key for any of them.
     */
    public static final String APPLYSTAMP = "stamp";
    public static final String VERSION = "version";
    public static final String GEO = "geo";
    public static final String CHATTIME = "chattime";
    public static final String AGREE = "agree";
    public static final String APPLYBINDID = "applybind_id";
    public static final String CHATDATE = "chatdate";
    public static final String HALTED = "halted";
    public static final String ROLENAME = "role_name";
    public static final String GAMENAME = "gamename";
    public static final String GAMEONLINE = "online";

    //数据库处理
    private DBHelper myDatabaseHelper = null;
    public static Cursor cursor;

    /**
     * volatile makes the fully constructed instance visible to other threads before they can skip
     * the synchronized block in getInstance.
     */
    private static volatile DatabaseOperator instance;
    /**
     * This uses double-checked locking. The outer check avoids locking once the instance exists,
     * and the inner check stops two threads that both saw null from each creating an instance.
     */
    public static DatabaseOperator getInstance(){
        if(instance == null){
            synchronized (DatabaseOperator.class) {
                if(instance == null){
                    instance = new DatabaseOperator();
                }
            }
        }
        return instance;
    }
    /**
     * The helper is created once, here, so every later call shares one DBHelper.
     */
    private DatabaseOperator() {
        openDatabase();
    }

    /**
     * If DBHelper construction throws, the exception is swallowed and myDatabaseHelper stays null.
     * insertData then throws on its next call, while the other methods return false or null.
     */
    public void openDatabase() {
        try {
            // The null check makes repeated calls cheap and keeps a single helper.
            if (myDatabaseHelper == null) {
                myDatabaseHelper = new DBHelper(MyApplication.getInstance());
                LogUtil.e(MY_TAG, "open Database success");
            }
        } catch (Exception e) {
        }
    }

    /**
     * insert a raw data into database
     *
     * @return insert result
     */
    public long insertData(String strTableName, ContentValues contentValues) {
        // nResult stays 0 when the database is null or closed. SQLiteDatabase.insert returns the
        // new row ID or -1 on error, so 0 means nothing was attempted.
        long nResult = 0;
        SQLiteDatabase db = myDatabaseHelper.getWritableDatabase();
        if (db != null && db.isOpen()) {
            // db is non-null here and declared SQLiteDatabase, so the instanceof test is true and
            // the insert always goes through NBSSQLiteInstrumentation with the same arguments.
            nResult=!(db instanceof SQLiteDatabase)?db.insert(strTableName, null, contentValues):NBSSQLiteInstrumentation.insert( (SQLiteDatabase)db, strTableName, null, contentValues);
            // A successful insert yields a row ID of at least 1, so only a positive result counts
            // as success.
            if (nResult > 0) {
                LogUtil.i(MY_TAG, "insert data in " + strTableName + " success");
            } else {
                LogUtil.e(MY_TAG, "insert data failed");
            }
        }
        // Callers receive the raw row ID, for example 42 after inserting feed_id 42 into
        // timeline_feed.
        return nResult;
    }

    /**
     * delete certain raw data from database according to a where clause
     *
     * @param strTableName
     * @param whereClause
     * @param whereArgs
     * @return delete result
     */
    public boolean deleteData(String strTableName, String whereClause, String[] whereArgs) {
        // The catch covers a null helper and SQLite errors such as a missing table, turning both
        // into false.
        try {
            SQLiteDatabase db = myDatabaseHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // With a null whereClause, SQLiteDatabase.delete removes every row and returns the
                // count.
                int nResult=!(db instanceof SQLiteDatabase)?db.delete(strTableName, whereClause, whereArgs): NBSSQLiteInstrumentation.delete( (SQLiteDatabase)db, strTableName, whereClause, whereArgs);
                // Matching zero rows returns false, so callers cannot tell "nothing to delete"
                // apart from a closed database or an error.
                if (nResult > 0) {
                    LogUtil.i(MY_TAG, "delete data success");
                    return true;
                } else {
                    LogUtil.e(MY_TAG, "delete data failed");
                    return false;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * update data
     *
     * @param strTableName database table name
     * @return operation result
     */
    public boolean updateData(String strTableName, ContentValues contentValues, String whereClause, String[] whereArgs) {
        try {
            SQLiteDatabase db = myDatabaseHelper.getWritableDatabase();
            // result stays 0 when the database is null or closed, so the method returns false
            // without touching any row.
            int result = 0;
            if (db != null && db.isOpen()) {
                result = !(db instanceof SQLiteDatabase)?db.update(strTableName, contentValues, whereClause, whereArgs):NBSSQLiteInstrumentation.update((SQLiteDatabase)db, strTableName, contentValues, whereClause, whereArgs) ;
            }
            LogUtil.i(MY_TAG, "updateData success");
            // Success means at least one row changed. Updating a row to the values it already
            // holds still counts, because SQLite reports rows matched.
            if (result > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     *  query data
     * @param selection
     * @param selectionArgs
     * @param groupBy
     * @param having
     * @param orderBy
     * @return operation result
     */
    public Cursor fetchDataByCondition(String strTableName, String[] columns, String selection, String[] selectionArgs,
                                       String groupBy, String having, String orderBy, String limit) {
        try {
            // Reads also open the writable database, so a query fails in the same cases a write
            // would.
            SQLiteDatabase db = myDatabaseHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // The returned cursor belongs to the caller, who must close it. limit is passed as
                // a string, such as "10", or "5,10" to skip five rows and return ten.
                return !(db instanceof SQLiteDatabase)?  db.query(strTableName, columns, selection,
                        selectionArgs, groupBy, having, orderBy, limit):NBSSQLiteInstrumentation.query( (SQLiteDatabase)db, strTableName, columns, selection,
                        selectionArgs, groupBy, having, orderBy, limit);
            }

        } catch (Exception e) {
        }
        // null is returned for a closed database, a null helper or any query error, so callers
        // must check for it before moving the cursor.
        return null;
    }
}
