package com.tools.filexplorer.greenfile.host;

import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Wi-Fi Direct radio under Robolectric. Robolectric's own ShadowWifiP2pManager
 * answers initialize, connect and requestConnectionInfo, but discoverPeers and requestPeers throw
 * there. This shadow finds the peers a run hands it with setPeers, and a connect to one of them
 * forms a group whose owner is this machine's loopback address, so a file sent to the group owner
 * reaches this same app's FileService. Answers come on the main looper, as the radio's come on
 * the channel's.
 *
 * Registered in robolectric.properties (shadows=): shadows named there override the ones
 * Robolectric brings for the same class.
 */
@Implements(WifiP2pManager.class)
public class ShadowWifiDirectRadio extends ShadowWifiP2pManager {

    private static final List<WifiP2pDevice> peers = new ArrayList<WifiP2pDevice>();

    /**
     * The devices in range from now on; none by default.
     */
    public static void setPeers(WifiP2pDevice... devices) {
        synchronized (peers) {
            peers.clear();
            peers.addAll(Arrays.asList(devices));
        }
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, final WifiP2pManager.ActionListener listener) {
        if (listener == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, final WifiP2pManager.PeerListListener listener) {
        final WifiP2pDeviceList found;
        synchronized (peers) {
            found = new WifiP2pDeviceList(new ArrayList<WifiP2pDevice>(peers));
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPeersAvailable(found);
            }
        });
    }

    @Implementation
    @Override
    protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, final WifiP2pManager.ActionListener listener) {
        boolean inRange = false;
        synchronized (peers) {
            for (WifiP2pDevice device : peers) {
                if (device.deviceAddress.equals(config.deviceAddress)) inRange = true;
            }
        }
        if (!inRange) {
            if (listener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(WifiP2pManager.ERROR);
                    }
                });
            }
            return;
        }

        // The peer owns the group, and the peer is this machine.
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = false;
        info.groupOwnerAddress = InetAddress.getLoopbackAddress();
        setConnectionInfo(channel, info);
        super.connect(channel, config, listener);
    }
}
