/*
 * Table and column names, plus create and drop statements, for the apply_info table that holds
 * requests to join a family.
 */
package com.evrovan.teemo.r1.datasource.source.local.database;

public class JoinFamilyApplyConstant {

    public static final String TABLE_APPLY = "apply_info";
    /**
     * Drops the table along with all its rows; SQL_CREATE_APPLY_TABLE can then rebuild it empty.
     */
    public static final String SQL_DEL_APPLY_TABLE = "drop table if exists " + TABLE_APPLY;
    public static final String APPLYBINDID = "applybind_id";
    public static final String CHAT_TYPE = "chat_type";
    public static final String CONTENT = "content";
    public static final String FAMILYID = "familyid";
    public static final String FROMUSERID = "from_user_id";
    public static final String FROMUSERNAME = "from_user_name";
    public static final String FROMUSERPHOTO = "from_user_photo";
    public static final String NOTICETYPE = "notice_type";
    public static final String ROLENAME = "role_name";
    /**
     * The request time is stored in the column named stamp.
     */
    public static final String APPLYSTAMP = "stamp";
    public static final String AGREE = "agree";
    public static final String USERID = "userid";
    /**
     * This is the same column list DBHelper creates in step 1, keyed by applybind_id. With IF NOT
     * EXISTS it does nothing while the table exists, so it never changes an existing table's
     * columns.
     */
    public static final String SQL_CREATE_APPLY_TABLE =
            "create table if not exists " + TABLE_APPLY + " (" +
                    APPLYBINDID + " varchar(20) " +
            " primary key not null," +
            CHAT_TYPE + " varchar(20)," +
            CONTENT + " varchar(500)," +
            FAMILYID + " varchar(20)," +
            FROMUSERID + " varchar(20)," +
            FROMUSERNAME + " varchar(500)," +
            FROMUSERPHOTO + " varchar(500)," +
            NOTICETYPE + " varchar(500)," +
            ROLENAME + " varchar(500)," +
            APPLYSTAMP + " long," +
            AGREE + " integer," +
            USERID+" varchar(20)"+
            ")";
}
