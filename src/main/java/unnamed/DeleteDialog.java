/*
 * Confirms deletion of files stored beforehand through setFiles or setFilesFromList, and on
 * confirm hands that array to an OnDeleteListener. Cancel simply dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.tools.filexplorer.greenfile.R;

import java.io.File;
import java.util.List;

public class DeleteDialog extends BaseDialog {

    OnDeleteListener listener;

    /**
     * Stays null until a setter runs; in that case the listener receives null.
     */
    File[] files;

    public DeleteDialog(Context context, OnDeleteListener listener) {
        super(context);
        this.listener = listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_delete, null);
        setAdjustedWidth(context);
        setContentView(contentView, layoutParams);
        contentView.findViewById(R.id.comfirm).setOnClickListener(this);
        contentView.findViewById(R.id.cacle).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cacle:
                break;
            case R.id.comfirm:
                if (listener != null) {
                    listener.onDelete(this, files);
                }
                break;
            // Clicks from views other than the two buttons return without dismissing.
            default:
                return;
        }
        dismiss();
    }

    public void setFiles(File... files) {
        this.files = files;
    }

    public void setFilesFromList(List<File> files) {
        // A null list leaves the previous array untouched; an empty list gives an empty array.
        if (files != null) {
            // The array is sized exactly to the list, so toArray fills and returns that same
            // array.
            this.files = new File[files.size()];
            this.files = files.toArray(this.files);
        }
    }

    public interface OnDeleteListener {
        void onDelete(Dialog dialog, File... files);
    }


}
