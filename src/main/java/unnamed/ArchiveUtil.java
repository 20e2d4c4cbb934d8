package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.tools.filexplorer.greenfile.db.FileTypes;
import com.tools.filexplorer.greenfile.db.RecentFileUris;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Storage sizes, the file categories, search, and copy, zip, unzip and open. Type codes are 0
 * image, 1 audio, 2 video, 3 doc, 4 apk, 5 zip, 6 search, 7 private and 8 recent.
 */
public class ArchiveUtil {

    static final String[][] WALKED_TYPES = {FileTypes.IMAGE_EXTENSIONS, FileTypes.AUDIO_EXTENSIONS, FileTypes.VIDEO_EXTENSIONS};

    static boolean storageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * -1 when no storage is mounted.
     */
    public static long getTotalSize() {
        if (!storageMounted()) return -1;
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
    }

    /**
     * -1 when no storage is mounted.
     */
    public static long getAvailableSize() {
        if (!storageMounted()) return -1;
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }

    public static int getFileCount(Context context, int type) {
        return queryFiles(context, type, null, null, false).size();
    }

    public static long getTypeSize(Context context, int type) {
        long size = 0;
        for (File file : queryFiles(context, type, null, null, false)) {
            size += file.length();
        }
        return size;
    }

    /**
     * With a key, the entries under path (the storage root when null) whose names hold it: the
     * whole subtree when recursive, else the direct children. Without one, the category's files.
     */
    public static List<File> queryFiles(Context context, int type, String key, File path, boolean recursive) {
        List<File> files = new ArrayList<File>();
        if (!TextUtils.isEmpty(key)) {
            search(path == null ? Environment.getExternalStorageDirectory() : path, key.toLowerCase(Locale.ROOT), recursive, files);
            return files;
        }
        switch (type) {
            case 0:
            case 1:
            case 2:
                List<String> paths = new ArrayList<String>();
                collectFiles(Environment.getExternalStorageDirectory(), paths, WALKED_TYPES[type]);
                for (String filePath : paths) {
                    files.add(new File(filePath));
                }
                break;
            case 3:
            case 4:
            case 5:
                addRows(context, FileTypes.DOC_URI, "_type=?", new String[]{String.valueOf(type)}, files);
                break;
            case 7:
                for (String filePath : AccountManager.getInstance().getPrivateFiles()) {
                    if (new File(filePath).exists()) files.add(new File(filePath));
                }
                break;
            case 8:
                addRows(context, RecentFileUris.RECENT_URI, null, null, files);
                break;
        }
        return files;
    }

    static void addRows(Context context, Uri uri, String selection, String[] args, List<File> files) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, args, null);
        while (cursor.moveToNext()) {
            File file = new File(cursor.getString(0));
            if (file.exists() && !files.contains(file)) files.add(file);
        }
        cursor.close();
    }

    static void search(File dir, String key, boolean recursive, List<File> results) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.getName().startsWith(".")) continue;
            if (child.getName().toLowerCase(Locale.ROOT).contains(key)) results.add(child);
            if (recursive && child.isDirectory()) search(child, key, true, results);
        }
    }

    /**
     * Adds the paths of the files under dir whose names end in one of the extensions. Hidden
     * (dot) files and folders are passed over.
     */
    public static void collectFiles(File dir, List<String> results, String[] extensions) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.getName().startsWith(".")) continue;
            if (child.isDirectory()) {
                collectFiles(child, results, extensions);
            } else if (FileUtils.matchesType(child.getName(), extensions)) {
                results.add(child.getAbsolutePath());
            }
        }
    }

    static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
    }

    /**
     * Copies one file. A folder, or a file onto itself, is not copied.
     */
    public static boolean copy(File source, File dest) {
        if (!source.isFile() || source.equals(dest)) return false;
        try (OutputStream out = new FileOutputStream(dest)) {
            copyStream(new FileInputStream(source), out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Packs the files into a new archive beside the first, named after it ("a.txt" gives "a.zip",
     * then "a(1).zip" and on). Returns its path, or null when it could not be written.
     */
    public static String zip(File... files) {
        File folder = files[0].getParentFile();
        String name = files[0].getName();
        if (name.lastIndexOf('.') > 0) name = name.substring(0, name.lastIndexOf('.'));
        File zipFile = new File(folder, name + ".zip");
        for (int index = 1; zipFile.exists(); index++) {
            zipFile = new File(folder, name + "(" + index + ").zip");
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                copyStream(new FileInputStream(file), out);
                out.closeEntry();
            }
            return zipFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            zipFile.delete();
            return null;
        }
    }

    /**
     * Extracts the archive into a folder beside it, named after it ("a.zip" into "a"), over any
     * files of the same names. Returns the extracted paths, or null when it could not be read.
     */
    public static List<String> unzip(File archive) {
        String name = archive.getName();
        File folder = new File(archive.getParentFile(), name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        List<String> paths = new ArrayList<String>();
        try (ZipFile zipFile = new ZipFile(archive)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        copyStream(zipFile.getInputStream(entry), out);
                    }
                }
                paths.add(file.getAbsolutePath());
            }
            return paths;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    static String getMimeType(File file) {
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }

    /**
     * Hands the file to the app that views its type.
     */
    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(context, file), getMimeType(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
