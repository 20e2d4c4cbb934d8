/*
 * Exercises FileListActivity as a user would. It covers browsing with crumbs and back, category
 * lists, search, new folders, sorting and view mode, multi-select actions, and the row buttons for
 * open, rename, details, share, transfer, copy, move, delete, zip, unzip and private. Tests create
 * files with Device's file, reach the screen through browse or launch, press row buttons with tap
 * and answer dialogs with answer and choose, each ending in settle. Results are checked in three
 * places: the adapter's files through names, the disk, and the provider tables counted by rows
 * through a _data match. top finds the newest dialog still showing, and answer and choose act on
 * it.
 */
package com.tools.filexplorer.greenfile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.tools.filexplorer.greenfile.Device;
import com.tools.filexplorer.greenfile.R;
import com.tools.filexplorer.greenfile.db.FileTypes;
import com.tools.filexplorer.greenfile.db.RecentFileUris;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FileListTest extends Device {

    /**
     * The storage root, opened from the home screen's explorer button.
     */
    FileListActivity browse() throws Exception {
        // The explorer button only starts an intent; launch then builds the list screen from the
        // next started activity.
        MainActivity home = (MainActivity) openHome();
        home.findViewById(R.id.explorer).performClick();
        return (FileListActivity) launch(shadowOf(home).getNextStartedActivity());
    }

    static List<String> names(FileListActivity list) {
        List<String> names = new ArrayList<String>();
        // Reads fileAdapter.files directly, so the order is the adapter's display order.
        for (File file : list.fileAdapter.files) names.add(file.getName());
        return names;
    }

    void tap(FileListActivity list, String name, int id) throws Exception {
        // Finds the row by file name, then clicks the view with the given id inside it, such as
        // R.id.file to open or select, or R.id.rename.
        row(list.fileList, name).findViewById(id).performClick();
        settle();
    }

    /**
     * Clicks a button of the dialog on top, after typing the text into its field when one is given.
     */
    static void answer(int field, String text, int button) throws Exception {
        Dialog dialog = top();
        // When text is null the field id is not used, so confirm-only dialogs are answered with 0.
        if (text != null) ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(button).performClick();
        settle();
    }

    static Dialog top() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog backwards so dismissed ones are skipped; with none
        // showing it fails with "no dialog".
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        throw new AssertionError("no dialog");
    }

    /**
     * In the folder chooser on top: opens the folders one in another, then confirms.
     */
    static void choose(String... folders) throws Exception {
        Dialog dialog = top();
        for (String folder : folders) {
            // settle runs before each row search so the folder opened by the previous tap has
            // listed its entries.
            settle();
            row((RecyclerView) dialog.findViewById(R.id.itemList), folder).performClick();
        }
        settle();
        // Confirming with no text picks the folder now open in the chooser.
        answer(0, null, R.id.comfirm);
    }

    int rows(android.net.Uri uri, String path) {
        // 0 means the path has no record in that table and 1 means exactly one.
        Cursor cursor = app.getContentResolver().query(uri, null, "_data=?", new String[]{path}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void browsingShowsFoldersNewestFirstWithCrumbsAndBackGoesUp() throws Exception {
        file("DCIM/a.jpg", 50);
        file(".hidden.txt", 300);
        file("b.txt", 100);
        file("c.txt", 200);
        // The expected order c.txt, DCIM, b.txt depends on this DCIM timestamp falling between
        // those of b.txt and c.txt; .hidden.txt is expected to be left out.
        new File(root, "DCIM").setLastModified(150000);
        FileListActivity list = browse();
        assertEquals(Arrays.asList("c.txt", "DCIM", "b.txt"), names(list));

        tap(list, "DCIM", R.id.file);
        assertEquals(Arrays.asList("a.jpg"), names(list));
        // Two crumbs: the root and DCIM. Tapping crumb 0 returns currentPath to the root.
        assertEquals(2, list.addressBar.getChildCount());
        assertEquals("DCIM", text(list.getWindow().getDecorView(), R.id.title));
        list.addressBar.getChildAt(0).performClick();
        settle();
        assertEquals(root.getAbsolutePath(), list.currentPath);

        tap(list, "DCIM", R.id.file);
        // The same ACTION_DOWN event is reused. The first back goes up to the root's three
        // entries, and the second finishes the screen.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        list.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        settle();
        assertEquals(3, names(list).size());
        list.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(list.isFinishing());

        // A folder gone from the disk lists nothing and leaves no wait indicator up.
        list = browse();
        tap(list, "DCIM", R.id.file);
        new File(root, "DCIM/a.jpg").delete();
        new File(root, "DCIM").delete();
        // Refreshing a folder deleted from disk must still leave progressDialog hidden.
        list.findViewById(R.id.refresh).performClick();
        settle();
        assertFalse(list.progressDialog.isShowing());

        // A folder outside the storage root opens too, and back steps up to the top and out.
        list = (FileListActivity) launch(new Intent(app, FileListActivity.class).putExtra("bundle_params2", root.getParent()));
        // The listing of root's parent contains root, and the title is the parent's name. Back is
        // pressed at most 20 times, so the loop ends even though each press climbs one level.
        assertTrue(names(list).contains(root.getName()));
        assertEquals(root.getParentFile().getName(), text(list.getWindow().getDecorView(), R.id.title));
        for (int i = 0; i < 20 && !list.isFinishing(); i++) {
            list.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            settle();
        }
        assertTrue(list.isFinishing());
    }

    @Test
    public void aCategoryListShowsItsFilesTitleAndCrumb() throws Exception {
        file("Documents/report.pdf", 1);
        file("song.mp3", 1);
        MainActivity home = (MainActivity) openHome();
        // The Documents category lists report.pdf but not song.mp3; its second crumb has no click
        // listener, so it can't be tapped to navigate.
        home.findViewById(R.id.doc_count).performClick();
        FileListActivity list = (FileListActivity) launch(shadowOf(home).getNextStartedActivity());
        assertEquals(Arrays.asList("report.pdf"), names(list));
        assertEquals(home.getString(R.string.doc), text(list.getWindow().getDecorView(), R.id.title));
        assertEquals(2, list.addressBar.getChildCount());
        assertFalse(list.addressBar.getChildAt(1).hasOnClickListeners());
    }

    @Test
    public void searchOnThisScreenLooksInTheCurrentFolderOnly() throws Exception {
        file("notes.txt", 1);
        file("Documents/notes2.txt", 1);
        FileListActivity list = browse();
        // The key NOTES matches notes.txt whatever the case, but Documents/notes2.txt is not
        // listed because the search stays in the current folder.
        list.findViewById(R.id.search).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.search_menu).getVisibility());
        ((EditText) list.findViewById(R.id.search_key)).setText("NOTES");
        list.findViewById(R.id.search_btn).performClick();
        settle();
        assertEquals(Arrays.asList("notes.txt"), names(list));
    }

    @Test
    public void aNewFolderTakesTheDefaultNameThenANumber() throws Exception {
        FileListActivity list = browse();
        list.findViewById(R.id.new_floder).performClick();
        // An empty name gives "New folder" the first time; the second time that name is taken, so
        // the folder becomes "New folder(1)".
        answer(R.id.new_floder_name, "", R.id.comfirm);
        list.findViewById(R.id.new_floder).performClick();
        answer(R.id.new_floder_name, "", R.id.comfirm);
        assertTrue(new File(root, "New folder").isDirectory());
        assertTrue(new File(root, "New folder(1)").isDirectory());
    }

    @Test
    public void sortOrdersTheListAndTheViewChoiceIsKept() throws Exception {
        file("a.txt", 100);
        file("b.txt", 200);
        FileListActivity list = browse();
        // By default b.txt comes first. Checking file_name in the rg group and pressing sort_up
        // gives names in ascending order.
        assertEquals(Arrays.asList("b.txt", "a.txt"), names(list));
        list.findViewById(R.id.sort).performClick();
        ((RadioGroup) top().findViewById(R.id.rg)).check(R.id.file_name);
        answer(0, null, R.id.sort_up);
        assertEquals(Arrays.asList("a.txt", "b.txt"), names(list));

        // After the view toggle a fresh browse screen uses a grid layout with item view type 1, so
        // the choice outlives the screen.
        list.findViewById(R.id.view).performClick();
        list = browse();
        assertTrue(list.fileList.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(1, list.fileAdapter.getItemViewType(0));
    }

    @Test
    public void multiSelectActsOnTheSelectionAndRefusesWhatItCannotDo() throws Exception {
        file("DCIM/x.jpg", 1);
        file("a.txt", 2);
        file("b.txt", 3);
        FileListActivity list = browse();
        list.findViewById(R.id.mulit_select).performClick();
        // With nothing selected, delete only toasts deal_file_before_select. After select_all the
        // selection holds the DCIM folder too, and share, zip and move each refuse with their own
        // toast.
        list.findViewById(R.id.mulit_menu_delete).performClick();
        assertEquals(list.getString(R.string.deal_file_before_select), ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.select_all).performClick();
        list.findViewById(R.id.mulit_menu_share).performClick();
        assertEquals(list.getString(R.string.mulit_file_floders_not_support_share), ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.mulit_menu_zip).performClick();
        assertEquals(list.getString(R.string.file_floder_not_support), ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.mulit_menu_move).performClick();
        assertEquals(list.getString(R.string.floder_not_support), ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.select_none).performClick();

        // In multi-select mode R.id.file toggles a row's selection instead of opening it.
        tap(list, "a.txt", R.id.file);
        tap(list, "b.txt", R.id.file);
        list.findViewById(R.id.mulit_menu_zip).performClick();
        settle();
        // Zipping a.txt and b.txt names the archive after the first, a.zip, and records it in the
        // doc table.
        File zip = new File(root, "a.zip");
        assertTrue(zip.isFile());
        assertEquals(1, rows(FileTypes.DOC_URI, zip.getAbsolutePath()));

        tap(list, "a.txt", R.id.file);
        list.findViewById(R.id.mulit_menu_copy).performClick();
        choose("DCIM");
        assertTrue(new File(root, "DCIM/a.txt").isFile() && new File(root, "a.txt").isFile());
        // The copy went into DCIM and the list stays at the root, so a.txt is listed once.
        assertEquals(1, Collections.frequency(names(list), "a.txt"));
        tap(list, "b.txt", R.id.file);
        list.findViewById(R.id.mulit_menu_move).performClick();
        choose("DCIM");
        assertTrue(new File(root, "DCIM/b.txt").isFile());
        assertFalse(new File(root, "b.txt").exists());

        // Deleting a.zip after confirm removes both the file and its doc record.
        tap(list, "a.zip", R.id.file);
        list.findViewById(R.id.mulit_menu_delete).performClick();
        answer(0, null, R.id.comfirm);
        assertFalse(zip.exists());
        assertEquals(0, rows(FileTypes.DOC_URI, zip.getAbsolutePath()));
    }

    @Test
    public void aRowOpensRenamesDetailsSharesAndTransfers() throws Exception {
        File a = file("a.txt", 1);
        file("b.txt", 2);
        FileListActivity list = browse();
        tap(list, "a.txt", R.id.file);
        // Outside multi-select a tap opens the file with a content URI and adds a recent record.
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals(1, rows(RecentFileUris.RECENT_URI, a.getAbsolutePath()));

        tap(list, "a.txt", R.id.rename);
        // Renaming to an existing name toasts rename_file_exists and keeps a.txt.
        answer(R.id.file_name, "b.txt", R.id.comfirm);
        assertEquals(list.getString(R.string.rename_file_exists), ShadowToast.getTextOfLatestToast());
        // A name longer than the disk allows is not taken, and the records stay.
        tap(list, "a.txt", R.id.rename);
        // %300s pads c.txt with leading spaces to 300 characters, longer than a file name may be;
        // the rename fails and a.txt keeps its recent record.
        answer(R.id.file_name, String.format("%300s", "c.txt"), R.id.comfirm);
        assertTrue(a.isFile());
        assertEquals(1, rows(RecentFileUris.RECENT_URI, a.getAbsolutePath()));
        tap(list, "a.txt", R.id.rename);
        answer(R.id.file_name, "c.txt", R.id.comfirm);
        File c = new File(root, "c.txt");
        assertTrue(c.isFile() && !a.exists());
        // A successful rename moves the recent record to the new path.
        assertEquals(1, rows(RecentFileUris.RECENT_URI, c.getAbsolutePath()));

        tap(list, "c.txt", R.id.detail);
        assertEquals("Name: c.txt", text(top().findViewById(R.id.file_name).getRootView(), R.id.file_name));
        tap(list, "c.txt", R.id.share);
        Intent share = shadowOf(list).getNextStartedActivity();
        // Share starts a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT. Transfer starts
        // TransferManagerActivity with the path in bundle_params, the extra TransferTest's open
        // fills.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        tap(list, "c.txt", R.id.transfer);
        Intent transfer = shadowOf(list).getNextStartedActivity();
        assertEquals(TransferManagerActivity.class.getName(), transfer.getComponent().getClassName());
        assertEquals(Arrays.asList(c.getAbsolutePath()), transfer.getStringArrayListExtra("bundle_params"));
    }

    @Test
    public void aRowCopiesMovesAndDeletesWithTheirRecords() throws Exception {
        File report = file("Documents/report.pdf", 1);
        file("Documents/DCIM/x.jpg", 1);
        FileListActivity list = browse();
        // From inside Documents the copy goes to Documents/DCIM; the chooser is walked from
        // Documents down to DCIM.
        tap(list, "Documents", R.id.file);
        tap(list, "report.pdf", R.id.copy);
        choose("Documents", "DCIM");
        File copy = new File(root, "Documents/DCIM/report.pdf");
        assertTrue(copy.isFile() && report.isFile());
        // The screen stays in Documents after the copy, listing DCIM then report.pdf.
        assertEquals(Arrays.asList("DCIM", "report.pdf"), names(list));
        assertEquals(1, rows(FileTypes.DOC_URI, copy.getAbsolutePath()));

        tap(list, "report.pdf", R.id.move);
        // Moving into the folder the file is already in leaves it where it is.
        choose("Documents");
        assertTrue(report.isFile());
        tap(list, "report.pdf", R.id.move);
        ((ViewGroup) top().findViewById(R.id.addresses)).getChildAt(0).performClick();
        // The chooser's first crumb leads back to the root, so confirming moves report.pdf there
        // and drops the old path's doc record.
        answer(0, null, R.id.comfirm);
        File moved = new File(root, "report.pdf");
        assertTrue(moved.isFile() && !report.exists());
        assertEquals(Arrays.asList("DCIM"), names(list));
        assertEquals(0, rows(FileTypes.DOC_URI, report.getAbsolutePath()));

        // Deleting DCIM, which now holds the copy, also removes the copy's doc record.
        tap(list, "DCIM", R.id.delete);
        answer(0, null, R.id.comfirm);
        assertFalse(new File(root, "Documents/DCIM").exists());
        assertFalse(names(list).contains("DCIM"));
        assertEquals(0, rows(FileTypes.DOC_URI, copy.getAbsolutePath()));
    }

    @Test
    public void aRowZipsAndUnzipsAndOffersTheExtractedFolder() throws Exception {
        file("a.txt", 1);
        FileListActivity list = browse();
        // The row's zip names the archive after the file and records it as a document.
        tap(list, "a.txt", R.id.zip);
        File zip = new File(root, "a.zip");
        assertEquals(1, rows(FileTypes.DOC_URI, zip.getAbsolutePath()));

        tap(list, "a.zip", R.id.unzip);
        File extracted = new File(root, "a/a.txt");
        // Unzipping extracts into folder a with a.txt at 1024 bytes; confirming the offered dialog
        // opens that folder as currentPath.
        assertEquals(1024, extracted.length());
        answer(0, null, R.id.comfirm);
        assertEquals(extracted.getParent(), list.currentPath);
    }

    @Test
    public void aRowGoesPrivateAndBackBehindThePassword() throws Exception {
        File a = file("a.txt", 1);
        FileListActivity list = browse();
        // With a password, a.txt is renamed to .a.txt, vanishes from the list and is added to
        // AccountManager's private files.
        tap(list, "a.txt", R.id.add_private);
        answer(R.id.pass, "1234", R.id.comfirm);
        File hidden = new File(root, ".a.txt");
        assertTrue(hidden.isFile() && !a.exists());
        assertEquals(Arrays.asList(), names(list));
        assertTrue(AccountManager.getInstance().getPrivateFiles().contains(hidden.getAbsolutePath()));

        // bundle_params 7 is the list type the home screen's private entry sends.
        Intent intent = new Intent(app, FileListActivity.class).putExtra("bundle_params", 7).putExtra("bundle_params1", true);
        list = (FileListActivity) launch(intent);
        tap(list, ".a.txt", R.id.remove_private);
        // A wrong password toasts pass_err. The right one restores a.txt, adds its doc record back
        // and drops it from the private list.
        answer(R.id.pass, "9999", R.id.comfirm);
        assertEquals(list.getString(R.string.pass_err), ShadowToast.getTextOfLatestToast());
        tap(list, ".a.txt", R.id.remove_private);
        answer(R.id.pass, "1234", R.id.comfirm);
        assertTrue(a.isFile());
        assertEquals(1, rows(FileTypes.DOC_URI, a.getAbsolutePath()));
        assertEquals(Arrays.asList(), names(list));
    }
}
