/*
 * Reads and writes the single row of SYSTEM_CONFIG_TABLE in App's database. All three methods
 * synchronize on the class, so the count-then-insert in report cannot interleave with another
 * UserSession call.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.tools.filexplorer.greenfile.App;

/**
 * Keeps the app's one row of SYSTEM_CONFIG_TABLE: the registration values and the signed-in user.
 */
public final class UserSession {

    private static final String TABLE = "SYSTEM_CONFIG_TABLE";

    /**
     * Inserts the row when the table is empty, else updates it with these values.
     */
    public static synchronized void report(ContentValues values) {
        SQLiteDatabase db = App.getDatabase().getWritableDatabase();
        // Counting first keeps the table at one row. The first report inserts it; later ones
        // overwrite only the columns they name, with an update that has no where clause.
        if (DatabaseUtils.queryNumEntries(db, TABLE) == 0) {
            db.insert(TABLE, null, values);
        } else {
            db.update(TABLE, values, null, null);
        }
    }

    public static synchronized UserInfo getUserInfo() {
        UserInfo info = new UserInfo();
        Cursor cursor = App.getDatabase().getReadableDatabase().query(TABLE,
                new String[]{"uid", "usrName", "token", "invitation_num"}, null, null, null, null, null, "1");
        try {
            if (cursor.moveToFirst()) {
                info.uid = cursor.getString(0);
                info.usrName = cursor.getString(1);
                info.token = cursor.getString(2);
                info.invitation_num = cursor.getInt(3);
            }
        } finally {
            cursor.close();
        }
        return info;
    }

    public static synchronized void saveUserInfo(ContentValues values) {
        // Unlike report, this never inserts, so on an empty table it changes nothing.
        App.getDatabase().getWritableDatabase().update(TABLE, values, null, null);
    }
}
