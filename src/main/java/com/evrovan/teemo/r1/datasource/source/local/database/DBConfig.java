/*
 * Names the database file and schema version; raising DB_VERSION makes DBHelper run each newer
 * upgrade step.
 */
package com.evrovan.teemo.r1.datasource.source.local.database;

public class DBConfig {
    public static final String DB_NAME = "r1.db";
    public static final int DB_VERSION = 3;
}
