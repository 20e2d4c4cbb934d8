/*
 * Asks the user to confirm or cancel when no devices are found, with a title formatted from a
 * string resource and the package name. It reports the choice to an OnConfirmListener as true or
 * false and dismisses itself after any click.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tools.filexplorer.greenfile.R;

public class CantFindDevicesDialog extends BaseDialog {

    OnConfirmListener listener;

    public CantFindDevicesDialog(Context context, OnConfirmListener onConfirmListener) {
        super(context);
        listener = onConfirmListener;
        // Sizing runs before setContentView, so layoutParams already holds the adjusted width when
        // the view is attached.
        setAdjustedWidth(context);
        contentView= LayoutInflater.from(context).inflate(R.layout.dialog_cant_find_devices,null);
        setContentView(contentView,layoutParams);
        ((TextView)findViewById(R.id.title)).setText(context.getString(R.string.can_t_find_devices,context.getPackageName()));
        contentView.findViewById(R.id.cacle).setOnClickListener(this);
        contentView.findViewById(R.id.comfirm).setOnClickListener(this);
    }

    public interface OnConfirmListener {
        void onConfirm(boolean confirm);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cacle:
                if (listener != null) {
                    listener.onConfirm(false);
                }
                break;
            case R.id.comfirm:
                if (listener != null) {
                    listener.onConfirm(true);
                }
        }
        // No case returns early, so a click on any view routed here also dismisses the dialog.
        dismiss();
    }
}
