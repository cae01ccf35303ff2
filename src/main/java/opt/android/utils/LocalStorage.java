/*
 * Stores string pairs in the private opt_local_storage preferences file.
 */
package opt.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 键值存储，保存在应用私有的 SharedPreferences 中
 */
public class LocalStorage {

    private final SharedPreferences preferences;

    private LocalStorage(Context context) {
        preferences = context.getSharedPreferences("opt_local_storage", Context.MODE_PRIVATE);
    }

    public static LocalStorage getIntance(Context context) {
        // Each call builds a new wrapper, but all of them read the same file; the application
        // context keeps no activity alive.
        return new LocalStorage(context.getApplicationContext());
    }

    public void setItem(String key, String value) {
        // commit writes synchronously on the calling thread.
        preferences.edit().putString(key, value).commit();
    }

    public String getItem(String key) {
        // null when the key was never set.
        return preferences.getString(key, null);
    }
}
