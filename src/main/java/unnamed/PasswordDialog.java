/*
 * Collects a password in an EditText whose characters a text watcher mirrors, one per box, into
 * the TextViews of the ps row. Confirm refuses an empty field with a toast and keeps the dialog
 * open. Otherwise the listener receives the FileUtils.encodePassword form of the text together
 * with the file set through setFile. Showing the dialog clears the field, and through the watcher
 * that also blanks every box.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tools.filexplorer.greenfile.R;

import java.io.File;

public class PasswordDialog extends BaseDialog {

    OnPasswordListener listener;

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Passed back unchanged, and null if setFile was never called.
     */
    File file;

    public PasswordDialog(Context context, OnPasswordListener onPasswordListener) {
        super(context);
        this.listener = onPasswordListener;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_validata_pass, null);
        setAdjustedWidth(context);
        setContentView(contentView, layoutParams);
        contentView.findViewById(R.id.cacle).setOnClickListener(this);
        contentView.findViewById(R.id.comfirm).setOnClickListener(this);

        ((EditText)findViewById(R.id.pass)).addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updatePasswordDots(s);
            }
        });
    }

    private final void updatePasswordDots(Editable editable) {
        if (editable == null) {
            return;
        }
        LinearLayout line = findViewById(R.id.ps);
        int count = line.getChildCount();
        // Box i shows character i or a blank. With four boxes and input "12" they read 1, 2,
        // blank, blank, and characters past the last box are not displayed.
        for (int i = 0; i < count; i++) {
            ((TextView) line.getChildAt(i)).setText(editable.length() > i ? editable.subSequence(i, i + 1) : "");
        }
    }

    public interface OnPasswordListener {
        void onPasswordEntered(Dialog dialog, String password, File file);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        EditText pass;
        switch (v.getId()) {
            case R.id.cacle:
                break;
            case R.id.comfirm:
                pass = findViewById(R.id.pass);
                if (TextUtils.isEmpty(pass.getText())) {
                    FileUtils.showToast(context, R.string.input_pass);
                    // Returns before dismiss so the user can type again.
                    return;
                } else if (listener != null) {
                    // The listener gets only the encoded form, never the typed text.
                    listener.onPasswordEntered(this, FileUtils.encodePassword(pass.getText().toString()), file);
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
        ((EditText) findViewById(R.id.pass)).getText().clear();
    }


}
