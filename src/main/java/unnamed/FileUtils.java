/*
 * Helpers the screens call: manifest meta-data and device ids, form bodies and password digests,
 * toasts and the keyboard, storage permissions, recursive delete and size, and size and date text.
 * getTypeCode's category code decides two things: the label getFileType shows, and whether
 * addNamedRecord writes a doc_table row. removeRecord and renameRecord keep the doc_table and
 * recent_table rows in step with deletes and renames, matching a path and everything under it.
 * Sharing reuses ArchiveUtil's MIME lookup and FileProvider URI.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.tools.filexplorer.greenfile.App;
import com.tools.filexplorer.greenfile.R;
import com.tools.filexplorer.greenfile.db.FileTypes;
import com.tools.filexplorer.greenfile.db.RecentFileUris;

import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the screens: toasts, file sizes and dates, the app's record tables (doc_table
 * and recent_table), sharing, and device and app information.
 */
public class FileUtils {

    /**
     * Any meta-data value type is returned as text through String.valueOf, so an integer entry 5
     * gives "5". The default is returned when the key is absent or the package lookup throws.
     */
    public static String getMetaData(Context context, String key, String defValue) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The device id, or "" when the phone permission is missing or the system refuses it.
     */
    public static String getImei() {
        try {
            // getDeviceId can return null, which is also mapped to "".
            String imei = ((TelephonyManager) App.instance.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The object's keys as a form body: key=value pairs, URL-encoded, joined by '&'.
     */
    public static String encodeParams(JSONObject params) throws Exception {
        StringBuilder body = new StringBuilder();
        // Pairs follow the JSONObject iterator's key order.
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Keys holding JSON null are left out. The '&' is added only before a pair that
            // follows another, so {"a":"x y","b":null} gives "a=x+y", with URLEncoder turning the
            // space into '+'.
            if (params.isNull(key)) continue;
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(params.getString(key), "UTF-8"));
        }
        return body.toString();
    }

    /**
     * The stored form of a password: its SHA-256 digest in hex.
     */
    public static String encodePassword(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"))) {
                // Each digest byte becomes exactly two lowercase hex digits, so byte -1 gives "ff"
                // and the whole string is 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // SHA-256 and UTF-8 are required on every Java platform, so this wrapper is not
            // expected to be reached.
            throw new IllegalStateException(e);
        }
    }

