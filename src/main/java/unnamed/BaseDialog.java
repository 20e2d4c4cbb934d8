/*
 * Gives the app's dialogs a common base that keeps the creating context and its screen metrics,
 * and shows a dialog only when that context is a live Activity. Subclasses inflate their layout
 * into contentView and call setAdjustedWidth or setFullWidth, so layoutParams holds the window's
 * attributes with a new width. They then pass layoutParams to setContentView. The click and event
 * callbacks are empty defaults that subclasses may override.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.tools.filexplorer.greenfile.R;

public class BaseDialog extends Dialog implements View.OnClickListener, EventListener {
    /**
     * The width helpers replace this with the window's own attributes.
     */
    protected ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    protected EventHelper eventHelper = new EventHelper(this);

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.displayMetrics = context.getResources().getDisplayMetrics();
    }

    protected DisplayMetrics displayMetrics;
    protected Context context;

    public void show() {
        // A dialog built on a non-Activity context, or on an Activity that is finishing, is
        // silently never shown.
        if (this.context != null && (this.context instanceof Activity) && !((Activity) this.context).isFinishing()) {
            super.show();
        }
    }

    public BaseDialog(Context context) {
        this(context, R.style.CustomLoading);
    }

    public View contentView;

    protected void setAdjustedWidth(Context context) {
        this.layoutParams = getWindow().getAttributes();
        // Width is the screen width minus the _20dp dimension: a 1080 px screen less 60 px gives
        // 1020 px. The height keeps whatever the window already had.
        this.layoutParams.width = this.displayMetrics.widthPixels - context.getResources().getDimensionPixelSize(R.dimen._20dp);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onEventStarted(Event event) {
    }

    @Override
    public void onEventFinished(Event event) {
    }

    @Override
    public void onEventFailed(Event event) {
    }

    protected void setFullWidth(Context context) {
        this.layoutParams = getWindow().getAttributes();
        this.layoutParams.width = this.displayMetrics.widthPixels;
        getWindow().setGravity(Gravity.TOP);
    }
}
