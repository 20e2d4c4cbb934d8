/*
 * Drives the transfer screen under Robolectric. It covers the Send tab's queue, picking a device
 * and sending to the FileService over loopback, then the Receive tab's opening and deleting of
 * what arrived, and how a closing screen lets go of the receive progress dialog. Each test writes
 * files under root with write, opens TransferManagerActivity through open (paths go in the
 * bundle_params list), clicks views and then runs the main looper with idle or await. Files travel
 * over real sockets off the main thread, so await polls a condition while stepping the looper in
 * 16 ms frames, failing after 5 s. row and await report their finds through one-element arrays,
 * because anonymous classes can only capture final locals.
 */
package com.tools.filexplorer.greenfile;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tools.filexplorer.greenfile.activity.FileListActivity;
import com.tools.filexplorer.greenfile.activity.TransferManagerActivity;
import com.tools.filexplorer.greenfile.db.RecentFileUris;
import com.tools.filexplorer.greenfile.host.ShadowWifiDirectRadio;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;

import unnamed.CantFindDevicesDialog;
import unnamed.DeleteDialog;
import unnamed.DeviceListDialog;
import unnamed.FileSendAdapter;
import unnamed.ReceiveFileDialog;
import unnamed.ReceiveFileFragment;
import unnamed.SendFilesFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The transfer screen: the Send tab sends over the stand-in Wi-Fi Direct radio to this machine's
 * FileService; the Receive tab lists, opens and deletes what arrived.
 */
public class TransferTest extends Device {

