/*
 * Stores int flags in the app's private "settings" preferences. getInt and putInt both go through
 * preferences(), so every value lives in that one file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * -1 when the key is unset.
     */
    public static int getInt(Context context, String key) {
        // A stored -1 cannot be told apart from an unset key.
        return preferences(context).getInt(key, -1);
    }

    public static void putInt(Context context, String key, int value) {
        // apply writes to disk in the background.
        preferences(context).edit().putInt(key, value).apply();
    }
}
