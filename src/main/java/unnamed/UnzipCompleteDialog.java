/*
 * Tells the user that an unzip, or with isZip a zip, has completed. On confirm it hands the file
 * set through setFile to an OnUnzipListener; cancel just dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tools.filexplorer.greenfile.R;

import java.io.File;

public class UnzipCompleteDialog extends BaseDialog {

    OnUnzipListener listener;
    File file;

    public UnzipCompleteDialog(Context context, OnUnzipListener onUnzipListener, boolean isZip) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_unzip_complete, null);
        setAdjustedWidth(context);
        setContentView(contentView, layoutParams);
        // Without isZip the title stays as defined in the layout.
        if (isZip) {
            ((TextView) contentView.findViewById(R.id.title)).setText(R.string.zip_file_complete);
        }
        listener = onUnzipListener;
        contentView.findViewById(R.id.cacle).setOnClickListener(this);
        contentView.findViewById(R.id.comfirm).setOnClickListener(this);
    }

    public interface OnUnzipListener {
        void onUnzipConfirmed(Dialog dialog, File file);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cacle:
                break;
            case R.id.comfirm:
                if (listener != null) {
                    // file is null unless setFile ran first.
                    listener.onUnzipConfirmed(this, file);
                }
                break;
            default:
                // Other views return without dismissing.
                return;
        }
        dismiss();
    }

    /**
     * Can be called any time before confirm; the last value set is what the listener receives.
     */
    public void setFile(File file) {
        this.file = file;
    }


}
