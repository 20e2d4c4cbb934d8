/*
 * Serves as the home screen of a file explorer. It shows per-category file counts and a storage
 * usage bar, and opens FileListActivity for a category, the storage root, a keyword search or the
 * password-gated private list. Permissions are requested on each start through EasyPermissions.
 * Once they are held, refreshCounts fills the count labels on the calling thread and hands
 * sdcardUsageTask to a shared executor, keeping countsLoading set until that task ends so
 * overlapping refreshes are skipped. A receiver registered in onCreate and removed in onDestroy
 * triggers the same refresh when documents change, and a successful reply to the channel report
 * updates the stored user fields.
 */
package com.tools.filexplorer.greenfile.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.rallatro.smtadlibrary.view.NoAdView;
import com.tools.filexplorer.greenfile.Constants;
import com.tools.filexplorer.greenfile.ExecutorHolder;
import com.tools.filexplorer.greenfile.R;
import com.tools.filexplorer.greenfile.db.DocFileScanService;
import com.tools.filexplorer.greenfile.model.http.BaseRsp;
import com.tools.filexplorer.greenfile.view.SdcardUseView;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import unnamed.ArchiveUtil;
import unnamed.AccountManager;
import unnamed.Event;
import unnamed.EventBus;
import unnamed.FileUtils;
import unnamed.JsonParser;
import unnamed.PasswordDialog;
import unnamed.ShortcutHelper;
import unnamed.UserInfo;
import unnamed.UserSession;

public class MainActivity extends BaseActivity implements TextView.OnEditorActionListener, PasswordDialog.OnPasswordListener, EasyPermissions.PermissionCallbacks {
    private static final int RC = 100;

    String[] permissions = { android.Manifest.permission.INTERNET, android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
    /**
     * Set when a refresh begins and cleared only at the end of sdcardUsageTask, so refreshCounts
     * calls from onResume, permission grants and broadcasts are dropped while the background size
     * scan is still running.
     */
    boolean countsLoading;
    EditText searchInput;
    PasswordDialog passwordDialog;
    NoAdView noAdView;
    /**
     * Read once when the activity is constructed. When it is -1, onCreate never wires the category
     * buttons, search box, scan service or password dialog.
     */
    long storageTotal = ArchiveUtil.getTotalSize();
    /**
     * Time of the last back press that showed the exit toast. With 0, the first press is always
     * far outside the 1500 ms window.
     */
    long lastBackPressTime = 0;

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so permissions revoked while the app was in the background are
        // asked for again.
        requestMissingPermissions();

        ShortcutHelper.createShortcut(context, getString(R.string.app_name), R.mipmap.ic_launcher);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        noAdView = findViewById(R.id.no_ad_view);
        // The transfer button is wired even when storageTotal is -1, unlike the controls below.
        findViewById(R.id.transfer_file).setOnClickListener(this);

        IntentFilter docListFilter = new IntentFilter();
        docListFilter.addAction("com.zwhd.fileexplorer.docchange.action");
        // Paired with unregisterReceiver in onDestroy. The receiver field is built by its
        // initializer before onCreate runs.
        registerReceiver(docChangeReceiver, docListFilter);

        if (storageTotal != -1) {
            findViewById(R.id.explorer).setOnClickListener(this);
            findViewById(R.id.audio_count).setOnClickListener(this);
            findViewById(R.id.vedio_count).setOnClickListener(this);
            findViewById(R.id.image_count).setOnClickListener(this);
            findViewById(R.id.doc_count).setOnClickListener(this);
            findViewById(R.id.apk_count).setOnClickListener(this);
            findViewById(R.id.zip_count).setOnClickListener(this);
            findViewById(R.id.recent_count).setOnClickListener(this);
            findViewById(R.id.private_file_count).setOnClickListener(this);
            findViewById(R.id.search_btn).setOnClickListener(this);
            findViewById(R.id.sd_card).setOnClickListener(this);
            searchInput = findViewById(R.id.search_key);
            searchInput.setOnEditorActionListener(this);

            // Started only when storage is reported. Otherwise passwordDialog stays null, which
            // onClick checks before showing it.
            startService(new Intent(this, DocFileScanService.class));
            passwordDialog = new PasswordDialog(MainActivity.this, MainActivity.this);
        }

        reportChannel();

        bannerAd = findViewById(R.id.smt_ad);
        bannerAd.a();
    }

