package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tools.filexplorer.greenfile.Constants;
import com.tools.filexplorer.greenfile.ExecutorHolder;
import com.tools.filexplorer.greenfile.R;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The Send tab: the queued paths, more added through the file chooser, and the send. A send finds
 * the peers over Wi-Fi Direct, connects to the one picked and writes each file to that peer's
 * FileService (name with writeUTF, length with writeLong, then the bytes; one file per
 * connection).
 */
public class SendFilesFragment extends BaseFragment implements FileChooserDialog.OnFileSelectedListener,
        DeviceListDialog.OnDeviceSelectedListener, CantFindDevicesDialog.OnConfirmListener,
        WifiP2pManager.PeerListListener, WifiP2pManager.ConnectionInfoListener {

    public static final String TAG = "SendFilesFragment";

    /**
     * @param paths the files queued at the start; null queues none
     */
    public static SendFilesFragment newInstance(ArrayList<String> paths) {
        Bundle args = new Bundle();
        args.putStringArrayList("bundle_params", paths);
        SendFilesFragment fragment = new SendFilesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    FileSendAdapter adapter;
    RecyclerView recyclerView;
    View sendButton;

    WifiP2pManager manager;
    WifiP2pManager.Channel channel;
    DeviceListDialog deviceListDialog;
    CantFindDevicesDialog cantFindDevicesDialog;

    boolean sending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_p2p_send_file, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new FileSendAdapter(context, this);
        adapter.addAll(getArguments().getStringArrayList("bundle_params"));
        recyclerView = findView(R.id.recycleView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // A row scrolled back into sight is always bound again, so it follows hideRemove.
        recyclerView.setItemViewCacheSize(0);
        findView(R.id.add_files).setOnClickListener(this);
        sendButton = findView(R.id.start_send);
        sendButton.setOnClickListener(this);
        refresh();
    }

    /**
     * Called after the queue changes: a send needs a file and no send running.
     */
    public void refresh() {
        sendButton.setEnabled(!sending && adapter.getItemCount() > 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_files: {
                // Without the control area the chooser lists files too, and a tap on one returns it.
                FileChooserDialog dialog = new FileChooserDialog(context, this);
                dialog.setControlAreaVisible(false);
                dialog.show();
                break;
            }
            case R.id.start_send:
                if (manager == null) {
                    manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
                    channel = manager.initialize(context, context.getMainLooper(), null);
                }
                searchPeers();
                break;
        }
    }

    @Override
    public void onFileSelected(Dialog dialog, String path, File file) {
        adapter.add(path);
        adapter.notifyItemInserted(adapter.getItemCount() - 1);
        refresh();
    }

    void searchPeers() {
        manager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                manager.requestPeers(channel, SendFilesFragment.this);
            }

            @Override
            public void onFailure(int reason) {
                onPeersAvailable(new WifiP2pDeviceList());
            }
        });
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {
        if (peers.getDeviceList().isEmpty()) {
            if (cantFindDevicesDialog == null) {
                cantFindDevicesDialog = new CantFindDevicesDialog(context, this);
            }
            cantFindDevicesDialog.show();
            return;
        }
        if (deviceListDialog == null) {
            deviceListDialog = new DeviceListDialog(context, this);
        }
        deviceListDialog.setDevices(peers.getDeviceList());
        deviceListDialog.show();
    }

    /**
     * CantFindDevicesDialog: confirm searches again.
     */
    @Override
    public void onConfirm(boolean confirm) {
        if (confirm) {
            searchPeers();
        }
    }

    @Override
    public void onDeviceSelected(WifiP2pDevice device) {
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        // The peer should own the group: its address is the one this side learns and sends to.
        config.groupOwnerIntent = 0;
        manager.connect(channel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                manager.requestConnectionInfo(channel, SendFilesFragment.this);
            }

            @Override
            public void onFailure(int reason) {
            }
        });
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        if (info.groupFormed && !sending) {
            sendFiles(info.groupOwnerAddress);
        }
    }

    /**
     * Sends the queue one file after another off the main thread. The queue cannot change under
     * it: the remove buttons are hidden until the last file is sent.
     */
    void sendFiles(final InetAddress address) {
        sending = true;
        adapter.setHideRemove(true);
        adapter.notifyDataSetChanged();
        refresh();

        final List<String> paths = new ArrayList<String>(adapter.getItems());
        ExecutorHolder.executor.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < paths.size(); i++) {
                    try {
                        sendFile(address, i, new File(paths.get(i)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                helper.post(new Runnable() {
                    @Override
                    public void run() {
                        sending = false;
                        // The rows on screen get their remove buttons back without being bound
                        // again, which would reset their progress bars to 0.
                        adapter.setHideRemove(false);
                        for (int i = 0; i < recyclerView.getChildCount(); i++) {
                            View row = recyclerView.getChildAt(i);
                            ((FileSendAdapter.SendViewHolder) recyclerView.getChildViewHolder(row)).removeView.setVisibility(View.VISIBLE);
                        }
                        refresh();
                    }
                });
            }
        });
    }

    void sendFile(InetAddress address, final int position, File file) throws IOException {
        Socket socket = new Socket(address, Constants.FILE_PORT);
        InputStream in = null;
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            long length = file.length();
            out.writeUTF(file.getName());
            out.writeLong(length);

            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            long sent = 0;
            int shown = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                sent += read;
                final int percent = (int) (sent * 100 / length);
                if (percent != shown) {
                    shown = percent;
                    helper.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(position, percent);
                        }
                    });
                }
            }
            out.flush();
        } finally {
            if (in != null) in.close();
            socket.close();
        }
    }

    void showProgress(int position, int percent) {
        // A row scrolled out of sight has no holder; it is bound again with 0.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            ((FileSendAdapter.SendViewHolder) holder).progressBar.setProgress(percent);
        }
    }
}
