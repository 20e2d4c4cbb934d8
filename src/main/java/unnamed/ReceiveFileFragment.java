/*
 * Lists the files in the ReciverFile folder under external storage. It reloads them on every
 * resume, so the list picks up files added while the fragment was not resumed.
 */
package unnamed;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tools.filexplorer.greenfile.R;

import java.io.File;
import java.util.Arrays;

public class ReceiveFileFragment extends BaseFragment {
    public static final String TAG = "ny";

    public static ReceiveFileFragment newInstance() {
        Bundle args = new Bundle();
        ReceiveFileFragment fragment = new ReceiveFileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_p2p_reciver_file, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() already returns the inflated view here, and the adapter is set before onResume
        // calls loadFiles.
        RecyclerView rv = findView(R.id.recycleView);
        rv.setAdapter(adapter = new FileReceiveAdapter(context));
        rv.setLayoutManager(new LinearLayoutManager(context));
    }

    FileReceiveAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();
        loadFiles();
    }

    private final void loadFiles() {
        try {
            File receiverFolder = new File(Environment.getExternalStorageDirectory(), "ReciverFile");
            File[] files = null;
            // A missing folder leaves files null, and listFiles may also return null; either way
            // the list ends up empty.
            if (receiverFolder.exists()) {
                files = receiverFolder.listFiles();
            }

            // Clearing even when nothing is found removes stale entries. The order follows
            // listFiles, which does not sort.
            adapter.clear();
            if (files != null) {
                adapter.addAll(Arrays.asList(files));
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
