/*
 * Renames a file. setFile prefills the field with the current name and selects the part before the
 * extension, and show opens the soft keyboard on that field. Confirm hands the file and the typed
 * name to an OnRenameListener.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.tools.filexplorer.greenfile.R;

import java.io.File;

public class RenameDialog extends BaseDialog {

    OnRenameListener listener;
    File file;

    public RenameDialog(Context context, OnRenameListener onRenameListener) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_rename, null);
        setAdjustedWidth(context);
        setContentView(contentView, layoutParams);
        listener = onRenameListener;
        contentView.findViewById(R.id.cacle).setOnClickListener(this);
        contentView.findViewById(R.id.comfirm).setOnClickListener(this);
    }

    public void setFile(File file) {
        if (file != null) {
            String filename = file.getName();
            EditText editText = contentView.findViewById(R.id.file_name);
            // Selection runs up to the last dot: "report.pdf" selects 0 to 6, "report". With no
            // dot the whole name is selected, and ".bashrc" gives an empty selection at 0.
            int dotIndex = filename.lastIndexOf(".");
            if (dotIndex == -1) {
                dotIndex = filename.length();
            }
            editText.setText(filename);
            editText.setSelection(0, dotIndex);
        }
        // A null file leaves the field's text as it was but still clears the stored file.
        this.file = file;
    }

    public interface OnRenameListener {
        void onRenamed(Dialog dialog, File file, String newName);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cacle:
                break;
            case R.id.comfirm:
                if (listener != null) {
                    EditText editText = contentView.findViewById(R.id.file_name);
                    // An empty name keeps the dialog open; with no listener, confirm dismisses
                    // without this check.
                    if (editText.getText().length() <= 0) {
                        return;
                    }
                    listener.onRenamed(this, file, editText.getText().toString());
                }
                break;
            default:
                return;
        }
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        FileUtils.showSoftInput((Activity) context, contentView.findViewById(R.id.file_name));
    }

}
