/*
 * Resolves a named folder inside the app's cache directory and makes sure it exists.
 */
package opt.android.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileCommonUtils {

    /**
     * 缓存目录下的子目录：有外部存储时用外部缓存目录，否则用内部缓存目录；目录不存在时创建
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        // Also covers external storage that is mounted but gives no cache directory.
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        File dir = new File(cacheDir, uniqueName);
        // mkdirs also returns false when the folder already exists; the path is returned either
        // way.
        dir.mkdirs();
        return dir;
    }
}
