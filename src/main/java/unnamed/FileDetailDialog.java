/*
 * Shows a file's name, type, modification date, size and absolute path in one dialog. showDetails
 * fills the text views through format strings and FileUtils helpers, and it can be called again to
 * refill them.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.tools.filexplorer.greenfile.R;

import java.io.File;

public class FileDetailDialog extends BaseDialog {

    public FileDetailDialog(Context context) {
        // The layout is inflated once here, and its fields stay empty until showDetails runs.
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_file_detail, null);
        setAdjustedWidth(context);
        setContentView(contentView, layoutParams);
    }

    public void showDetails(File file) {
        // A null file leaves whatever the views showed before.
        if (file == null) {
            return;
        }
        ((TextView) contentView.findViewById(R.id.file_name)).setText(String.format(context.getString(R.string.file_detail_name_format), file.getName()));
        ((TextView) contentView.findViewById(R.id.file_type)).setText(String.format(context.getString(R.string.file_detail_type_format), FileUtils.getFileType(context, file)));
        ((TextView) contentView.findViewById(R.id.modify_date)).setText(String.format(context.getString(R.string.file_detail_modify_date_format), FileUtils.getModifyDate(file)));
        ((TextView) contentView.findViewById(R.id.file_size)).setText(String.format(context.getString(R.string.file_detail_size_format), FileUtils.getFileSize(file)));
        ((TextView) contentView.findViewById(R.id.file_location)).setText(file.getAbsolutePath());
    }
}
