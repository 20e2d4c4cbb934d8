/*
 * Defines the schema of greenfile.db at version 1 with four tables. doc_table and recent_table are
 * read and written through the two content providers. onUpgrade drops every table and rebuilds
 * them through onCreate, so any version change discards all stored rows.
 */
package com.tools.filexplorer.greenfile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GreenFileOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "greenfile.db";


    public GreenFileOpenHelper(Context context) {
        // Passing a higher version than the one stored on the device triggers onUpgrade, which
        // wipes all four tables.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The _data and _type column names must match the keys the scan service puts into its
        // ContentValues, or the batch inserts fail.
        String createTableSql = "create table if not exists "
                + "doc_table" + " ("
                + "_id" + " integer primary key autoincrement," +
                "_data" + " text," +
                "_type" + " integer)";

        db.execSQL(createTableSql);
        // recent_table has the same columns as doc_table plus _modifydate.
        createTableSql = "create table if not exists "
                + "recent_table" + " ("
                + "_id" + " integer primary key autoincrement," +
                "_data" + " text," +
                "_type" + " integer," +
                "_modifydate" + " integer)";

        db.execSQL(createTableSql);
        db.execSQL("create table if not exists SYSTEM_CONFIG_TABLE (" +
                "id text," +
                "appId text," +
                "gId text," +
                "androidId text," +
                "play integer," +
                "appPkgName text," +
                "createTime integer," +
                "uid text," +
                "usrName text," +
                "token text," +
                "invitation_num integer," +
                "p2pCount integer," +
                "btnDelay integer," +
                "btnStyle integer," +
                "closePOP integer," +
                "closeBanner integer" +
                ")");
        db.execSQL("create table if not exists OPEN_ACT_TABLE (" +
                "id text primary key," +
                "className text," +
                "obj text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists doc_table");
        db.execSQL("drop table if exists recent_table");
        db.execSQL("drop table if exists SYSTEM_CONFIG_TABLE");
        db.execSQL("drop table if exists OPEN_ACT_TABLE");
        // The drops above leave no tables, so onCreate has to run again to rebuild the schema.
        onCreate(db);
    }
}
