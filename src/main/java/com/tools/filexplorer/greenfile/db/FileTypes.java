/*
 * Extension lists used to collect and classify files, and the parsed URI of the doc provider.
 * ALL_EXTENSIONS is DOCUMENT_EXTENSIONS, then ".apk", then ARCHIVE_EXTENSIONS.
 */
package com.tools.filexplorer.greenfile.db;

import android.net.Uri;

public final class FileTypes {

    /**
     * The scan service collects files by this list, so an extension has to be listed here for a
     * file to be indexed at all.
     */
    public final static String[] ALL_EXTENSIONS = new String[]{
            ".txt", ".html", ".doc", ".xls", ".pdf", ".csv", ".apk", ".zip", ".jar", ".rar"
    };

    public final static String[] DOCUMENT_EXTENSIONS = new String[]{
            ".txt", ".html", ".doc", ".xls", ".pdf", ".csv"
    };

    public final static String[] ARCHIVE_EXTENSIONS = new String[]{
            ".zip", ".jar", ".rar"
    };

    public final static String[] AUDIO_EXTENSIONS = new String[]{
            ".mp3", ".wav", ".m4a", ".mid", ".xmf", ".ogg", ".amr", ".aac"
    };

    public final static String[] VIDEO_EXTENSIONS = new String[]{
            ".mp4", ".ts", ".3gp"
    };

    public final static String[] IMAGE_EXTENSIONS = new String[]{
            ".png", ".jpg", ".jpeg", ".gif", ".bmp"
    };

    public final static Uri DOC_URI = Uri.parse(DocFileContentProvider.DOC_CONTENT_URI);

}
