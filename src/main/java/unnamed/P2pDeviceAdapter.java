/*
 * Lists WifiP2pDevice entries as numbered rows that show each device name. Tapping a row passes
 * that device's index in items to the OnItemClickListener, if one is set.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tools.filexplorer.greenfile.R;

public class P2pDeviceAdapter extends ListAdapterBase
{

    public P2pDeviceAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((DeviceViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public DeviceViewHolder createHolder(ViewGroup parent, int viewType)
    {
        return new DeviceViewHolder(inflater.inflate(R.layout.item_p2p_device, parent, false));
    }

    public void bindHolder(DeviceViewHolder holder, int position)
    {
        WifiP2pDevice device = (WifiP2pDevice) getItem(position);
        // The shown number is one-based, so position 0 reads "1" and position 4 reads "5".
        holder.indexView.setText(String.valueOf(position + 1));
        holder.nameView.setText(device.deviceName);

        // onClick finds the position from this tag with indexOf instead of from the holder, so the
        // position reflects the current list.
        holder.itemView.setTag(device);
        holder.itemView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            WifiP2pDevice device = (WifiP2pDevice) v.getTag();
            if (listener != null) {
                // A device no longer in items gives indexOf -1, which is passed on as is.
                listener.onItemClick(this, items.indexOf(device));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    final static class DeviceViewHolder extends RecyclerView.ViewHolder
    {


        TextView indexView;
        TextView nameView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            indexView = itemView.findViewById(R.id.item_index);
            nameView = itemView.findViewById(R.id.item_name);
        }
    }

}
