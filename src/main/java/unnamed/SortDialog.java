/*
 * Lets the user pick a sort key with a radio group and a direction with two buttons. On either
 * button it maps the checked radio id to a mode and reports the mode and direction to an
 * OnSortListener.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.tools.filexplorer.greenfile.R;

public class SortDialog extends BaseDialog {
    OnSortListener listener;
    RadioGroup sortGroup;

    public SortDialog(Context context, OnSortListener listener) {
        super(context);
        this.listener = listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_sort, null);
        setAdjustedWidth(context);
        setContentView(contentView, layoutParams);
        contentView.findViewById(R.id.sort_up).setOnClickListener(this);
        contentView.findViewById(R.id.sort_down).setOnClickListener(this);
        sortGroup = contentView.findViewById(R.id.rg);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // 1 = by size, 2 = by modify date, anything else 0
        int sortMode = 0;
        // With nothing checked the id is -1, which also yields 0, the same mode as sorting by
        // name.
        switch (sortGroup.getCheckedRadioButtonId()) {
            case R.id.file_name:
                sortMode = 0;
                break;
            case R.id.file_size:
                sortMode = 1;
                break;
            case R.id.modify_date:
                sortMode = 2;
                break;
        }

        // sort_up reports ascending true and sort_down reports false. The mode is read at click
        // time, so the latest radio choice counts.
        switch (v.getId()) {
            case R.id.sort_up:
                if (listener != null) {
                    listener.onSort(this, sortMode, true);
                }
                break;
            case R.id.sort_down:
                if (listener != null) {
                    listener.onSort(this, sortMode, false);
                }
                break;
        }
        // Every click dismisses, including one from a view other than the two buttons.
        dismiss();
    }

    public interface OnSortListener {
        void onSort(Dialog dialog, int sortType, boolean ascending);
    }
}
