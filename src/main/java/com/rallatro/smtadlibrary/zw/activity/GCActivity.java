/*
 * Shows one ad record on its own screen and opens the ad's tracking link in a custom tab. start
 * parks the record in a static map under a generated key and sends only that key in the intent.
 * onCreate reads the key back, and showAd looks up the record, fills the views and wires the
 * install and close controls. finish closes the record's source and drops the map entry, so a key
 * is served once.
 */
package com.rallatro.smtadlibrary.zw.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallatro.smtadlibrary.R;

import unnamed.AdInfo;
import unnamed.AdRecord;
import unnamed.AdSource;
import unnamed.ShortcutHelper;

/**
 * Shows an ad and opens its link in a custom tab.
 */
public class GCActivity extends AppCompatActivity {

    /**
     * Holds records between start and onCreate, since the intent carries only the key; finish
     * removes each entry.
     */
    private static final ArrayMap<String, AdRecord> pendingAds = new ArrayMap<>();

    Context activity;

    String paramKey;
    AdRecord ad;

    /**
     * Any failure is printed and swallowed; if startActivity throws after the put, the record
     * stays in the map.
     */
    public static final void start(Context context, AdRecord ad) {
        try {
            String genKey = ShortcutHelper.generateKey();
            pendingAds.put(genKey, ad);

            Intent intent = new Intent(context, GCActivity.class);
            intent.putExtra("PARAMS1", genKey);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        Bundle extras = getIntent().getExtras();
        // Without extras the key is null, which showAd treats as missing and finishes.
        if (extras == null) extras = new Bundle();
        paramKey = extras.getString("PARAMS1");

        // The layout must be set before showAd, which looks up its views.
        setContentView(R.layout.activity_gc);
        showAd();
    }

    private final void showAd() {
        try {
            // An empty key, or one already removed by a previous finish, ends the screen without
            // showing anything.
            if (TextUtils.isEmpty(paramKey) || !pendingAds.containsKey(paramKey)) {
                finish();
                return;
            }

            ad = pendingAds.get(paramKey);
            final AdInfo info = ad.getAd();

            ImageView imageView = findViewById(R.id.image);
            ImageView iconView = findViewById(R.id.icon);
            TextView nameView = findViewById(R.id.name);
            TextView introView = findViewById(R.id.intro);
            Button installButton = findViewById(R.id.install);

            ImageLoader.getInstance().displayImage(info.getUrl(), imageView);
            ImageLoader.getInstance().displayImage(info.getIcon(), iconView);
            nameView.setText(info.getName());
            introView.setText(info.getAdtxt());
            installButton.setText(info.getBtntxt());

            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCustomTab(info);
                }
            });

            findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // For type 3 the link opens at once without a tap, and openCustomTab then finishes
            // this screen.
            if (info.getType() == 3) {
                openCustomTab(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The empty body makes Back do nothing, so the screen leaves only through close, install or
     * the type 3 path.
     */
    @Override
    public void onBackPressed() {

    }

    private final void openCustomTab(AdInfo info) {
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(Color.parseColor("#00ccee"));
            builder.setShowTitle(true);

            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(activity, Uri.parse(info.getTrackingLink()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the launch threw, so the screen never stays open after a tab attempt.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Cleanup runs after super.finish; ad is still null if showAd returned early, but a
        // non-empty key is removed either way.
        try {
            if (ad != null) {
                AdSource source = ad.getSource();
                if (source != null) {
                    source.close();
                }
            }

            if (!TextUtils.isEmpty(paramKey)) {
                pendingAds.remove(paramKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