    public static String formatDecimal(double value) {
        // Always two decimals, so 1.5 gives "1.50". The decimal separator follows the default
        // locale.
        return new DecimalFormat("0.00").format(value);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showSoftInput(Activity activity, View view) {
        // Focus comes first so the keyboard has this view to attach to.
        view.requestFocus();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Asks for the storage permissions while they are missing.
     */
    public static void checkPermission(Activity activity) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            // At the first missing permission, both are requested together with request code 0,
            // and the method returns so only one request is made.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, 0);
                return;
            }
        }
    }

    public static boolean containsDirectory(List<File> files) {
        for (File file : files) {
            if (file.isDirectory()) return true;
        }
        return false;
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean delete(File file) {
        // listFiles is null for a plain file, so the recursion stops there. Children go first
        // because a folder that is not empty cannot be deleted. The result is only the top file's
        // delete, and a child that failed makes it false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * A file's length, or for a folder the lengths of everything in it.
     */
    public static long getSize(File file) {
        File[] children = file.listFiles();
        // A plain file, or a folder that cannot be listed, gives its own length(). An empty folder
        // sums to 0.
        if (children == null) return file.length();
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }

    public static String getFileSize(File file) {
        double size = getSize(file);
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Divides by 1024 until the size drops below 1024 or GB is reached. So 1536 bytes gives
        // "1.50KB", while 2048 GB stays "2048.00GB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return formatDecimal(size) + units[unit];
    }

    public static String getModifyDate(File file) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(file.lastModified()));
    }

    public static String getModifySizeText(File file) {
        return getModifyDate(file) + "  " + getFileSize(file);
    }

    /**
     * The category of the file: 0 image, 1 audio, 2 video, 3 doc, 4 apk, 5 zip, or -1.
     */
    static int getTypeCode(String name) {
        // The array index is the code returned, matching ArchiveUtil's codes 0 to 5. The first
        // list that matches wins, so the order must not change.
        String[][] types = {FileTypes.IMAGE_EXTENSIONS, FileTypes.AUDIO_EXTENSIONS, FileTypes.VIDEO_EXTENSIONS,
                FileTypes.DOCUMENT_EXTENSIONS, {".apk"}, FileTypes.ARCHIVE_EXTENSIONS};
        for (int type = 0; type < types.length; type++) {
            if (matchesType(name, types[type])) return type;
        }
        return -1;
    }

    public static String getFileType(Context context, File file) {
        if (file.isDirectory()) return context.getString(R.string.floder);
        // This array is indexed by the type code, so it must stay in the same order as the lists
        // in getTypeCode.
        int[] names = {R.string.image, R.string.audio, R.string.vedio, R.string.doc, R.string.apk, R.string.zip};
        int type = getTypeCode(file.getName());
        return type == -1 ? context.getString(R.string.unknow) : context.getString(names[type]);
    }

    public static boolean matchesType(String name, String... extensions) {
        // Only the name is lowercased, so extensions must be given in lowercase: "A.JPG" matches
        // ".jpg", but ".JPG" would match nothing.
        String lowerName = name.toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (lowerName.endsWith(extension)) return true;
        }
        return false;
    }

    /**
     * Gives a doc, apk or zip file its doc_table row. Other files are found by walking the storage.
     */
    public static void addRecord(Context context, File file) {
        addNamedRecord(context, file.getName(), file.getAbsolutePath());
    }

    public static void addNamedRecord(Context context, String name, String path) {
        int type = getTypeCode(name);
        // Codes below 3 are -1 (no category), image, audio and video. None of these gets a row;
        // ArchiveUtil finds codes 0 to 2 by walking the storage.
        if (type < 3) return;
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("_type", type);
        context.getContentResolver().insert(FileTypes.DOC_URI, values);
    }

    /**
     * Drops the rows of a file, or of a folder and everything in it, from doc_table and recent_table.
     */
    public static void removeRecord(Context context, File file) {
        String path = file.getAbsolutePath();
        // The second pattern matches only entries under the folder, so removing "/s/a" also drops
        // "/s/a/x" but not "/s/ab".
        String[] args = {path, path + "/%"};
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(FileTypes.DOC_URI, "_data=? or _data like ?", args);
        resolver.delete(RecentFileUris.RECENT_URI, "_data=? or _data like ?", args);
    }

    /**
     * Moves the rows of a renamed file, or of everything in a renamed folder, to the new path.
     */
    public static void renameRecord(Context context, String oldPath, String newPath) {
        ContentResolver resolver = context.getContentResolver();
        String[] args = {oldPath, oldPath + "/%"};
        for (Uri uri : new Uri[]{FileTypes.DOC_URI, RecentFileUris.RECENT_URI}) {
            Cursor cursor = resolver.query(uri, new String[]{"_id", "_data"}, "_data=? or _data like ?", args, null);
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                // Keeps the part after the old path, so with old "/s/a" and new "/s/b" a row
                // "/s/a/x.txt" becomes "/s/b/x.txt".
                values.put("_data", newPath + cursor.getString(1).substring(oldPath.length()));
                // Each row is updated by its own _id, because every row gets a different new path.
                resolver.update(uri, values, "_id=?", new String[]{cursor.getString(0)});
            }
            cursor.close();
        }
    }

    public static void share(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(ArchiveUtil.getMimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, ArchiveUtil.getUri(context, file));
        // The flag lets the receiving app read the FileProvider content URI, which it could not
        // open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser is titled with the file's name.
        context.startActivity(Intent.createChooser(intent, file.getName()));
    }
}
