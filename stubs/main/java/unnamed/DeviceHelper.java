// Stand-in for Google Play services' advertising id, which is not served. The id is a random UUID
// made on first use and kept in shared preferences, so it stays the same for this install.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceHelper {

    public static synchronized String getGId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        String gId = preferences.getString("gId", null);
        if (gId == null) {
            gId = UUID.randomUUID().toString();
            preferences.edit().putString("gId", gId).commit();
        }
        return gId;
    }
}
