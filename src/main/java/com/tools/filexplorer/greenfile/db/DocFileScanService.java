/*
 * Rebuilds the document index each time the service is started. On the shared executor it walks
 * external storage for files with any extension in FileTypes.ALL_EXTENSIONS. It gives each path a
 * type code and replaces all rows of the doc provider in one applyBatch call. It then broadcasts
 * an action so listeners can reload. Any exception is printed and the flag is still cleared, so a
 * failed scan does not block the next start.
 */
package com.tools.filexplorer.greenfile.db;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.tools.filexplorer.greenfile.ExecutorHolder;
import unnamed.ArchiveUtil;
import unnamed.FileUtils;

public class DocFileScanService extends Service {

    volatile boolean isScanning;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // This flag only keeps a second scan from being queued while one runs. It is set here and
        // cleared on the executor thread; volatile lets this thread see it cleared.
        if (!isScanning) {
            isScanning = true;
            ExecutorHolder.executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<String> results = new ArrayList<String>();
                        // The search starts at the root of external storage, so the whole tree is
                        // walked on every scan.
                        File searchFile = Environment.getExternalStorageDirectory().getAbsoluteFile();

                        ArchiveUtil.collectFiles(searchFile, results, FileTypes.ALL_EXTENSIONS);

                        ContentResolver cr = getContentResolver();
                        cr.delete(FileTypes.DOC_URI, null, null);
                        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                        // The batch opens with another delete of all rows, so anything inserted
                        // between the direct delete above and this batch is cleared before the new
                        // paths go in.
                        ops.add(ContentProviderOperation.newDelete(FileTypes.DOC_URI).build());
                        // With no results the batch holds only the delete, so the table ends up
                        // empty.
                        int len = results.size();
                        if (len > 0) {
                            for (int i = 0; i < len; i++) {
                                String filePath = results.get(i);
                                ContentValues cv = new ContentValues();
                                cv.put("_data", filePath);
                                // Paths matched by DOCUMENT_EXTENSIONS get 3 and paths matched by
                                // ".apk" get 4. Any other collected path keeps 5.
                                int type = 5;
                                if (FileUtils.matchesType(filePath,
                                        FileTypes.DOCUMENT_EXTENSIONS)) {
                                    type = 3;
                                } else if (FileUtils.matchesType(filePath, ".apk")) {
                                    type = 4;
                                }

                                cv.put("_type", type);
                                ops.add(ContentProviderOperation.newInsert(FileTypes.DOC_URI)
                                        .withValues(cv).build());
                            }
                        }
                        // The authority must be the same one the doc provider registers, or the
                        // batch cannot be routed to it.
                        cr.applyBatch("com.tools.filexplorer.greenfile.doc", ops);
                        // The broadcast sits inside the try, so it is only sent after the batch
                        // was applied without an exception.
                        sendBroadcast(new Intent("com.zwhd.fileexplorer.docchange.action"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isScanning = false;
                }
            });
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
