// Stand-in for the RallaTro ad library's NoAdView, which is not served. It is an empty frame in the
// home screen's layout; a() shows nothing.
package com.rallatro.smtadlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NoAdView extends FrameLayout {

    public NoAdView(Context context) {
        super(context);
    }

    public NoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a() {
    }
}
