package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.tools.filexplorer.greenfile.App;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The private list and its password, kept in shared preferences. The password is stored in the
 * encoded form PasswordDialog hands on; the first private file sets it.
 */
public class AccountManager {

    private static final AccountManager instance = new AccountManager();

    public static AccountManager getInstance() {
        return instance;
    }

    static SharedPreferences preferences() {
        return App.instance.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    /**
     * null while no private file has set one.
     */
    public String getPassword() {
        return preferences().getString("password", null);
    }

    public Set<String> getPrivateFiles() {
        return preferences().getStringSet("private_files", Collections.<String>emptySet());
    }

    public static void updatePrivateFile(File file, String password, boolean remove) {
        Set<String> files = new HashSet<String>(getInstance().getPrivateFiles());
        if (remove) {
            files.remove(file.getAbsolutePath());
        } else {
            files.add(file.getAbsolutePath());
        }
        SharedPreferences.Editor editor = preferences().edit().putStringSet("private_files", files);
        if (getInstance().getPassword() == null) {
            editor.putString("password", password);
        }
        editor.apply();
    }
}
