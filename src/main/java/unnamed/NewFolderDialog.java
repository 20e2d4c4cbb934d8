/*
 * Asks for a new folder name, reports it to an OnNewFolderListener on confirm, and clears the
 * field each time it is shown.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.tools.filexplorer.greenfile.R;

public class NewFolderDialog extends BaseDialog {

    OnNewFolderListener listener;

    public NewFolderDialog(Context context, OnNewFolderListener listen) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_new_floder, null);
        setAdjustedWidth(context);
        setContentView(contentView, layoutParams);
        listener = listen;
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
                    // The text is read only when a listener exists; otherwise confirm just
                    // dismisses.
                    String folderName = ((EditText) contentView.findViewById(R.id.new_floder_name)).getText().toString();
                    // An empty field becomes the default folder name from resources, so the
                    // listener never gets an empty string. Whitespace-only names pass through
                    // unchanged.
                    if (folderName == null || folderName.length() < 1) {
                        folderName = getContext().getString(R.string.new_floder_default_name);
                    }
                    listener.onNameEntered(this, folderName);
                }
                break;
            default:
                // Other views return without dismissing.
                return;
        }
        dismiss();
    }

    public interface OnNewFolderListener {
        void onNameEntered(Dialog dialog, String name);
    }

    @Override
    public void show() {
        // The field is cleared after super.show even when BaseDialog skipped showing, so a reused
        // dialog starts blank.
        super.show();
        ((EditText) contentView.findViewById(R.id.new_floder_name)).getText().clear();
    }
}
