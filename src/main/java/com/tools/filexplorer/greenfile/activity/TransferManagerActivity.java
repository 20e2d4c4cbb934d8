/*
 * Hosts the send and receive pages of file transfer as two fragments in R.id.content, switched by
 * a radio group. The send page is added on first creation with the string list passed in
 * bundle_params. On recreation the fragment manager restores it and only the saved tag is read
 * back. fragmentTag names the page last shown, so each switch hides that page, then shows the
 * chosen one, creating it on first use.
 */
package com.tools.filexplorer.greenfile.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.tools.filexplorer.greenfile.R;

import unnamed.ReceiveFileFragment;
import unnamed.SendFilesFragment;

public class TransferManagerActivity extends BaseActivity {
    /**
     * Tag of the visible fragment, read by the radio listener to hide it and saved in
     * onSaveInstanceState.
     */
    String fragmentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        serviceBound = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p2p_file_manager);
        // Adding only on a fresh start avoids a second send page, because restored fragments are
        // re-attached by the fragment manager.
        if (null == savedInstanceState) {
            Fragment fragment = SendFilesFragment.newInstance(arguments.getStringArrayList("bundle_params"));
            fragmentManager.beginTransaction().add(R.id.content, fragment, fragmentTag = SendFilesFragment.TAG).commit();
        } else {
            fragmentTag = savedInstanceState.getString("fragmentTag");
        }
        RadioGroup menus = findViewById(R.id.menus);

        menus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Hides the current page first so only the newly chosen one stays visible after
                // commit.
                Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
                if (null != fragment) {
                    transaction.hide(fragment);
                }

                switch (checkedId) {

                    case R.id.send_file:
                        // The tag is updated before the lookup so the next switch hides this page.
                        // An existing page is shown rather than re-created, which keeps its state.
                        fragment = fragmentManager.findFragmentByTag(fragmentTag = SendFilesFragment.TAG);
                        if (null == fragment) {
                            fragment = SendFilesFragment.newInstance(arguments.getStringArrayList("bundle_params"));
                            transaction.add(R.id.content, fragment, fragmentTag);
                        } else {
                            transaction.show(fragment);
                        }
                        break;

                    case R.id.reciver_files:
                        // Same pattern for the receive page, which is created without arguments on
                        // first selection.
                        fragment = fragmentManager.findFragmentByTag(fragmentTag = ReceiveFileFragment.TAG);
                        if (null == fragment) {
                            fragment = ReceiveFileFragment.newInstance();
                            transaction.add(R.id.content, fragment, fragmentTag);
                        } else {
                            transaction.show(fragment);
                        }
                        break;

                }

                transaction.commit();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tag of the shown fragment outlives recreation, so the next switch can hide it.
        outState.putString("fragmentTag", fragmentTag);
    }
}
