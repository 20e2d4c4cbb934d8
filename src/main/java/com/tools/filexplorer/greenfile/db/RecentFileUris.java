/*
 * Holds the parsed URI of the recent-files provider for callers.
 */
package com.tools.filexplorer.greenfile.db;

import android.net.Uri;

public final class RecentFileUris {

    public final static Uri RECENT_URI = Uri.parse(RecentFileContentProvider.RECENT_CONTENT_URI);
}
