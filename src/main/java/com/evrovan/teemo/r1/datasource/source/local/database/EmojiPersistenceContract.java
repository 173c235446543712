/*
 * Table and column names for the emoji_info and emoji_package tables that DBHelper creates in step
 * 1; emoji_info rows point to their package through package_id.
 */
package com.evrovan.teemo.r1.datasource.source.local.database;

import android.provider.BaseColumns;

public class EmojiPersistenceContract {

    public static abstract class EmojiInfoEntry implements BaseColumns{
        public static final String TABLE_NAME = "emoji_info";
        public static final String PACKAGE_ID = "package_id";
        public static final String ID = "id";
        public static final String URL = "url";
        public static final String TYPE = "type";
        public static final String STATIC_URL = "static_url";
        public static final String TAG = "tag";
        /**
         * The Java name INDEX maps to the column named orders.
         */
        public static final String INDEX = "orders";
        public static final String ID_INDEX = "id_index";

    }

    public static abstract class EmojiPackageEntry implements BaseColumns{
        public static final String TABLE_NAME = "emoji_package";
        public static final String PACKAGE_ID = "package_id";
        public static final String NAME = "name";
        public static final String VERSION = "version";
    }
}