    @Test
    public void queuedFileReachesPeerWhileBoundScreenShowsProgress() throws Exception {
        // 300 × 1024 = 307200 bytes from the fixed seed 7, so every run sends the same content and
        // the byte-for-byte comparison below is repeatable.
        final byte[] bytes = new byte[300 * 1024];
        new Random(7).nextBytes(bytes);
        File source = write("Download/photo.jpg", bytes);
        // Received files land in ReciverFile under root; the last test finds late.bin in the same
        // folder. A FileListActivity opened on it through bundle_params2 is the bound screen whose
        // dialog and list are checked later.
        final File inbox = new File(root, "ReciverFile");

        // Services start before anything connects to FILE_PORT; without a receiver the send has
        // nowhere to go.
        startServices();
        FileListActivity list = Robolectric.buildActivity(FileListActivity.class,
                new Intent().putExtra("bundle_params2", inbox.getAbsolutePath())).setup().get();
        final RecyclerView listed = list.findViewById(R.id.itemList);

        // Peers are set before the send click, because the search that click starts reads them;
        // one peer gives a device list of one row.
        ShadowWifiDirectRadio.setPeers(peer("Pixel 7", "02:00:00:00:00:01"));
        // Passing the source path queues it at once, so start_send is enabled; the chooser test
        // shows it disabled on an empty queue.
        TransferManagerActivity transfer = open(source.getAbsolutePath());
        transfer.findViewById(R.id.start_send).performClick();
        idle();
        // With a peer present the latest dialog is the device list; with none it is
        // CantFindDevicesDialog, as the next test checks.
        Dialog devices = ShadowDialog.getLatestDialog();
        assertTrue(devices instanceof DeviceListDialog);
        row((RecyclerView) devices.findViewById(R.id.recycleView), R.id.item_name, "Pixel 7").performClick();

        final File arrived = new File(inbox, "photo.jpg");
        // Only the length is polled, because the bytes are written by other threads; the full
        // content check follows once the sizes match.
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return arrived.length() == bytes.length;
            }
        });
        assertArrayEquals(bytes, Files.readAllBytes(arrived.toPath()));

        // The sending row shows the whole file sent, and its remove button is back.
        final RecyclerView queue = transfer.findViewById(R.id.recycleView);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // findViewHolderForAdapterPosition is null until row 0 is laid out, hence the null
                // check inside the poll.
                FileSendAdapter.SendViewHolder row = (FileSendAdapter.SendViewHolder) queue.findViewHolderForAdapterPosition(0);
                return row != null && row.progressBar.getProgress() == 100 && row.removeView.getVisibility() == View.VISIBLE;
            }
        });

        // The bound screen showed the receive progress and closed it at the end; the broadcast
        // reloaded its list.
        final ReceiveFileDialog[] progress = new ReceiveFileDialog[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                // getShownDialogs still holds a dialog after it is dismissed, so the
                // ReceiveFileDialog is found here even once closed; the condition then needs it
                // hidden and the inbox list to hold exactly one entry.
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog instanceof ReceiveFileDialog) progress[0] = (ReceiveFileDialog) dialog;
                }
                return progress[0] != null && !progress[0].isShowing() && listed.getAdapter().getItemCount() == 1;
            }
        });
        // The closed dialog keeps its last values: the received name and a full bar of 100.
        assertEquals("photo.jpg", ((TextView) progress[0].findViewById(R.id.file_name)).getText().toString());
        assertEquals(100, ((android.widget.ProgressBar) progress[0].findViewById(R.id.progressBar)).getProgress());

        // The Receive tab lists it.
        transfer.findViewById(R.id.reciver_files).performClick();
        // idle lets the tab switch run before the Receive tab's list is searched.
        idle();
        row(receivedList(transfer), R.id.item_file_name, "photo.jpg");
    }

    @Test
    public void chooserQueuesPickedFileAndRemoveTakesItOut() throws Exception {
        File song = write("Music/song.mp3", new byte[10]);
        TransferManagerActivity transfer = open();
        View send = transfer.findViewById(R.id.start_send);
        // An empty queue leaves send disabled; adding a file enables it and removing it disables
        // it again.
        assertFalse(send.isEnabled());

        transfer.findViewById(R.id.add_files).performClick();
        // The chooser's list opens on a folder holding Music, so Music is tapped to enter it and
        // song.mp3 to pick it.
        RecyclerView entries = ShadowDialog.getLatestDialog().findViewById(R.id.itemList);
        row(entries, R.id.file_name, "Music").performClick();
        row(entries, R.id.file_name, "song.mp3").performClick();

        RecyclerView queue = transfer.findViewById(R.id.recycleView);
        // Queued rows show the absolute path, not just the name.
        View queued = row(queue, R.id.item_file_path, song.getAbsolutePath());
        assertTrue(send.isEnabled());

        queued.findViewById(R.id.item_remove).performClick();
        idle();
        assertEquals(0, queue.getAdapter().getItemCount());
        assertFalse(send.isEnabled());
    }

    @Test
    public void noPeerShowsCantFindDevicesWhoseConfirmSearchesAgain() throws Exception {
        // No arguments gives an empty peer list, so the search finds nobody.
        ShadowWifiDirectRadio.setPeers();
        TransferManagerActivity transfer = open(write("notes.txt", new byte[1]).getAbsolutePath());
        transfer.findViewById(R.id.start_send).performClick();
        idle();
        Dialog none = ShadowDialog.getLatestDialog();
        assertTrue(none instanceof CantFindDevicesDialog);

        // The peer is added only after the first dialog is up, so it is the search started by
        // confirm that finds Tablet.
        ShadowWifiDirectRadio.setPeers(peer("Tablet", "02:00:00:00:00:02"));
        none.findViewById(R.id.comfirm).performClick();
        idle();
        Dialog devices = ShadowDialog.getLatestDialog();
        assertTrue(devices instanceof DeviceListDialog);
        row((RecyclerView) devices.findViewById(R.id.recycleView), R.id.item_name, "Tablet");
    }

    @Test
    public void receiveTabOpensReceivedFileAndDeletesItAfterConfirm() throws Exception {
        // Files placed straight in ReciverFile count as received; the album folder with one file
        // inside checks that a non-empty folder survives delete.
        File file = write("ReciverFile/notes.txt", "hello".getBytes("UTF-8"));
        File album = write("ReciverFile/album/pic.jpg", new byte[1]).getParentFile();
        // Turned, the screen is made again; switching tabs still hides the Send tab.
        TransferManagerActivity transfer = Robolectric.buildActivity(TransferManagerActivity.class, new Intent()).setup().recreate().get();
        idle();
        transfer.findViewById(R.id.reciver_files).performClick();
        idle();
        assertTrue(transfer.getSupportFragmentManager().findFragmentByTag(SendFilesFragment.TAG).isHidden());
        RecyclerView received = receivedList(transfer);
        View row = row(received, R.id.item_file_name, "notes.txt");

        row.performClick();
        // Opening goes through ACTION_VIEW with a URI from the app's file provider authority, and
        // it also records the path in the recent table, queried here by _data.
        Intent view = shadowOf(transfer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.tools.filexplorer.greenfile.fileprovider", view.getData().getAuthority());
        Cursor recent = transfer.getContentResolver().query(RecentFileUris.RECENT_URI, null, "_data=?",
                new String[]{file.getAbsolutePath()}, null);
        assertEquals(1, recent.getCount());
        recent.close();
        assertTrue(file.exists());

        // Delete asks first; the file goes only after the confirm click, which leaves the album
        // row as the single remaining item.
        row.findViewById(R.id.item_remove).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof DeleteDialog);
        confirm.findViewById(R.id.comfirm).performClick();
        idle();
        assertFalse(file.exists());
        assertEquals(1, received.getAdapter().getItemCount());

        // A folder with files in it is not deleted, so its row stays.
        row(received, R.id.item_file_name, "album").findViewById(R.id.item_remove).performClick();
        // The confirm reference found for the first delete is clicked again here for the album
        // row.
        confirm.findViewById(R.id.comfirm).performClick();
        idle();
        assertTrue(album.isDirectory());
        assertEquals(1, received.getAdapter().getItemCount());
    }

    @Test
    public void aScreenThatClosesLetsGoOfTheTransferProgress() throws Exception {
        startServices();
        ActivityController<FileListActivity> screen = Robolectric.buildActivity(FileListActivity.class,
                new Intent().putExtra("bundle_params2", root.getAbsolutePath())).setup();
        settle();
        // Talks to FileService straight over loopback in the format a sender uses: writeUTF name,
        // writeLong length, then raw bytes.
        Socket peer = new Socket(InetAddress.getLoopbackAddress(), Constants.FILE_PORT);
        DataOutputStream out = new DataOutputStream(peer.getOutputStream());
        // late.bin declares 4 bytes but only one is sent, so the receive stays open and can report
        // partial progress.
        out.writeUTF("late.bin");
        out.writeLong(4);
        out.write(1);
        out.flush();
        // The first report is on its way to the screen when it pauses, and reaches it in the
        // background; closing the screen closes the dialog.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        // The loop above waits, at most 500 × 10 ms, until the main looper has work queued,
        // meaning the first report is on its way; pause comes right after so that report is
        // delivered to a paused screen.
        screen.pause();
        idle();
        screen.stop().destroy();
        // After destroy no ReceiveFileDialog may still be showing.
        assertEquals(0, showing());

        // Later reports reach no closed screen.
        out.write(2);
        // A second byte brings the file to 2 of 4 bytes; the socket stays open, so the receive is
        // still running.
        out.flush();
        final File arrived = new File(root, "ReciverFile/late.bin");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return arrived.length() == 2;
            }
        });
        // The extra 100 ms and idle give any report made after the second byte time to reach the
        // main looper, so the zero count also covers late messages.
        Thread.sleep(100);
        idle();
        assertEquals(0, showing());
        peer.close();
    }

    /**
     * Dismissed dialogs stay in getShownDialogs, so isShowing keeps the count to those still on
     * screen.
     */
    static int showing() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ReceiveFileDialog && dialog.isShowing()) count++;
        }
        return count;
    }

    /**
     * The bundle_params list is added only when paths are given, so open() with none starts with
     * an empty queue; idle runs the work queued by setup.
     */
    TransferManagerActivity open(String... queued) {
        Intent intent = new Intent();
        if (queued.length > 0) intent.putStringArrayListExtra("bundle_params", new ArrayList<String>(Arrays.asList(queued)));
        TransferManagerActivity activity = Robolectric.buildActivity(TransferManagerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Creates the parent folders first, then writes exactly these bytes; FileOutputStream replaces
     * any existing file.
     */
    File write(String path, byte[] bytes) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    /**
     * Only the name and address are set; the device list matches rows by item_name.
     */
    static WifiP2pDevice peer(String name, String address) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = address;
        return device;
    }

    /**
     * getView is non-null only once the Receive fragment has a view, so callers click its tab and
     * idle first.
     */
    static RecyclerView receivedList(TransferManagerActivity transfer) {
        return transfer.getSupportFragmentManager().findFragmentByTag(ReceiveFileFragment.TAG).getView().findViewById(R.id.recycleView);
    }

    /**
     * The row of the list whose text view textId shows text, once it is on screen.
     */
    static View row(final RecyclerView list, final int textId, final String text) throws Exception {
        // Scans the laid-out children rather than adapter items, so a row off screen is not found.
        // When several rows match, the last one wins, and no match fails inside await after 5 s.
        final View[] found = new View[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView label = list.getChildAt(i).findViewById(textId);
                    if (label != null && text.equals(label.getText().toString())) found[0] = list.getChildAt(i);
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    static void idle() {
        // Runs everything already due on the main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, a frame at a time, until the condition holds; at most 5 s.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time: the assertion fails the test once 5000 ms pass without
        // the condition holding.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("not within 5 s", System.currentTimeMillis() < end);
            // Each round sleeps 10 ms to give background threads time, then advances the looper
            // clock by 16 ms so delayed UI work runs.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }
}
