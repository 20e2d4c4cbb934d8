/*
 * Base for screens that share setup, ads and FileService progress. onCreate caches extras,
 * context, metrics and the fragment manager. While serviceBound is true, each resume binds
 * FileService and each pause unbinds it. On connect, taskCallback is registered; its progress and
 * finish calls post messages to a handler that shows or hides a ReceiveFileDialog. Empty hooks
 * such as onFileServiceReady and onTaskFinished let subclasses react.
 */
package com.tools.filexplorer.greenfile.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;

import com.rallatro.smtadlibrary.view.InterstitialAd;
import com.rallatro.smtadlibrary.view.SmtBannerAdView;
import com.tools.filexplorer.greenfile.service.FileService;

import unnamed.Analytics;
import unnamed.Event;
import unnamed.EventBus;
import unnamed.EventHelper;
import unnamed.EventListener;
import unnamed.ReceiveFileDialog;
import unnamed.TaskCallback;
import unnamed.WaitDialog;

public class BaseActivity extends AppCompatActivity implements EventListener, View.OnClickListener {

    protected Bundle arguments;

    protected Context context;
    protected DisplayMetrics displayMetrics;
    protected FragmentManager fragmentManager;

    /**
     * onDestroy unregisters this helper from the EventBus.
     */
    protected EventHelper lifecycleHelper = new EventHelper(this);

    /**
     * Set in onDestroy and checked by onRestart so no interstitial appears on a destroyed screen.
     */
    protected boolean destroyed;
    /**
     * When true, the next onRestart shows one interstitial and clears the flag.
     */
    public boolean restartAdPending;

    WaitDialog progressDialog;
    ReceiveFileDialog receiveDialog;

    /**
     * Creates the dialog on first use and reuses it afterwards.
     */
    protected void showProgress() {
        if (progressDialog == null) {
            progressDialog = new WaitDialog(context);
        }

        progressDialog.show();
    }

    protected void hideProgress() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        arguments = getIntent().getExtras();
        // Subclasses can read arguments without a null check.
        if (arguments == null) arguments = new Bundle();

        context = this;
        displayMetrics = getResources().getDisplayMetrics();
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    public void onEventStarted(Event event) {

    }

    /**
     * True by default; a subclass that sets it false skips both binding and unbinding.
     */
    protected boolean serviceBound = true;
    FileService fileService;

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(context);
        if (serviceBound) {
            // Binds on every resume, so the connection re-registers taskCallback and calls
            // onFileServiceReady each time.
            bindService(new Intent(context, FileService.class), serviceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(context);

        if (serviceBound) {
            // The service outlives this screen, so it drops the callback that reaches it until
            // the next bind registers it again. The progress it fed closes with it.
            if (fileService != null) fileService.unregisterCallback(taskCallback);
            if (receiveDialog != null) receiveDialog.dismiss();
            unbindService(serviceConnection);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Refreshes the banner on every restart; it stays null unless a subclass assigns it.
        if (bannerAd != null) {
            bannerAd.refresh();
        }

        if (!restartAdPending || destroyed) return;
        restartAdPending = false;

        showInterstitial();
    }

    SmtBannerAdView bannerAd;

    InterstitialAd interstitialAd;

    /**
     * Destroys any earlier interstitial first, so at most one is held.
     */
    public final void showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        interstitialAd = new InterstitialAd(context, true);
        interstitialAd.show();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;

        EventBus.getInstance().unregister(lifecycleHelper);
        hideProgress();
        if (receiveDialog != null) receiveDialog.dismiss();

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    /**
     * Called directly from taskCallback.onFinished, not through the handler, so it runs on the
     * thread the service reports on.
     */
    protected void onTaskFinished() {

    }

    @Override
    public void onEventFinished(Event event) {

    }

    @Override
    public void onEventFailed(Event event) {

    }

    // Shows task progress (what 0) and hides it when done (what 1)
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The handler is built without a Looper, so it runs on the thread that constructed the
            // activity, keeping dialog updates there.
            switch (msg.what) {
                case 0: {
                    try {
                        // onProgress sets the path in obj and the progress in arg1.
                        String path = (String) msg.obj;
                        int progress = msg.arg1;
                        if (receiveDialog == null) {
                            receiveDialog = new ReceiveFileDialog(context);
                        }

                        receiveDialog.updateProgress(path, progress);
                        receiveDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case 1: {
                    if (receiveDialog != null) {
                        receiveDialog.dismiss();
                    }
                    break;
                }
            }
            // Returning false also hands the message to the Handler's default handleMessage.
            return false;
        }
    });

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast expects the LocalBinder that FileService returns from a bind in this
            // process.
            fileService = ((FileService.LocalBinder) service).getService();

            fileService.registerCallback(taskCallback);

            // Runs after the callback is registered, so the hook can rely on progress reaching
            // this screen.
            onFileServiceReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the service connection is lost unexpectedly, not on
            // unbindService.
            fileService.unregisterCallback(taskCallback);
        }
    };

    protected void onFileServiceReady() {

    }

    TaskCallback taskCallback = new TaskCallback() {

        @Override
        public void onProgress(String path, int progress) {
            super.onProgress(path, progress);

            // A pooled message aimed at the handler; sendToTarget queues it on the handler's
            // thread instead of the calling one.
            Message message = Message.obtain(handler);
            message.what = 0;
            message.arg1 = progress;
            message.obj = path;
            message.sendToTarget();
        }

        @Override
        public void onFinished() {
            super.onFinished();

            // The subclass hook runs before the hide message is queued.
            onTaskFinished();

            Message message = Message.obtain(handler);
            message.what = 1;
            message.sendToTarget();
        }
    };
}
