package com.tools.filexplorer.greenfile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tools.filexplorer.greenfile.db.DocFileScanService;
import com.tools.filexplorer.greenfile.service.FileService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part in a run, which Android does on a phone: storage mounted with a size, the
 * permissions granted, the services the app starts created, files placed on the storage. The
 * start example and the tests run the app on it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Device {

    protected static final String[] PERMISSIONS = {android.Manifest.permission.INTERNET, android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    protected Application app;
    protected File root;
    private final Map<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();

    @Before
    public void mountStorage() throws Exception {
        Field database = App.class.getDeclaredField("database");
        database.setAccessible(true);
        database.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the storage paths of the first run in a static cache; each run has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(root, 16 * 1024 * 1024, 0, 8 * 1024 * 1024);
        shadowOf(app).grantPermissions(PERMISSIONS);
        // As on a phone, unbinding does not report the connection as lost.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    @After
    public void stopServices() {
        for (ServiceController<?> service : services.values()) {
            service.destroy();
        }
    }

    /**
     * A file of 1 KB under the storage root, modified at the given second.
     */
    protected File file(String path, long second) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[1024]);
        out.close();
        file.setLastModified(second * 1000);
        return file;
    }

    /**
     * Creates each service the app asked for (or binds), once, as Android does, hands each new
     * start to it, and hands FileService's binder to the screens that bind it.
     */
    protected void startServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (services.containsKey(name)) {
                services.get(name).startCommand(0, 1);
            } else if (name.equals(FileService.class.getName())) {
                ServiceController<FileService> service = Robolectric.buildService(FileService.class, intent).create().startCommand(0, 1);
                shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.get().onBind(intent));
                services.put(name, service);
            } else {
                services.put(name, Robolectric.buildService(DocFileScanService.class, intent).create().startCommand(0, 1));
            }
        }
    }

    /**
     * Starts the activity an intent names, as Android would, and lets its first work finish.
     */
    protected Activity launch(Intent intent) throws Exception {
        startServices();
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
        startServices();
        settle();
        return activity;
    }

    /**
     * The app from its manifest's launcher: the splash, then the home screen it opens.
     */
    protected Activity openHome() throws Exception {
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return launch(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Lets the app's background work finish and its results reach the screen.
     */
    protected static void settle() throws InterruptedException {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) ExecutorHolder.executor;
        // Quiet for five looks in a row: a task handed to a new thread is not counted at once.
        for (int i = 0, quiet = 0; i < 500 && quiet < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = executor.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            Thread.sleep(10);
        }
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The row of a list that shows the name, laid out as on a screen.
     */
    protected static View row(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.file_name);
            if (title != null && title.getText().toString().equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }
}
