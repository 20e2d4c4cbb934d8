package com.tools.filexplorer.greenfile;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.tools.filexplorer.greenfile.db.DocFileScanService;
import com.tools.filexplorer.greenfile.service.FileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (see README): the app started the way Android starts it, from its
 * manifest's launcher, on a device with a few files. It prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The device's part: storage mounted with a size, permissions granted, files of several kinds.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(root, 16 * 1024 * 1024, 0, 8 * 1024 * 1024);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String name : new String[]{"DCIM/beach.jpg", "DCIM/cat.png", "Music/song.mp3", "Movies/clip.mp4",
                "Documents/notes.txt", "Documents/report.pdf", "Download/game.apk", "Download/photos.zip"}) {
            File file = new File(root, name);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(new byte[1024]);
            out.close();
        }

        // The launcher, as the manifest names it, after the services App started.
        startServices();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        startServices();
        settle();

        System.out.println("Home screen of " + home.getString(R.string.app_name) + ":");
        for (int id : new int[]{R.id.image_count, R.id.audio_count, R.id.vedio_count, R.id.doc_count, R.id.apk_count,
                R.id.zip_count, R.id.recent_count, R.id.private_file_count, R.id.sd_detail}) {
            System.out.println("  " + count(home, id));
        }
    }

    /**
     * Android's part for started services: creates each one the app asked for, and hands
     * FileService's binder to the screens that bind it.
     */
    static void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(FileService.class.getName())) {
                FileService service = Robolectric.buildService(FileService.class, intent).create().startCommand(0, 1).get();
                shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                        intent.getComponent(), service.onBind(intent));
            } else {
                Robolectric.buildService(DocFileScanService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /**
     * Lets the app's background work (the scan, the counts) finish and its results reach the screen.
     */
    static void settle() throws InterruptedException {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) ExecutorHolder.executor;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (executor.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) return;
            Thread.sleep(25);
        }
    }

    static String count(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
