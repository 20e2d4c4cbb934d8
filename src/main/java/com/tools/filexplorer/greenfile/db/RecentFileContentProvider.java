/*
 * Exposes recent_table of the shared SQLite database as a content provider under its own authority
 * and single path. Apart from the table, the authority and the MIME type, its structure matches
 * the doc provider. Each data operation matches the URI against the one registered pattern and
 * passes projection, selection and values straight to SQLiteDatabase. A URI that does not match
 * gets null from query, getType and insert, and 0 from delete and update.
 */
package com.tools.filexplorer.greenfile.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class RecentFileContentProvider extends ContentProvider {

    private GreenFileOpenHelper dbHelper;
    private static final UriMatcher uriMatcher;
    /**
     * This string must keep the authority and path registered below, so that
     * RecentFileUris.RECENT_URI matches code 1.
     */
    public static String RECENT_CONTENT_URI = "content://com.tools.filexplorer.greenfile.recent/recent";

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only the bare path is registered, so a URI with an id appended, including the one insert
        // returns, does not match.
        uriMatcher.addURI("com.tools.filexplorer.greenfile.recent", "recent", 1);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new GreenFileOpenHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Opening the database here creates all tables on first use, including doc_table, since
        // both providers share one helper and one file.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                return db.query("recent_table", projection, selection, selectionArgs, null, null,
                    sortOrder);
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/recent";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                // A failed insert returns -1, which then appears as the id at the end of the
                // returned URI.
                long newDocId = db.insert("recent_table", null, values);
                return ContentUris.withAppendedId(uri, newDocId);
            default:
                return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                // A null selection deletes every recent entry.
                return db.delete("recent_table", selection, selectionArgs);
            default:
                break;
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                // The return value is the number of rows changed, and an unmatched URI reports 0.
                return db.update("recent_table", values, selection, selectionArgs);
            default:
                break;
        }
        return 0;
    }
}
