/*
 * Makes one breadcrumb label that opens its folder when tapped. When a chooser dialog is given,
 * the tap goes to the dialog's navigateTo. Otherwise the view's context is taken as the file list
 * screen: its search and mode fields are reset, its path is set, and its onResume is called.
 */
package com.tools.filexplorer.greenfile.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.tools.filexplorer.greenfile.activity.FileListActivity;

import unnamed.FileChooserDialog;

/**
 * One breadcrumb. A tap opens its folder, in the chooser dialog or in the file list screen. The
 * mark crumb, which has no path, is only a label.
 */
public class PathItemView extends AppCompatTextView implements View.OnClickListener {

    String path;
    String title;
    FileChooserDialog dialog;

    public PathItemView(Context context, String path, String title, boolean mark) {
        super(context);
        this.path = path;
        this.title = title;
        // A mark crumb shows its bare title and gets no click listener. Any other crumb shows a
        // trailing " >".
        setText(mark ? title : title + " >");
        setPadding(8, 8, 8, 8);
        if (!mark) {
            setOnClickListener(this);
        }
    }

    public PathItemView(Context context, FileChooserDialog dialog, String path, String title) {
        this(context, path, title, false);
        this.dialog = dialog;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void onClick(View v) {
        if (dialog != null) {
            dialog.navigateTo(path);
            return;
        }
        // Without a dialog, the context must be a FileListActivity, or this cast throws
        // ClassCastException.
        FileListActivity activity = (FileListActivity) getContext();
        activity.specialMode = false;
        activity.searchKeyword = null;
        activity.recursiveSearch = false;
        activity.listType = 6;
        // Every field is set before onResume is called, so that call sees the new path with search
        // and special mode already cleared.
        activity.currentPath = path;
        activity.onResume();
    }
}
