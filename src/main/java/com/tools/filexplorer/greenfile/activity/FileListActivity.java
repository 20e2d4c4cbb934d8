/*
 * Lists files and acts on them, either the entries of one folder or the results that
 * ArchiveUtil.queryFiles returns for a category listType or a search keyword. The fields listType,
 * specialMode, currentPath, searchKeyword and recursiveSearch decide what is listed, and most
 * actions change them and then call onResume, which is the single reload path. onResume rebuilds
 * the address bar, lists on ExecutorHolder.executor, posts the result through lifecycleHelper and
 * ends with a newest-first sort. Move, copy, delete, zip and sort work off the main thread and
 * post their changes to fileAdapter.files back through lifecycleHelper. The dialog callbacks
 * compare the dialog they receive with the stored dialog fields to decide what to do.
 */
package com.tools.filexplorer.greenfile.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tools.filexplorer.greenfile.ExecutorHolder;
import com.tools.filexplorer.greenfile.R;
import com.tools.filexplorer.greenfile.db.FileTypes;
import com.tools.filexplorer.greenfile.view.PathItemView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import unnamed.ArchiveUtil;
import unnamed.DeleteDialog;
import unnamed.FileChooserDialog;
import unnamed.FileListAdapter2;
import unnamed.FileUtils;
import unnamed.NewFolderDialog;
import unnamed.PrefUtil;
import unnamed.SortDialog;
import unnamed.UnzipCompleteDialog;

