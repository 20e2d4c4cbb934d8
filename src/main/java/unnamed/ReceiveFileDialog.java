/*
 * Shows the name and progress of a file being received, in a full-width dialog at the top of the
 * screen that the user cannot cancel. It closes itself once progress reaches 100.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tools.filexplorer.greenfile.R;

public class ReceiveFileDialog extends BaseDialog {

    public ReceiveFileDialog(Context context) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_reciver_file, null);
        setCancelable(false);
        setFullWidth(context);
        setContentView(contentView, layoutParams);
        fileNameView = findViewById(R.id.file_name);
        progressBar = findViewById(R.id.progressBar);
    }

    public void updateProgress(String filename, int percent) {
        fileNameView.setText(filename);
        progressBar.setProgress(percent);
        // Any value of 100 or more closes the dialog, so callers need not dismiss it themselves.
        if (percent >= 100) {
            dismiss();
        }
    }

    TextView fileNameView;
    ProgressBar progressBar;
}