    /**
     * Asks only when at least one of the four permissions is missing, showing permission_tip as
     * the rationale. Because of the annotation, EasyPermissions calls this again once all are
     * granted under RC, where the check passes and nothing is requested.
     */
    @AfterPermissionGranted(RC)
    private void requestMissingPermissions() {
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.permission_tip), RC,
                    permissions);
        }
    }

    /**
     * Refreshes the counts as soon as the granted permissions are reported. Exceptions from
     * reading storage are printed rather than ending the activity.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        try {
            refreshCounts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Forwards the system result to EasyPermissions, which dispatches to the granted and denied
     * callbacks and to the annotated method.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Posts the device id, stored token, channel and app id as encoded JSON to USER_INFO_URL, but
     * only when a token is already stored. The reply arrives through onEventFinished. Any failure,
     * including a null user info, is printed and ignored.
     */
    private final void reportChannel() {
        try {
            UserInfo info = UserSession.getUserInfo();
            if (TextUtils.isEmpty(info.token)) {
                return;
            }

            // If this yields null, JSONObject.put removes the key, so no channel field is sent.
            String channel = FileUtils.getMetaData(context, "UMENG_CHANNEL", null);
            JSONObject obj = new JSONObject();
            obj.put("imei", FileUtils.getImei());
            obj.put("token", info.token);
            obj.put("channel", channel);
            obj.put("appId", "YOUR_APP_ID");
            EventBus.getInstance().post(Constants.USER_INFO_URL, FileUtils.encodeParams(obj), lifecycleHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills each category label from ArchiveUtil.getFileCount using the same type codes as
     * onClick: image 0, audio 1, video 2, doc 3, apk 4, zip 5, private 7, recent 8. The slower
     * per-type size scan is left to the executor.
     */
    void refreshCounts() {
        if (countsLoading) {
            return;
        }
        countsLoading = true;
        // Counts and the free/total line are set on the calling thread. Byte sizes are divided by
        // the float constant and suffixed with G, so 2147483648 bytes becomes about 2.0 before
        // formatDecimal.
        if (storageTotal != -1) {
            ((TextView) findViewById(R.id.audio_count)).setText(String.format(getString(R.string.audio_fromat), ArchiveUtil.getFileCount(this, 1)));
            ((TextView) findViewById(R.id.vedio_count)).setText(String.format(getString(R.string.vedio_fromat), ArchiveUtil.getFileCount(this, 2)));
            ((TextView) findViewById(R.id.image_count)).setText(String.format(getString(R.string.image_fromat), ArchiveUtil.getFileCount(this, 0)));
            ((TextView) findViewById(R.id.doc_count)).setText(String.format(getString(R.string.doc_fromat), ArchiveUtil.getFileCount(this, 3)));
            ((TextView) findViewById(R.id.apk_count)).setText(String.format(getString(R.string.apk_fromat), ArchiveUtil.getFileCount(this, 4)));
            ((TextView) findViewById(R.id.zip_count)).setText(String.format(getString(R.string.zip_fromat), ArchiveUtil.getFileCount(this, 5)));
            ((TextView) findViewById(R.id.recent_count)).setText(String.format(getString(R.string.recent_fromat), ArchiveUtil.getFileCount(this, 8)));
            ((TextView) findViewById(R.id.private_file_count)).setText(String.format(getString(R.string.private_fromat), ArchiveUtil.getFileCount(this, 7)));
            ((TextView) findViewById(R.id.sd_detail)).setText(String.format(getString(R.string.sd_title_fromat),
                    FileUtils.formatDecimal(ArchiveUtil.getAvailableSize() / 1.0737418E09F) + "G", FileUtils.formatDecimal(ArchiveUtil.getTotalSize() / 1.0737418E09F) + "G"));

            ExecutorHolder.executor.execute(sdcardUsageTask);
        } else {
            // With storageTotal at -1, the labels are left untouched and the permission_denied
            // toast is shown.
            FileUtils.showToast(context, R.string.permission_denied);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        noAdView.a();
        try {
            // Refreshes only when every permission is held, so storage is not queried before the
            // grant. Returning from a list screen picks up counts that may have changed.
            boolean hasPermission = EasyPermissions.hasPermissions(this, permissions);
            if (hasPermission) {
                refreshCounts();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Must match the registerReceiver in onCreate, since unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(docChangeReceiver);
    }

    /**
     * Maps the tapped view to a FileListActivity launch. bundle_params carries the type code,
     * bundle_params1 whether searching is allowed, and bundle_params2 the start path for the
     * storage buttons. Search, transfer and the password prompt return early without this launch.
     */
    @Override
    public void onClick(View v) {
        boolean canSearch = true;
        int type = 0;
        Intent intent = new Intent(this, FileListActivity.class);
        switch (v.getId()) {
            case R.id.sd_card:
            case R.id.explorer:
                canSearch = false;
                // Both storage buttons open the external storage root with search off and type
                // left at 0.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                intent.putExtra("bundle_params2", path);
                break;
            case R.id.vedio_count:
                type = 2;
                break;
            case R.id.audio_count:
                type = 1;
                break;
            case R.id.image_count:
                type = 0;
                break;
            case R.id.apk_count:
                type = 4;
                break;
            case R.id.doc_count:
                type = 3;
                break;
            case R.id.zip_count:
                type = 5;
                break;
            case R.id.recent_count:
                type = 8;
                break;
            case R.id.private_file_count:
                // With no password stored, the private list opens directly with type 7. Once one
                // is set, the dialog is shown and onPasswordEntered opens the list after a match.
                if (TextUtils.isEmpty(AccountManager.getInstance().getPassword())) {
                    type = 7;
                } else {
                    if (passwordDialog != null && !passwordDialog.isShowing()) {
                        passwordDialog.show();
                        return;
                    }

                    // Reached when the dialog is null or already showing, so the launch below goes
                    // ahead with type 0 and search off.
                    canSearch = false;
                }

                break;

            case R.id.search_btn:
                startSearch(searchInput.getText().toString());
                return;

            case R.id.transfer_file:
                startActivity(new Intent(context, TransferManagerActivity.class));
                return;

            default:
                canSearch = false;
                break;
        }
        intent.putExtra("bundle_params", type);
        intent.putExtra("bundle_params1", canSearch);
        startActivity(intent);
        restartAdPending = true;
    }

    @Override
    public void onEventFinished(Event event) {
        super.onEventFinished(event);

        try {
            BaseRsp rsp = JsonParser.fromJson(event.getResponse(), BaseRsp.class);
            if (rsp.retCode == 0) {
                JSONObject result = new JSONObject(rsp.data);
                String name = result.optString("name");
                String uid = result.optString("uid");
                String token = result.optString("token");
                int invitationCount = result.optInt("invitation_num");

                ContentValues values = new ContentValues();
                values.put("uid", uid);
                values.put("usrName", name);
                values.put("token", token);
                values.put("invitation_num", invitationCount);
                UserSession.saveUserInfo(values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the executor thread and builds seven colored segments. Six come from
     * ArchiveUtil.getTypeSize with the same type codes as the counts, and the last "other" slot
     * starts at zero so it adds nothing to the sum. Clearing countsLoading at the end, even after
     * an exception, lets the next refreshCounts proceed.
     */
    Runnable sdcardUsageTask = new Runnable() {

        @Override
        public void run() {
            try {
                SdcardUseView useView = findViewById(R.id.sd_capacity_detail);

                SdcardUseView.Segment[] segments = new SdcardUseView.Segment[7];
                segments[0] = new SdcardUseView.Segment(getResources().getColor(R.color.audio_type), ArchiveUtil.getTypeSize(MainActivity.this, 1));
                segments[1] = new SdcardUseView.Segment(getResources().getColor(R.color.vedio_type), ArchiveUtil.getTypeSize(MainActivity.this, 2));
                segments[2] = new SdcardUseView.Segment(getResources().getColor(R.color.image_type), ArchiveUtil.getTypeSize(MainActivity.this, 0));
                segments[3] = new SdcardUseView.Segment(getResources().getColor(R.color.doc_type), ArchiveUtil.getTypeSize(MainActivity.this, 3));
                segments[4] = new SdcardUseView.Segment(getResources().getColor(R.color.apk_type), ArchiveUtil.getTypeSize(MainActivity.this, 4));
                segments[5] = new SdcardUseView.Segment(getResources().getColor(R.color.zip_type), ArchiveUtil.getTypeSize(MainActivity.this, 5));
                segments[6] = new SdcardUseView.Segment(getResources().getColor(R.color.other_type), 0.0F);

                long usedTotal = 0;
                for (SdcardUseView.Segment segment : segments) {
                    usedTotal += segment.size;
                }
                // "Other" is whatever is neither in a known category nor free
                long totalSize = ArchiveUtil.getTotalSize();
                // Example: with 64 GB total, 30 GB across the known types and 20 GB free, other is
                // 14 GB.
                segments[6].size = totalSize - usedTotal - ArchiveUtil.getAvailableSize();

                useView.setSegments(segments);
            } catch (Exception e) {
                e.printStackTrace();
            }

            countsLoading = false;
        }
    };

    /**
     * Refreshes counts when the document-change action arrives. refreshCounts drops the call while
     * an earlier refresh is still pending.
     */
    class DocChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zwhd.fileexplorer.docchange.action")) {
                refreshCounts();
            }
        }
    }

    DocChangeReceiver docChangeReceiver = new DocChangeReceiver();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // A second press within 1500 ms of the recorded one finishes the activity; otherwise
            // the time is recorded and exit_tip shown. For example, presses at 0 and 1200 ms exit,
            // while presses at 0 and 2000 ms only toast again. Held-key repeats are ignored, and
            // true consumes the key either way.
            if (System.currentTimeMillis() - lastBackPressTime < 1500) {
                finish();
            } else {
                lastBackPressTime = System.currentTimeMillis();
                FileUtils.showToast(context, R.string.exit_tip);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rejects null or empty keys with a toast, though whitespace-only keys pass. Otherwise it
     * opens FileListActivity with type 6, search on, the external storage root, the key in
     * bundle_params3 and bundle_params4 set true.
     */
    void startSearch(String key) {
        if (null == key || key.length() == 0) {
            FileUtils.showToast(this, R.string.input_key_word);
            return;
        }

        Intent intent = new Intent(this, FileListActivity.class);
        intent.putExtra("bundle_params", 6);
        intent.putExtra("bundle_params1", true);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        intent.putExtra("bundle_params2", path);
        intent.putExtra("bundle_params3", key);
        intent.putExtra("bundle_params4", true);
        startActivity(intent);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard search action starts a search and is consumed. Other actions return
        // false so default handling runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            startSearch(searchInput.getText().toString());
            return true;
        }
        return false;
    }

    @Override
    public void onPasswordEntered(Dialog dialog, String password, File relatedFile) {
        // Ignores dialogs other than the activity's own. A match with the stored password opens
        // the private list with type 7 and search on, and a mismatch shows pass_err.
        if (dialog == passwordDialog) {
            String pass = AccountManager.getInstance().getPassword();
            if (password.equals(pass)) {
                Intent intent = new Intent(this, FileListActivity.class);
                intent.putExtra("bundle_params", 7);
                intent.putExtra("bundle_params1", true);
                startActivity(intent);
            } else {
                FileUtils.showToast(this, R.string.pass_err);
            }
        }
    }
}