public class FileListActivity extends BaseActivity implements TextView.OnEditorActionListener,
        FileChooserDialog.OnFileSelectedListener, DeleteDialog.OnDeleteListener,
        NewFolderDialog.OnNewFolderListener, SortDialog.OnSortListener,
        UnzipCompleteDialog.OnUnzipListener {

    // dialogs
    SortDialog sortDialog;
    NewFolderDialog newFolderDialog;
    DeleteDialog deleteDialog;
    /**
     * Shown after a zip when the archive's folder differs from currentPath; confirming it sends
     * onUnzipConfirmed, which switches the list to category 5.
     */
    UnzipCompleteDialog openFolderDialog;
    /**
     * moveDialog and copyDialog both report to onFileSelected, which tells them apart by identity;
     * only a result from moveDialog deletes the sources after copying.
     */
    FileChooserDialog moveDialog;
    FileChooserDialog copyDialog;

    // 入口参数
    public int listType;
    /**
     * When true, the list is the category picked by listType (labels 0 to 8 in updateAddressBar)
     * instead of a folder, folder creation is disabled, and Back closes the screen.
     */
    public boolean specialMode;
    /**
     * Folder whose entries are listed when no keyword is set; when a keyword is set it becomes the
     * search root, and a null or empty value sends listing to ArchiveUtil.queryFiles.
     */
    public String currentPath;
    /**
     * A non-empty keyword makes onResume query instead of listing currentPath, even when
     * currentPath is set.
     */
    public String searchKeyword;
    /**
     * Passed to ArchiveUtil.queryFiles; the search button, keyboard search, Back navigation and
     * unzip confirmation all reset it to false.
     */
    public boolean recursiveSearch;

    /**
     * Both layout managers are built once and swapped by the view toggle, so switching between
     * list and grid creates no new manager.
     */
    public LinearLayoutManager linearLayoutManager;
    GridLayoutManager gridLayoutManager;

    FileListAdapter2 fileAdapter;
    RecyclerView fileList;

    View searchMenu;
    EditText searchInput;

    /**
     * Set by the multi-select button and cleared by cancel or Back; updateMultiSelectMenu picks
     * the toolbar from it.
     */
    public boolean multiSelectMode;

    LinearLayout addressBar;

    /**
     * onCreate also hands fileService to the adapter when it builds it, so this call only matters
     * once the adapter exists; before that it returns early.
     */
    @Override
    protected void onFileServiceReady() {
        super.onFileServiceReady();
        if (fileAdapter == null) {
            return;
        }
        fileAdapter.setFileService(fileService);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, each time the screen is created.
        notificationManager.cancelAll();

        setContentView(R.layout.activity_view_file);

        // handler arguments
        if (arguments.containsKey("bundle_params")) {
            // Each bundle key is read only when present, so a missing key leaves its field at 0,
            // false or null.
            listType = arguments.getInt("bundle_params");
        }
        if (arguments.containsKey("bundle_params1")) {
            specialMode = arguments.getBoolean("bundle_params1");
        }
        if (arguments.containsKey("bundle_params2")) {
            currentPath = arguments.getString("bundle_params2");
        }
        if (arguments.containsKey("bundle_params3")) {
            searchKeyword = arguments.getString("bundle_params3");
        }
        if (arguments.containsKey("bundle_params4")) {
            recursiveSearch = arguments.getBoolean("bundle_params4");
        }

        // set click listener
        findViewById(R.id.explorer).setOnClickListener(this);
        findViewById(R.id.new_floder).setOnClickListener(this);
        findViewById(R.id.sort).setOnClickListener(this);
        findViewById(R.id.view).setOnClickListener(this);
        findViewById(R.id.refresh).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);

        findViewById(R.id.mulit_select).setOnClickListener(this);
        findViewById(R.id.mulit_select_cancle).setOnClickListener(this);
        findViewById(R.id.select_all).setOnClickListener(this);
        findViewById(R.id.select_none).setOnClickListener(this);
        findViewById(R.id.mulit_menu_move).setOnClickListener(this);
        findViewById(R.id.mulit_menu_copy).setOnClickListener(this);
        findViewById(R.id.mulit_menu_delete).setOnClickListener(this);
        findViewById(R.id.mulit_menu_share).setOnClickListener(this);
        findViewById(R.id.mulit_menu_zip).setOnClickListener(this);

        // layout the file list
        searchInput = findViewById(R.id.search_key);
        // The keyboard's search action goes to onEditorAction, which runs the same search as the
        // search button.
        searchInput.setOnEditorActionListener(this);

        addressBar = findViewById(R.id.addresses);
        searchMenu = findViewById(R.id.search_menu);

        linearLayoutManager = new LinearLayoutManager(this);
        // Grid mode shows three columns per row.
        gridLayoutManager = new GridLayoutManager(this, 3);

        fileList = findViewById(R.id.itemList);

        // initialize file list
        fileAdapter = new FileListAdapter2(this, new ArrayList<File>());
        // The adapter starts with an empty list; onResume fills it once listing finishes.
        fileAdapter.setFileService(fileService);
        fileList.setAdapter(fileAdapter);

        // A stored -1 falls back to 0, the linear list; any other non-zero value selects the grid.
        // The same key is written by the view toggle in onClick.
        int lastShowType = PrefUtil.getInt(this, "view_show_type");
        if (lastShowType == -1) {
            lastShowType = 0;
        }
        if (lastShowType == 0) {
            fileList.setLayoutManager(linearLayoutManager);
        } else {
            fileList.setLayoutManager(gridLayoutManager);
        }

        // dialogs
        sortDialog = new SortDialog(this, this);
        newFolderDialog = new NewFolderDialog(this, this);
        deleteDialog = new DeleteDialog(this, this);
        // Both choosers receive currentPath as it is at creation; later navigation changes only
        // the field, not what was passed here.
        moveDialog = new FileChooserDialog(this, currentPath, getString(R.string.move_file_to), this);
        copyDialog = new FileChooserDialog(this, currentPath, getString(R.string.copy_file_to), this);

        openFolderDialog = new UnzipCompleteDialog(this, this, true);

        // A broadcast with this action reloads the list through onResume; the receiver is
        // unregistered in onDestroy.
        registerReceiver(refreshReceiver, new IntentFilter("com.tools.filexplorer.greenfile.RECIVER_FILE_REFRESH_ACTION"));

        bannerAd = findViewById(R.id.smt_ad);
        bannerAd.a();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(refreshReceiver);
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs the full reload, including the address bar and the listing.
            onResume();
        }
    };

    /**
     * Hides names starting with a dot; it applies only to direct folder listing, not to
     * ArchiveUtil queries.
     */
    FilenameFilter fileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return !filename.startsWith(".");
        }
    };

    /**
     * The bar always starts with a storage-root crumb under the SD-card label. Special mode adds
     * one crumb with a category label and no path, and folder mode adds one crumb per level below
     * the root. The title follows the last crumb added.
     */
    void updateAddressBar() {
        addressBar.removeAllViews();
        addressBar.addView(new PathItemView(this, Environment.getExternalStorageDirectory().getAbsolutePath(), getString(R.string.sd_card_storen), false));
        TextView title = findViewById(R.id.title);
        title.setText(R.string.sd_card_storen);

        if (specialMode) {
            String mark = null;
            // A listType outside 0 to 8 leaves mark null for both the title and the category
            // crumb.
            switch (listType) {
                case 0:
                    mark = getString(R.string.image);
                    break;
                case 1:
                    mark = getString(R.string.audio);
                    break;
                case 2:
                    mark = getString(R.string.vedio);
                    break;
                case 3:
                    mark = getString(R.string.doc);
                    break;
                case 4:
                    mark = getString(R.string.apk);
                    break;
                case 5:
                    mark = getString(R.string.zip);
                    break;
                case 6:
                    mark = getString(R.string.search_type);
                    break;
                case 7:
                    mark = getString(R.string.private_type);
                    break;
                case 8:
                    mark = getString(R.string.recent);
                    break;
            }
            title.setText(mark);
            addressBar.addView(new PathItemView(this, null, mark, true));
            findViewById(R.id.new_floder).setVisibility(View.GONE);
        } else {
            findViewById(R.id.new_floder).setVisibility(View.VISIBLE);
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // A null currentPath throws NullPointerException here; onResume catches and prints it,
            // and the bar is left with only the root crumb and the SD-card title.
            File file = new File(currentPath);
            // Walks upward and inserts at the front so crumbs read root to leaf. Example: with
            // root /storage/emulated/0 and currentPath /storage/emulated/0/DCIM/Camera, this gives
            // DCIM, then Camera, and the title becomes Camera. A path outside the root is walked
            // up to the file system's root.
            LinkedList<PathItemView> items = new LinkedList<>();
            while (file.getParentFile() != null && !file.getAbsolutePath().equals(rootPath)) {
                items.addFirst(new PathItemView(this, file.getAbsolutePath(), file.getName(), false));
                file = file.getParentFile();
            }
            for (PathItemView item : items) {
                addressBar.addView(item);
            }
            // At the storage root no crumbs are added, so the title keeps the SD-card label set
            // above.
            if (!items.isEmpty()) {
                title.setText(items.getLast().getTitle());
            }
        }
    }

    /**
     * Entering multi-select shows select_all and hides select_none; onClick swaps those two as the
     * selection fills or empties.
     */
    void updateMultiSelectMenu() {
        if (multiSelectMode) {
            findViewById(R.id.mulit_select_cancle).setVisibility(View.VISIBLE);
            findViewById(R.id.mulit_select).setVisibility(View.GONE);

            findViewById(R.id.select_all).setVisibility(View.VISIBLE);
            findViewById(R.id.select_none).setVisibility(View.GONE);
            findViewById(R.id.single_menu).setVisibility(View.GONE);

            findViewById(R.id.mulit_menu).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.mulit_select_cancle).setVisibility(View.GONE);
            findViewById(R.id.mulit_select).setVisibility(View.VISIBLE);

            findViewById(R.id.select_all).setVisibility(View.GONE);
            findViewById(R.id.select_none).setVisibility(View.GONE);
            findViewById(R.id.single_menu).setVisibility(View.VISIBLE);

            findViewById(R.id.mulit_menu).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Permissions are checked before any listing is attempted.
        FileUtils.checkPermission(this);

        // A failure while building the bar is printed and skipped, so the list still reloads.
        try {
            updateAddressBar();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (searchKeyword != null && searchKeyword.length() > 0) {
            searchInput.setText(searchKeyword);
        } else {
            searchInput.getText().clear();
        }

        // Any reload closes the search panel, including one started from the panel itself.
        if (searchMenu.getVisibility() == View.VISIBLE) {
            searchMenu.setVisibility(View.GONE);
        }

        if (specialMode) {
            // The button is disabled in special mode, and onClick also ignores it there in case a
            // click still arrives.
            findViewById(R.id.new_floder).setEnabled(false);
        } else {
            findViewById(R.id.new_floder).setEnabled(true);
        }

        // Listing runs on the shared executor; progress is shown by a posted Runnable before the
        // listing starts.
        ExecutorHolder.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // try to list files
                    lifecycleHelper.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgress();
                        }
                    });

                    File path = null;
                    if (currentPath != null && currentPath.length() > 0) {
                        path = new File(currentPath);
                    }

                    List<File> files = null;
                    // A keyword takes priority over currentPath. Both query branches make the same
                    // call; in the last one the keyword is null or empty and path is null.
                    if (searchKeyword != null && searchKeyword.length() > 0) {
                        files = ArchiveUtil.queryFiles(context, listType, searchKeyword, path, recursiveSearch);
                    } else if (currentPath != null && currentPath.length() > 0) {
                        File[] listedHere = new File(currentPath).listFiles(fileFilter);
                        // listFiles returns null when currentPath is not a readable directory or
                        // on an I/O error; files then stays null and the else branch below hides
                        // progress.
                        files = listedHere != null ? Arrays.asList(listedHere) : null;
                    } else {
                        files = ArchiveUtil.queryFiles(context, listType, searchKeyword, path, recursiveSearch);
                    }

                    if (files != null) {
                        final List<File> listed = files;
                        // The list is refilled and announced on the main thread, so no layout sees
                        // it half changed. The selection is dropped together with the old list, so
                        // no stale File stays selected.
                        lifecycleHelper.post(new Runnable() {
                            @Override
                            public void run() {
                                fileAdapter.selectedFiles.clear();
                                fileAdapter.files.clear();
                                fileAdapter.files.addAll(listed);
                                fileAdapter.notifyDataSetChanged();

                                // sort by time, newest first
                                onSort(sortDialog, 2, false);
                            }
                        });
                    } else {
                        // Nothing was listed, so no onSort hides the progress indicator.
                        lifecycleHelper.post(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any listing failure is printed, and progress is still hidden so the
                    // indicator does not stay on screen.
                    e.printStackTrace();
                    lifecycleHelper.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the cases below handle only this screen's views.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.explorer:
                finish();
                break;
            case R.id.new_floder:
                if (specialMode) {
                    break;
                }

                if (newFolderDialog != null && !newFolderDialog.isShowing()) {
                    newFolderDialog.show();
                }
                break;
            case R.id.refresh:
                onResume();
                break;
            case R.id.sort:
                if (sortDialog != null && !sortDialog.isShowing()) {
                    sortDialog.show();
                }
                break;
            case R.id.view:
                // Toggles between 0 (linear) and 1 (grid), stores the choice under the key
                // onCreate reads, and swaps the layout manager to match.
                if (fileAdapter.viewType == 0) {
                    fileAdapter.viewType = 1;
                    PrefUtil.putInt(this, "view_show_type", 1);
                    fileList.setLayoutManager(gridLayoutManager);
                } else {
                    fileAdapter.viewType = 0;
                    PrefUtil.putInt(this, "view_show_type", 0);
                    fileList.setLayoutManager(linearLayoutManager);
                }
                break;
            case R.id.search:
                // Opening the panel also raises the keyboard on the search input; closing it
                // leaves the keyword unchanged.
                if (searchMenu.getVisibility() == View.GONE) {
                    searchMenu.setVisibility(View.VISIBLE);
                    FileUtils.showSoftInput(this, searchInput);
                } else {
                    searchMenu.setVisibility(View.GONE);
                }
                break;
            case R.id.search_btn:
                // A search lists category 6 with a non-recursive query; currentPath is kept, so it
                // serves as the search root when set.
                recursiveSearch = false;
                listType = 6;
                searchKeyword = searchInput.getText().toString();
                onResume();
                break;
            case R.id.mulit_menu_move:
                if (fileAdapter.selectedFiles.isEmpty()) {
                    FileUtils.showToast(this, R.string.deal_file_before_select);
                    break;
                }

                // Move and copy reject a selection that contains any folder, before the chooser
                // opens.
                if (FileUtils.containsDirectory(fileAdapter.selectedFiles)) {
                    FileUtils.showToast(this, R.string.floder_not_support);
                    break;
                }

                if (moveDialog != null && !moveDialog.isShowing()) {
                    moveDialog.show();
                }
                break;
            case R.id.mulit_menu_copy:
                if (fileAdapter.selectedFiles.isEmpty()) {
                    FileUtils.showToast(this, R.string.deal_file_before_select);
                    break;
                }

                if (FileUtils.containsDirectory(fileAdapter.selectedFiles)) {
                    FileUtils.showToast(this, R.string.floder_not_support);
                    break;
                }

                if (copyDialog != null && !copyDialog.isShowing()) {
                    copyDialog.show();
                }

                break;
            case R.id.mulit_menu_delete:
                if (fileAdapter.selectedFiles.isEmpty()) {
                    FileUtils.showToast(this, R.string.deal_file_before_select);
                    break;
                }

                if (deleteDialog != null && !deleteDialog.isShowing()) {
                    // The dialog receives the current selection before it is shown; the actual
                    // deletion happens in onDelete.
                    deleteDialog.setFilesFromList(fileAdapter.selectedFiles);
                    deleteDialog.show();
                }
                break;
            case R.id.mulit_menu_share:
                if (fileAdapter.selectedFiles.isEmpty()) {
                    FileUtils.showToast(this, R.string.deal_file_before_select);
                    break;
                }

                // Sharing takes exactly one selected item, and that item must be a regular file.
                if (fileAdapter.selectedFiles.size() > 1) {
                    FileUtils.showToast(this, R.string.mulit_file_floders_not_support_share);
                    break;
                }

                File file = fileAdapter.selectedFiles.get(0);

                if (file.isDirectory()) {
                    FileUtils.showToast(this, R.string.file_floder_not_support_share);
                    break;
                }

                FileUtils.share(this, file);

                break;
            case R.id.mulit_menu_zip:

                if (fileAdapter.selectedFiles.isEmpty()) {
                    FileUtils.showToast(this, R.string.deal_file_before_select);
                    break;
                }

                if (FileUtils.containsDirectory(fileAdapter.selectedFiles)) {
                    FileUtils.showToast(this, R.string.file_floder_not_support);
                    break;
                }

                // Zipping runs on the executor; the selection is copied into an array when
                // ArchiveUtil.zip is called.
                ExecutorHolder.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        lifecycleHelper.post(new Runnable() {
                            @Override
                            public void run() {
                                showProgress();
                            }
                        });

                        final String zipPath = ArchiveUtil.zip(fileAdapter.selectedFiles.toArray(new File[0]));

                        lifecycleHelper.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ContentValues values = new ContentValues();
                                    // Records the new archive's path under FileTypes.DOC_URI with
                                    // _type 5.
                                    values.put("_data", zipPath);
                                    values.put("_type", 5);
                                    context.getContentResolver().insert(FileTypes.DOC_URI, values);

                                    if (openFolderDialog != null && !openFolderDialog.isShowing()) {
                                        File zipFile = new File(zipPath);
                                        File parentFolder = zipFile.getParentFile();
                                        // The folder dialog is offered only when the archive lands
                                        // outside currentPath and the zip category (listType 5) is
                                        // not already shown. Example: currentPath
                                        // /storage/emulated/0/DCIM with an archive written to
                                        // another folder shows it.
                                        if (!parentFolder.getAbsolutePath().equals(currentPath) && listType != 5) {
                                            openFolderDialog.setFile(parentFolder);
                                            openFolderDialog.show();
                                        }
                                    }

                                    FileUtils.showToast(context, context.getString(R.string.finish));

                                    hideProgress();

                                    updateMultiSelectMenu();

                                    // The reload after zipping lists the folder again, so an
                                    // archive written into currentPath appears in the list.
                                    onResume();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });

                break;
            case R.id.mulit_select:
                // Turning multi-select on redraws every row and swaps in the multi-select toolbar.
                multiSelectMode = true;
                fileAdapter.notifyDataSetChanged();
                updateMultiSelectMenu();
                break;
            case R.id.mulit_select_cancle:
                // Cancelling drops the selection before redrawing, so no row stays marked.
                fileAdapter.selectedFiles.clear();
                multiSelectMode = false;
                fileAdapter.notifyDataSetChanged();
                updateMultiSelectMenu();
                break;
            case R.id.select_all:
                fileAdapter.selectedFiles.clear();
                // Select all replaces the selection with every listed file; the select_none button
                // then takes its place.
                fileAdapter.selectedFiles.addAll(fileAdapter.files);
                fileAdapter.notifyDataSetChanged();
                v.setVisibility(View.GONE);
                findViewById(R.id.select_none).setVisibility(View.VISIBLE);
                break;
            case R.id.select_none:
                fileAdapter.selectedFiles.clear();
                fileAdapter.notifyDataSetChanged();
                v.setVisibility(View.GONE);
                findViewById(R.id.select_all).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Sorts a copy of the adapter list off the UI thread, and the list takes its order on the UI
     * thread while it still holds what was copied. sortType 0 sorts by name, 1 by size and 2 by
     * last-modified time, and ascending reverses the direction. Calls whose dialog is not
     * sortDialog do nothing at all.
     */
    @Override
    public void onSort(final Dialog dialog, final int sortType, final boolean ascending) {
        // listed is a snapshot used to detect whether the adapter list changed while sorting, and
        // sorted is the copy that gets reordered.
        final List<File> listed = new ArrayList<>(fileAdapter.files), sorted = new ArrayList<>(listed);
        ExecutorHolder.executor.execute(new Runnable() {
            @Override
            public void run() {
                lifecycleHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress();
                    }
                });
                if (dialog == sortDialog) {
                    try {
                        switch (sortType) {
                            case 0:
                                // Names compare with String.compareTo, which is case-sensitive, so
                                // in ascending order "Zeta" comes before "alpha".
                                Collections.sort(sorted, new Comparator<File>() {
                                    @Override
                                    public int compare(File file1, File file2) {
                                        if (ascending) {
                                            return file1.getName().compareTo(file2.getName());
                                        }
                                        return file2.getName().compareTo(file1.getName());
                                    }
                                });
                                break;
                            case 1:
                                Collections.sort(sorted, new Comparator<File>() {
                                    @Override
                                    public int compare(File file1, File file2) {
                                        if (ascending) {
                                            // Sizes come from FileUtils.getSize for each
                                            // comparison; ascending puts the smallest first.
                                            return Long.valueOf(FileUtils.getSize(file1)).compareTo(FileUtils.getSize(file2));
                                        }
                                        return Long.valueOf(FileUtils.getSize(file2)).compareTo(FileUtils.getSize(file1));
                                    }
                                });
                                break;
                            case 2:
                                Collections.sort(sorted, new Comparator<File>() {
                                    @Override
                                    public int compare(File file1, File file2) {
                                        if (ascending) {
                                            // Ascending puts the oldest modification time first;
                                            // the default call from onResume passes false, so the
                                            // newest comes first.
                                            return Long.valueOf(file1.lastModified()).compareTo(file2.lastModified());
                                        }
                                        return Long.valueOf(file2.lastModified()).compareTo(file1.lastModified());
                                    }
                                });
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    lifecycleHelper.post(new Runnable() {
                        @Override
                        public void run() {
                            // The sorted order is applied only if the list still equals the
                            // snapshot. Example: if a reload refills the list during the sort,
                            // equals fails and the new contents are kept unsorted, but the view is
                            // still notified and progress hidden.
                            if (fileAdapter.files.equals(listed)) {
                                fileAdapter.files.clear();
                                fileAdapter.files.addAll(sorted);
                            }
                            fileAdapter.notifyDataSetChanged();
                            hideProgress();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onNameEntered(Dialog dialog, String name) {
        // Folder creation is ignored in special mode because there is no current folder to create
        // it in.
        if (specialMode) {
            return;
        }

        // Example: if "New" already exists, the loop tries "New(1)", then "New(2)", and stops at
        // the first name that does not exist.
        File newFile = new File(currentPath, name);
        int index = 0;
        while (newFile.exists()) {
            newFile = new File(currentPath, name + "(" + (++index) + ")");
        }

        newFile.mkdirs();

        // Reloads so the new folder appears in the list.
        onResume();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is handled; returning true consumes it, and other
        // actions return false to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            recursiveSearch = false;
            listType = 6;
            searchKeyword = searchInput.getText().toString();
            onResume();
            return true;
        }

        return false;
    }

    @Override
    public void onDelete(Dialog dialog, final File... files) {
        if (dialog == deleteDialog) {
            ExecutorHolder.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // A null array returns before any progress is shown.
                    if (files == null) {
                        return;
                    }

                    lifecycleHelper.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgress();
                        }
                    });

                    // A file that could not be deleted keeps its records and its row.
                    for (File file : files) {
                        FileUtils.delete(file);
                        // A file's record is removed only if the file is actually gone after
                        // FileUtils.delete.
                        if (!file.exists()) FileUtils.removeRecord(context, file);
                    }

                    fileAdapter.selectedFiles.clear();

                    lifecycleHelper.post(new Runnable() {
                        @Override
                        public void run() {
                            // Rows are removed on the posted step only for files that no longer
                            // exist; File.equals compares paths, so each File object matches the
                            // listed File with the same path.
                            for (File file : files) {
                                if (!file.exists()) fileAdapter.files.remove(file);
                            }
                            FileUtils.showToast(context, context.getString(R.string.finish));
                            hideProgress();
                            fileAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    /**
     * True while the list shows a folder's own entries, not search results or a category, and
     * that folder is not the given one.
     */
    public boolean listsFolderOtherThan(String folder) {
        // Example: with no keyword, currentPath /storage/emulated/0/A and folder
        // /storage/emulated/0/B gives true, the same folder gives false, and an active search or a
        // null currentPath gives false.
        return (searchKeyword == null || searchKeyword.length() == 0) && currentPath != null
                && !new File(folder).equals(new File(currentPath));
    }

    @Override
    public void onFileSelected(final Dialog dialog, final String destPath, File file) {
        // An empty selection makes both move and copy do nothing.
        if (fileAdapter.selectedFiles.isEmpty()) {
            return;
        }

        ExecutorHolder.executor.execute(new Runnable() {
            @Override
            public void run() {
                lifecycleHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress();
                    }
                });

                // The shown list changes only in the Runnable posted below, on the main thread. A
                // folder's listing gives no row to a copy in another folder.
                final List<File> added = new ArrayList<>(), removed = new ArrayList<>();
                for (File file : fileAdapter.selectedFiles) {
                    // Each destination keeps the source's file name inside destPath.
                    File destFile = new File(destPath, file.getName());
                    boolean success = ArchiveUtil.copy(file, destFile);

                    if (success) {
                        FileUtils.addRecord(context, destFile);
                        // The copy gets a row unless the list shows a different folder. Example:
                        // copying into B while A is shown adds no row, while a search or category
                        // list does add one.
                        if (!listsFolderOtherThan(destPath)) added.add(destFile);
                    }

                    // A source that could not be deleted keeps its record and its row.
                    if (success && dialog == moveDialog) {
                        // Sources are deleted only after a successful copy and only for the move
                        // dialog; a failed copy keeps its source.
                        FileUtils.delete(file);
                        if (file.exists()) continue;
                        FileUtils.removeRecord(context, file);
                        removed.add(file);
                    }
                }

                fileAdapter.selectedFiles.clear();

                lifecycleHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        // Added and removed rows are applied together on the posted step, and the
                        // view is then notified once.
                        fileAdapter.files.addAll(added);
                        for (File file : removed) {
                            fileAdapter.files.remove(file);
                        }
                        FileUtils.showToast(context, context.getString(R.string.finish));
                        fileAdapter.notifyDataSetChanged();
                        hideProgress();
                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press is handled; held-key repeats pass to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Back first leaves multi-select mode and stops there, without navigating.
            if (multiSelectMode) {
                multiSelectMode = false;
                updateMultiSelectMenu();
                fileAdapter.notifyDataSetChanged();
                return true;
            }

            if (specialMode) {
                finish();
            } else {
                String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                // In folder mode a null path goes to the storage root. Any path not ending in the
                // root moves up one level, e.g. /storage/emulated/0/DCIM goes to
                // /storage/emulated/0. At the root, or the file system's root, the screen closes.
                if (currentPath == null) {
                    // Each navigation step resets the search fields and special mode, so onResume
                    // lists a folder's own entries.
                    currentPath = rootPath;
                    specialMode = false;
                    searchKeyword = null;
                    recursiveSearch = false;
                    onResume();
                } else if (!currentPath.endsWith(rootPath) && new File(currentPath).getParentFile() != null) {
                    currentPath = new File(currentPath).getParentFile().getAbsolutePath();
                    specialMode = false;
                    searchKeyword = null;
                    recursiveSearch = false;
                    onResume();
                } else {
                    finish();
                }
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onUnzipConfirmed(Dialog dialog, final File targetFolder) {
        // A null folder is ignored. Otherwise the folder is used only for that check: the list
        // switches to category 5 with no path or keyword.
        if (targetFolder == null) {
            return;
        }

        searchKeyword = null;
        recursiveSearch = false;
        specialMode = true;
        currentPath = null;
        listType = 5;

        onResume();
    }

}
