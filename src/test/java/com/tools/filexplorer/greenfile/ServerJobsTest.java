/*
 * Covers the app's start, the profile request to a local UserServer, EventBus delivery and the
 * permission-result handler, under Robolectric. The tests check what lands in SYSTEM_CONFIG_TABLE
 * and on screen. setUp clears App's static database and starts the server, so the lazily created
 * app begins each test with a new database. The work runs on background threads, so the tests poll
 * with await, which idles the main looper between looks, and use settle to let replies that are
 * already answered reach the main thread.
 */
package com.tools.filexplorer.greenfile;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.tools.filexplorer.greenfile.activity.MainActivity;
import com.tools.filexplorer.greenfile.service.FileService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import server.UserServer;
import unnamed.Event;
import unnamed.EventBus;
import unnamed.EventHelper;
import unnamed.EventListener;
import unnamed.UserInfo;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App start, the user profile report, the event bus and the permission grant.
 * The app is created lazily, on first use, so each test's App starts on a fresh database.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ServerJobsTest {

    /**
     * Started and stopped around each test; the tests register the tokens it accepts and wait on
     * its answered count.
     */
    private final UserServer server = new UserServer();
    private ServiceController<FileService> fileService;

    @Before
    public void setUp() throws Exception {
        Field database = App.class.getDeclaredField("database");
        database.setAccessible(true);
        // The field is static and would otherwise carry the previous test's database into this
        // one, so it is nulled through reflection.
        database.set(null, null);
        // The device's part: Robolectric's device has no ANDROID_ID until a run sets one.
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5f2a9c81d04e7b36");
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
        // Only tests that call openHome set fileService; the others leave it null.
        if (fileService != null) fileService.destroy();
    }

    @Test
    public void appStartStoresOneDeviceRow() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Getting the application creates App, which fills the device row in the background, so
        // the test waits for gId to appear.
        await(() -> query("select gId from SYSTEM_CONFIG_TABLE where gId is not null").size() == 1);

        List<String> row = query("select appId, appPkgName, androidId, count(*) from SYSTEM_CONFIG_TABLE");
        // A count(*) of 1 shows the start left a single row; androidId matches the value put in
        // setUp.
        assertEquals(Arrays.asList("YOUR_RALLATRO_APP_ID@default", app.getPackageName(), "5f2a9c81d04e7b36", "1"), row);
    }

    @Test
    public void homeScreenStoresTheProfileTheServerAnswers() throws Exception {
        // The server accepts only tok-7 and answers it with this profile: uid u-42 and 3
        // invitations.
        server.register("tok-7", "Ann Lee", "u-42", 3);
        storeToken("tok-7");

        openHome();
        // Opening home sends the stored token; the answer is saved into the row in the background,
        // hence the wait on usrName.
        await(() -> "Ann Lee".equals(UserSession.getUserInfo().usrName));

        UserInfo info = UserSession.getUserInfo();
        assertEquals("u-42", info.uid);
        assertEquals("tok-7", info.token);
        assertEquals(3, info.invitation_num);
    }

    @Test
    public void refusedTokenChangesNothing() throws Exception {
        server.register("tok-7", "Ann Lee", "u-42", 3);
        storeToken("tok-unknown");

        openHome();
        // A refused token gives no profile to wait for, so the test waits for the server's single
        // answer, then settles so the reply is handled before the row is read.
        await(() -> server.answered() == 1);
        settle();

        UserInfo info = UserSession.getUserInfo();
        assertEquals("tok-unknown", info.token);
        // Only the token written by storeToken is in the row; the refusal added no profile fields.
        assertNull(info.usrName);
        assertNull(info.uid);
    }

    @Test
    public void unregisteredHelperGetsNoMoreCalls() throws Exception {
        server.register("tok-7", "Ann Lee", "u-42", 3);
        List<String> kept = new ArrayList<>();
        List<String> dropped = new ArrayList<>();
        EventHelper keptHelper = new EventHelper(recorder(kept));
        EventHelper droppedHelper = new EventHelper(recorder(dropped));

        // Both helpers post the same request. droppedHelper also queues a runnable and is then
        // unregistered before the main looper next runs.
        EventBus.getInstance().post(Constants.USER_INFO_URL, "token=tok-7", keptHelper);
        EventBus.getInstance().post(Constants.USER_INFO_URL, "token=tok-7", droppedHelper);
        droppedHelper.post(() -> dropped.add("runnable"));
        EventBus.getInstance().unregister(droppedHelper);
        // The server answers both requests, yet only keptHelper hears them. The empty dropped list
        // shows that unregistering also drops the pending runnable.
        await(() -> kept.size() == 2 && server.answered() == 2);
        settle();

        assertEquals("started", kept.get(0));
        // The finished entry carries the raw response, which starts with a retCode of 0 for tok-7.
        assertTrue(kept.get(1), kept.get(1).startsWith("finished {\"retCode\":0"));
        assertEquals(Collections.emptyList(), dropped);
    }

    @Test
    public void grantRefreshesCountsAndRunsTheAnnotatedMethod() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage with registered stats lets the home screen count files; over this empty
        // storage the image count reads as the format filled with 0.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 512, 512);
        MainActivity home = openHome();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        String counted = String.format(home.getString(R.string.image_fromat), 0);
        TextView imageCount = home.findViewById(R.id.image_count);
        int[] results = new int[asked.requestedPermissions.length];

        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // A denied result neither asks again (the last request is still the same object) nor
        // refreshes the count.
        assertSame(asked, shadowOf(home).getLastRequestedPermission());
        assertNotEquals(counted, imageCount.getText().toString());

        // The system has not granted them here, so the annotated method, run after an all-granted
        // result, asks once more.
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // A new request object shows the annotated method ran and asked again. The count now reads
        // 0, so the grant also refreshed the counts.
        assertNotSame(asked, shadowOf(home).getLastRequestedPermission());
        assertEquals(counted, imageCount.getText().toString());
    }

    /** Android's part: App started FileService, so it is created and the home screen's bind reaches it. */
    private MainActivity openHome() {
        // FileService is created directly and its binder is registered for its component, so
        // MainActivity's bindService reaches it without Android starting the service.
        App app = (App) RuntimeEnvironment.getApplication();
        fileService = Robolectric.buildService(FileService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileService.class),
                fileService.get().onBind(new Intent()));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void storeToken(String token) {
        // Called for its side effect: it creates the lazily loaded App, and with it the database
        // that saveUserInfo updates.
        RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("token", token);
        UserSession.saveUserInfo(values);
    }

    private static List<String> query(String sql) {
        List<String> row = new ArrayList<>();
        // Reads only the first row, every column as a string, so count(*) comes back as "1". No
        // row gives an empty list.
        Cursor cursor = App.getDatabase().getReadableDatabase().rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) row.add(cursor.getString(i));
        }
        cursor.close();
        return row;
    }

    private static EventListener recorder(final List<String> calls) {
        return new EventListener() {
            public void onEventStarted(Event event) { calls.add("started"); }
            public void onEventFinished(Event event) { calls.add("finished " + event.getResponse()); }
            public void onEventFailed(Event event) { calls.add("failed"); }
        };
    }

    /** Runs the main looper while the background work goes on, until done or 10 s have passed. */
    static void await(Callable<Boolean> done) throws Exception {
        // 400 looks 25 ms apart make up the 10 s limit. The final call decides the result, so a
        // condition that becomes true at the last moment still passes.
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.call());
    }

    /** Lets a reply already answered reach the main thread. */
    static void settle() throws Exception {
        // Ten rounds of a 30 ms sleep followed by a main-looper idle give replies posted from
        // background threads time to arrive and run.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
