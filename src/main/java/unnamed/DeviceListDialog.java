/*
 * Shows Wi-Fi P2P devices in a RecyclerView. setDevices replaces the whole list, and tapping a row
 * hands that device to an OnDeviceSelectedListener and closes the dialog.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.tools.filexplorer.greenfile.R;

import java.util.Collection;

public class DeviceListDialog extends BaseDialog {

    OnDeviceSelectedListener listener;
    P2pDeviceAdapter adapter;
    RecyclerView recyclerView;

    public DeviceListDialog(Context context, OnDeviceSelectedListener onDeviceSelectedListener) {
        super(context);
        this.listener = onDeviceSelectedListener;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_p2p_device_list, null);
        setAdjustedWidth(context);
        setContentView(contentView, layoutParams);
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setAdapter(adapter = new P2pDeviceAdapter(context));
        adapter.setListener(new ListAdapterBase.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter<?> clickedAdapter, int position) {
                if (DeviceListDialog.this.listener != null) {
                    // setDevices accepts only WifiP2pDevice, so the cast holds for every item
                    // added through it.
                    DeviceListDialog.this.listener.onDeviceSelected((WifiP2pDevice) DeviceListDialog.this.adapter.getItem(position));
                }
                // The dialog closes on any tap, even when no listener is set.
                DeviceListDialog.this.dismiss();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    public void setDevices(Collection<WifiP2pDevice> devices) {
        // Clearing first means each call replaces the list rather than appending to it.
        // notifyDataSetChanged then redraws every row.
        adapter.clear();
        adapter.addAll(devices);
        adapter.notifyDataSetChanged();
    }

    public interface OnDeviceSelectedListener {
        void onDeviceSelected(WifiP2pDevice device);
    }

}
