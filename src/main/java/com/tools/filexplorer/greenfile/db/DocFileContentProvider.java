/*
 * Exposes doc_table of the shared SQLite database as a content provider with a single authority
 * and path. Each data operation gets the database from the helper, matches the URI against the one
 * registered pattern, and on a match hands projection, selection and values straight to
 * SQLiteDatabase. URIs that do not match get null from query, getType and insert, and 0 from
 * delete and update. The scan service rewrites this table through the URI held in
 * FileTypes.DOC_URI, which is parsed from the string here.
 */
package com.tools.filexplorer.greenfile.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class DocFileContentProvider extends ContentProvider {

    private GreenFileOpenHelper dbHelper;
    private static final UriMatcher uriMatcher;
    /**
     * The authority and path here equal the pattern registered in the static block, so URIs parsed
     * from this string resolve to code 1.
     */
    public static String DOC_CONTENT_URI = "content://com.tools.filexplorer.greenfile.doc/doc";

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only the bare collection path is registered, so a URI with an id appended, such as the
        // one insert returns, does not match and falls to the default branches.
        uriMatcher.addURI("com.tools.filexplorer.greenfile.doc", "doc", 1);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new GreenFileOpenHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // The first call opens or creates greenfile.db, and creation runs the helper's onCreate to
        // build the tables.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                return db.query("doc_table", projection, selection, selectionArgs, null, null,
                    sortOrder);
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/doc";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                // SQLiteDatabase.insert returns -1 when the row cannot be inserted, and that value
                // is then appended to the URI as if it were an id.
                long newDocId = db.insert("doc_table", null, values);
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
                // A null selection removes every row in the table, which the scan service relies
                // on to clear the index before refilling it.
                return db.delete("doc_table", selection, selectionArgs);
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
                return db.update("doc_table", values, selection, selectionArgs);
            default:
                break;
        }
        return 0;
    }
}
