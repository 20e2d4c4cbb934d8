// Stand-in for the analytics service the app reported screens and events to, which is not served.
// It writes them to the log.
package unnamed;

import android.content.Context;
import android.util.Log;

public final class Analytics {

    private static final String TAG = "Analytics";

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void logEvent(Context context, String name) {
        Log.d(TAG, "event " + name);
    }
}
