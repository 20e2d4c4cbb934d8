// Stand-in for the RallaTro ad library's interstitial ad, which is not served. There is no ad to
// show, so show and destroy do nothing.
package com.rallatro.smtadlibrary.view;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, boolean autoClose) {
    }

    public void show() {
    }

    public void destroy() {
    }
}
