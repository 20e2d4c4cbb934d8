/*
 * Shows a loading layout for one second, then finishes itself and starts MainActivity. onDestroy
 * removes the pending Runnable, so a screen destroyed before the second has passed never launches
 * MainActivity.
 */
package com.tools.filexplorer.greenfile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.tools.filexplorer.greenfile.R;

public class LoadingActivity extends BaseActivity {

    private final Handler delayHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        delayHandler.postDelayed(launchMainRunnable, 1000L);
    }

    Runnable launchMainRunnable = new Runnable() {

        @Override
        public void run() {
            launchMainActivity();
        }

    };

    private final void launchMainActivity() {
        // The screen finishes itself before MainActivity starts, so Back from MainActivity does
        // not return to it.
        finish();
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        delayHandler.removeCallbacks(launchMainRunnable);
    }

}
