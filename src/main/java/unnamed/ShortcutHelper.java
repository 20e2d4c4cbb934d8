/*
 * Start-up helpers: one app-wide image loader setup, a launcher shortcut requested at most once, a
 * random key and a JSON-object check. The shortcut's once-only rule rests on a PrefUtil flag,
 * where -1 means never set.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tools.filexplorer.greenfile.activity.LoadingSActivity;

import org.json.JSONObject;

import java.util.UUID;

public class ShortcutHelper {

    /**
     * Start-up hook: configures the image loader once for the whole app.
     */
    public static void init(Context context) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * Asks the launcher once for a home-screen shortcut that opens LoadingSActivity.
     */
    public static void createShortcut(Context context, String name, int iconRes) {
        // PrefUtil returns -1 only while the flag is unwritten, so any stored value (here 1) stops
        // later requests. A launcher without pin support gets no request and no flag.
        if (PrefUtil.getInt(context, "shortcut_created") != -1 || !ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return;
        }
        Intent intent = new Intent(context, LoadingSActivity.class).setAction(Intent.ACTION_MAIN);
        // The fixed id "loading" makes every request name the same shortcut.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "loading").setShortLabel(name)
                .setIcon(IconCompat.createWithResource(context, iconRes)).setIntent(intent).build();
        // The flag is written only when the request was accepted, so a refused request is tried
        // again on the next call.
        if (ShortcutManagerCompat.requestPinShortcut(context, info, null)) {
            PrefUtil.putInt(context, "shortcut_created", 1);
        }
    }

    public static String generateKey() {
        return UUID.randomUUID().toString();
    }

    public static boolean isJson(String text) {
        try {
            // Any text that does not parse as a JSON object gives false, such as an array or a
            // bare value, since the exception is caught below.
            new JSONObject(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
