/*
 * Checks MainActivity: the category counts, storage line and usage bar, where each tap leads, the
 * pinned shortcut, pressing back twice to leave, search over all storage and the password gate on
 * the private entry. Each test prepares files with Device's file and opens the home screen with
 * openHome. It then reads views, or the next started activity recorded by the Robolectric shadow,
 * and checks the intent's component and its bundle_params, bundle_params1 and bundle_params2
 * extras.
 */
package com.tools.filexplorer.greenfile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.tools.filexplorer.greenfile.Device;
import com.tools.filexplorer.greenfile.R;
import com.tools.filexplorer.greenfile.db.DocFileScanService;
import com.tools.filexplorer.greenfile.view.SdcardUseView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.AccountManager;
import unnamed.FileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeScreenTest extends Device {

    @Test
    public void countsStorageLineAndBarFollowTheFilesAndTheScan() throws Exception {
        file("DCIM/a.jpg", 1);
        file("DCIM/b.png", 1);
        // .c.png starts with a dot and is not counted, so Images shows 2.
        file("DCIM/.c.png", 1);
        file("Music/d.mp3", 1);
        file("e.mp4", 1);
        file("Documents/f.txt", 1);
        file("g.apk", 1);
        file("h.zip", 1);
        View home = openHome().getWindow().getDecorView();

        assertEquals("Images (2)", text(home, R.id.image_count));
        assertEquals("Music (1)", text(home, R.id.audio_count));
        assertEquals("Videos (1)", text(home, R.id.vedio_count));
        assertEquals("Documents (1)", text(home, R.id.doc_count));
        assertEquals("Apps (1)", text(home, R.id.apk_count));
        assertEquals("Archives (1)", text(home, R.id.zip_count));
        assertEquals("Recent (0)", text(home, R.id.recent_count));
        assertEquals("Private (0)", text(home, R.id.private_file_count));
        // Sizes are shown in G with two decimals: 32.00 free of 64.00.
        assertEquals("Available 32.00G / Total 64.00G", text(home, R.id.sd_detail));
        // segments is private, so reflection reads the bar. Six segments are 1024 bytes except the
        // one holding both counted images (2048). The seventh is the used space left over: 32 ×
        // 1024³ − 7 × 1024 = 34359738368 − 7168 = 34359731200.
        Field field = SdcardUseView.class.getDeclaredField("segments");
        field.setAccessible(true);
        float[] sizes = new float[7];
        SdcardUseView.Segment[] segments = (SdcardUseView.Segment[]) field.get(home.findViewById(R.id.sd_capacity_detail));
        for (int i = 0; i < 7; i++) sizes[i] = segments[i].size;
        float other = 32L * 1024 * 1024 * 1024 - 7 * 1024;
        assertEquals(java.util.Arrays.toString(new float[]{1024, 1024, 2048, 1024, 1024, 1024, other}), java.util.Arrays.toString(sizes));

        // A new document is counted once the scan has run again and broadcast.
        file("Documents/i.pdf", 1);
        // Adding the file alone changes nothing; the count updates only after DocFileScanService
        // is started, services run and the screen settles.
        app.startService(new Intent(app, DocFileScanService.class));
        startServices();
        settle();
        assertEquals("Documents (2)", text(home, R.id.doc_count));
    }

    @Test
    public void tapsOpenTheListsAndWithoutStorageOnlyTransferWorks() throws Exception {
        Activity home = openHome();
        home.findViewById(R.id.zip_count).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FileListActivity.class.getName(), intent.getComponent().getClassName());
        // Archives pass list type 5 with bundle_params1 true; the sd_card tile passes root in
        // bundle_params2 with bundle_params1 false.
        assertEquals(5, intent.getIntExtra("bundle_params", -1));
        assertTrue(intent.getBooleanExtra("bundle_params1", false));
        home.findViewById(R.id.sd_card).performClick();
        intent = shadowOf(home).getNextStartedActivity();
        assertEquals(root.getAbsolutePath(), intent.getStringExtra("bundle_params2"));
        assertFalse(intent.getBooleanExtra("bundle_params1", true));

        // With storage removed, a new home screen ignores category taps and starts nothing, but
        // transfer_file still opens TransferManagerActivity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.image_count).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.transfer_file).performClick();
        assertEquals(TransferManagerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theShortcutIsRequestedOnceAndOpensTheSplash() throws Exception {
        Activity home = openHome();
        // A second home screen must not pin another shortcut: exactly one remains, pointing at
        // LoadingSActivity and labelled with the app name.
        Robolectric.buildActivity(MainActivity.class).setup();
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(LoadingSActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
        assertEquals(home.getString(R.string.app_name), pinned.get(0).getShortLabel());

        Activity splash = launch(pinned.get(0).getIntent());
        // One second of looper time is enough for the splash to start MainActivity and finish.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backTwiceWithinTheDelayLeaves() throws Exception {
        Activity home = openHome();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back toasts exit_tip. After 1600 ms the next press counts as a new first
        // press, so only a third press, right after it, finishes.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(home.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
        Thread.sleep(1600);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void searchRunsOverTheWholeStorageOnlyWithAKey() throws Exception {
        file("Documents/deep/plan.txt", 1);
        Activity home = openHome();
        // An empty key toasts input_key_word and starts nothing.
        home.findViewById(R.id.search_btn).performClick();
        assertEquals(home.getString(R.string.input_key_word), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        ((EditText) home.findViewById(R.id.search_key)).setText("PLAN");
        home.findViewById(R.id.search_btn).performClick();
        FileListActivity list = (FileListActivity) launch(shadowOf(home).getNextStartedActivity());
        // Search lists are type 6 and find Documents/deep/plan.txt from PLAN, so the search goes
        // into subfolders and ignores case.
        assertEquals(6, list.listType);
        assertEquals(1, list.fileAdapter.files.size());
    }

    @Test
    public void thePrivateEntryAsksForThePasswordOnceOneIsSet() throws Exception {
        Activity home = openHome();
        home.findViewById(R.id.private_file_count).performClick();
        // With no password set, the private entry opens list type 7 straight away.
        assertEquals(7, shadowOf(home).getNextStartedActivity().getIntExtra("bundle_params", -1));

        File hidden = file(".secret.txt", 1);
        // Once a private file is stored with an encoded password, the entry asks for it first; a
        // wrong one toasts pass_err, and the right one opens the list with the hidden file first.
        AccountManager.updatePrivateFile(hidden, FileUtils.encodePassword("1234"), false);
        home.findViewById(R.id.private_file_count).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        enterPassword("9999");
        assertEquals(home.getString(R.string.pass_err), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.private_file_count).performClick();
        enterPassword("1234");
        FileListActivity list = (FileListActivity) launch(shadowOf(home).getNextStartedActivity());
        assertEquals(hidden, list.fileAdapter.files.get(0));
    }

    /**
     * The latest dialog must be showing; the password goes into its pass field before confirm.
     */
    static void enterPassword(String password) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.pass)).setText(password);
        dialog.findViewById(R.id.comfirm).performClick();
    }
}
