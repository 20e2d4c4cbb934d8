// Stand-in for the RallaTro ad library's SDK entry point (com.rallatro.smtadlibrary), which is not
// served. It serves no ads: init only lets the app's start run.
package com.rallatro.smtadlibrary;

import android.app.Application;

public final class RallaTroSdk {

    public static void init(Application application, String appId, Class<?> splashActivity) {
    }
}
