// Stand-in for the RallaTro ad library's banner view, which is not served. It is an empty frame in
// the layouts; loading (a) and refresh show nothing.
package com.rallatro.smtadlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SmtBannerAdView extends FrameLayout {

    public SmtBannerAdView(Context context) {
        super(context);
    }

    public SmtBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a() {
    }

    public void refresh() {
    }
}
