/*
 * Shows a fixed waiting layout at the adjusted width that neither back press nor an outside touch
 * can cancel, so it closes only when code dismisses it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;

import com.tools.filexplorer.greenfile.R;

public class WaitDialog extends BaseDialog {
    public WaitDialog(Context context) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_wait, null);
        setAdjustedWidth(context);
        setContentView(contentView, layoutParams);
        setCancelable(false);
    }
}
