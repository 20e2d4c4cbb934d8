/*
 * Runs GCActivity under Robolectric with an ad parsed from JSON and an AdSource that counts its
 * closes. The tests check the texts shown, when the tracking link is opened through an ACTION_VIEW
 * intent, and that each path closes the source once and finishes the page. The type argument of
 * open chooses the case.
 */
package com.rallatro.smtadlibrary.zw.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.rallatro.smtadlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AdInfo;
import unnamed.AdRecord;
import unnamed.AdSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad page, started the way the ad library starts it: GCActivity.start with a record
 * built from the ad's JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerAdPageTest {

    private static final String LINK = "https://ads.example.com/click?ad=77&src=greenfile";

    /**
     * Counts calls to the record's AdSource.close; the tests check that it reaches 1 exactly when
     * the page ends.
     */
    private int closed;

    private GCActivity open(int type) {
        AdRecord record = new AdRecord();
        record.setAd(new AdInfo().fromJson("{\"adId\":77,\"type\":" + type + ",\"name\":\"Clean Master\","
                + "\"adtxt\":\"Frees space in one tap\",\"btntxt\":\"Install now\",\"trackinglink\":\"" + LINK + "\"}"));
        record.setSource(new AdSource() {
            @Override
            public void close() {
                closed++;
            }
        });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start only asks the host to start the page, so the intent is taken from the host's
        // shadow and used to build and set up the real activity.
        GCActivity.start(host, record);
        return Robolectric.buildActivity(GCActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static void assertOpenedLink(GCActivity page) {
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(LINK), view.getData());
        // Opening the link also finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void showsTheAdAndItsButtonOpensTheLink() {
        GCActivity page = open(1);
        assertEquals("Clean Master", ((TextView) page.findViewById(R.id.name)).getText().toString());
        assertEquals("Frees space in one tap", ((TextView) page.findViewById(R.id.intro)).getText().toString());
        assertEquals("Install now", ((TextView) page.findViewById(R.id.install)).getText().toString());
        // A type 1 ad waits for the button: nothing is started and the source stays open until the
        // click.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(0, closed);

        page.findViewById(R.id.install).performClick();
        assertOpenedLink(page);
        assertEquals(1, closed);
    }

    @Test
    public void typeThreeAdOpensItsLinkAtOnce() {
        GCActivity page = open(3);
        assertOpenedLink(page);
        assertEquals(1, closed);
    }

    @Test
    public void missingOrUnknownKeyClosesAtOnce() {
        // An intent without PARAMS1, and one whose key matches no record, both make the page
        // finish during onCreate.
        assertTrue(Robolectric.buildActivity(GCActivity.class).create().get().isFinishing());
        Intent unknown = new Intent().putExtra("PARAMS1", "no-such-key");
        assertTrue(Robolectric.buildActivity(GCActivity.class, unknown).create().get().isFinishing());
    }
}
