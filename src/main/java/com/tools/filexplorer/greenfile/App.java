/*
 * Application entry point that sets process-wide state before any screen runs. onCreate stores the
 * instance, sets config, initialises the shortcut helper, and builds an app id from a manifest
 * channel. It then reports that id, starts FileService and initialises the ad SDK with
 * LoadingActivity. getDatabase lazily creates one shared database helper.
 */
package com.tools.filexplorer.greenfile;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;

import com.tools.filexplorer.greenfile.activity.LoadingActivity;
import com.tools.filexplorer.greenfile.db.GreenFileOpenHelper;
import com.tools.filexplorer.greenfile.service.FileService;

import unnamed.AppConfig;
import unnamed.DeviceHelper;
import unnamed.FileUtils;
import unnamed.ShortcutHelper;
import unnamed.UserSession;

public class App extends Application {

    public static App instance;

    private static GreenFileOpenHelper database;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        AppConfig.debugMode = false;
        ShortcutHelper.init(this);

        // Reads the UMENG_CHANNEL manifest meta-data, defaulting to null.
        String channel = FileUtils.getMetaData(this, "UMENG_CHANNEL", null);
        String appId = "YOUR_RALLATRO_APP_ID";

        // The channel, if any, is appended to the app id
        if (!TextUtils.isEmpty(channel)) {
            // For example, id A with channel c becomes A@c; without a channel the id is used
            // unchanged.
            appId = appId + "@" + channel;
        }

        registerApp(appId);

        startService(new Intent(App.this, FileService.class));

        com.rallatro.smtadlibrary.RallaTroSdk.init(this, appId, LoadingActivity.class);
    }

    /**
     * Reports twice with one shared values object: first the id and package at once, then on a
     * worker thread the same fields plus gId and androidId.
     */
    private final void registerApp(String appId) {
        if (TextUtils.isEmpty(appId)) return;

        final ContentValues values = new ContentValues();
        values.put("appId", appId);
        values.put("appPkgName", getPackageName());

        UserSession.report(values);

        ExecutorHolder.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Depends on App.instance, which onCreate sets before calling this.
                    String gId = DeviceHelper.getGId(App.instance);
                    String androidId = FileUtils.getAndroidId(App.instance);
                    values.put("gId", gId);
                    values.put("androidId", androidId);

                    UserSession.report(values);
                } catch (Exception e) {
                    // A failed device lookup skips only the second report.
                    e.printStackTrace();
                }
            }
        });
    }


    static final Object databaseLock = new Object();

    /**
     * The method locks on the class and the block on databaseLock; the helper is built on the
     * first call and reused. It needs instance, so call it only after onCreate.
     */
    public static final synchronized GreenFileOpenHelper getDatabase() {
        synchronized (databaseLock) {
            if (database == null) {
                database = new GreenFileOpenHelper(instance);
            }
            return database;
        }
    }
}
