/*
 * Provides a fragment base that caches its host Activity, offers a lazily built wait dialog and a
 * view lookup, and on destroy hides that dialog and unregisters its EventHelper from the EventBus.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment implements View.OnClickListener, EventListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields hold the same Activity and stay null until onCreate runs, so showWaitDialog
        // must not be called earlier.
        context = getActivity();
        activity = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideWaitDialog();
        EventBus.getInstance().unregister(helper);
    }

    public final <T extends View> T findView(int id) {
        // An id of -1 returns null without touching getView(), which is null before onCreateView
        // has returned a view.
        if (id == -1) {
            return null;
        }
        return getView().findViewById(id);
    }

    @Override
    public void onClick(View v) {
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

    WaitDialog waitDialog;

    protected void showWaitDialog() {
        // One WaitDialog is built on first use and then reused.
        if (waitDialog == null) {
            waitDialog = new WaitDialog(context);
        }
        waitDialog.show();
    }

    protected void hideWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    protected Activity activity;
    protected EventHelper helper = new EventHelper(this);
    protected Context context;
}
