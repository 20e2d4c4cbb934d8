/*
 * Lets the user browse folders from a start path, by default the external storage root, and
 * confirm a location. navigateTo sets currentPath and rebuilds a breadcrumb row of PathItemViews
 * from the storage root down to that path. It then lists the folder's children on ExecutorHolder's
 * executor and posts the result back through a Handler to refill the adapter. The back key climbs
 * one level while there is more than one crumb. Confirm reports currentPath and selectedFile,
 * while finishWithPath reports a given path with a null file.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tools.filexplorer.greenfile.ExecutorHolder;
import com.tools.filexplorer.greenfile.R;
import com.tools.filexplorer.greenfile.view.PathItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FileChooserDialog extends BaseDialog {

    /**
     * The chooser never sets selectedFile itself; it stays null until this is called and is passed
     * on unchanged at confirm.
     */
    public void setSelectedFile(File file) {
        this.selectedFile = file;
    }

    OnFileSelectedListener listener;
    LinearLayout pathLayout;
    RecyclerView fileList;
    String currentPath;
    FileListAdapter adapter;
    File selectedFile;
    /**
     * Created on the thread that runs the constructor, so that thread must have a Looper, as the
     * UI thread does.
     */
    private final Handler handler = new Handler();

    public FileChooserDialog(Context context, String path, String tip, FileChooserDialog.OnFileSelectedListener listener) {
        super(context);
        this.contentView = LayoutInflater.from(context).inflate(R.layout.dialog_check_floder, null);
        setAdjustedWidth(context);
        setContentView(this.contentView, this.layoutParams);
        setTitle(tip);
        this.listener = listener;
        this.pathLayout = this.contentView.findViewById(R.id.addresses);
        this.fileList = this.contentView.findViewById(R.id.itemList);
        this.adapter = new FileListAdapter(context, this);
        this.fileList.setAdapter(this.adapter);
        this.fileList.setLayoutManager(new LinearLayoutManager(context));
        this.contentView.findViewById(R.id.cacle).setOnClickListener(this);
        this.contentView.findViewById(R.id.comfirm).setOnClickListener(this);
        if (TextUtils.isEmpty(path)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        navigateTo(path);
    }

    public FileChooserDialog(Context context, FileChooserDialog.OnFileSelectedListener listener) {
        // Opens at the storage root with the default choose-file title.
        this(context, null, context.getString(R.string.choose_file), listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys, repeated back events, and a lone root crumb fall back to the default Dialog
        // handling. At SD/A/B there are three crumbs, so back goes to SD/A.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0 || this.pathLayout.getChildCount() <= 1) {
            return super.onKeyDown(keyCode, event);
        }
        // More than one crumb means the walk in navigateTo found a parent for currentPath, so
        // getParentFile is not null here.
        navigateTo(new File(this.currentPath).getParentFile().getAbsolutePath());
        return true;
    }

    /**
     * One flag both shows the control area and limits the listing to directories; it defaults to
     * true.
     */
    boolean foldersOnly = true;

    public void setControlAreaVisible(boolean visible) {
        // A change is seen only by the next listing; entries already shown are not reloaded.
        this.foldersOnly = visible;
        findViewById(R.id.ctrl_area).setVisibility(this.foldersOnly ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cacle:
                break;
            case R.id.comfirm:
                if (this.listener != null) {
                    // selectedFile may be null, while currentPath is always set by the
                    // constructor's first navigateTo.
                    this.listener.onFileSelected(FileChooserDialog.this, this.currentPath, this.selectedFile);
                }
                break;
            default:
                return;
        }
        dismiss();
    }

    public void setTitle(String tip) {
        ((TextView) this.contentView.findViewById(R.id.title)).setText(tip);
    }

    public void finishWithPath(String path) {
        if (listener != null) {
            listener.onFileSelected(FileChooserDialog.this, path, null);
        }
        dismiss();
    }

    public void navigateTo(String path) {
        this.currentPath = path;
        this.pathLayout.removeAllViews();
        // The storage root crumb is always first, even for a path outside it.
        this.pathLayout.addView(new PathItemView(this.context, this, Environment.getExternalStorageDirectory().getAbsolutePath(), this.context.getString(R.string.sd_card_storen)));
        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File filePath = new File(this.currentPath);
        LinkedList<PathItemView> views = new LinkedList<>();

        // The walk stops on an exact match with the storage root path, or at the file system's
        // root for a path outside it. For root/A/B it yields crumbs A and B under SD.
        while(filePath.getParentFile() != null && !filePath.getAbsolutePath().equals(storagePath)) {
            // addFirst reverses the child-to-parent walk, so crumbs are added root first.
            views.addFirst(new PathItemView(this.context, this, filePath.getAbsolutePath(), filePath.getName()));
            filePath = filePath.getParentFile();
        }

        for (PathItemView checkerView : views) {
            this.pathLayout.addView(checkerView);
        }

        // The task reads currentPath and foldersOnly when it runs, not when it was queued.
        ExecutorHolder.executor.execute(new Runnable() {
            public void run() {
                final List<File> listed = new ArrayList<>();
                File currentFolder = new File(FileChooserDialog.this.currentPath);
                File[] children = currentFolder.listFiles();
                // listFiles returns null for a non-directory or an I/O error. The adapter is then
                // emptied and shows nothing.
                if (children != null) {
                    for (File child : children) {
                        if (foldersOnly) {
                            if (child.isDirectory()) {
                                listed.add(child);
                            }
                        } else {
                            listed.add(child);
                        }
                    }
                }

                // The Handler is bound to the looper of the thread that built the dialog, so the
                // list is refilled and refreshed there.
                FileChooserDialog.this.handler.post(new Runnable() {
                    public void run() {
                        FileChooserDialog.this.adapter.clear();
                        FileChooserDialog.this.adapter.addAll(listed);
                        FileChooserDialog.this.adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    public interface OnFileSelectedListener {
        void onFileSelected(Dialog dialog, String path, File file);
    }

}
