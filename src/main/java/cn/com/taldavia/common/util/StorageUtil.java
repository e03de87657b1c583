package cn.com.taldavia.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * App directories.
 */
public final class StorageUtil {

    private StorageUtil() {
    }

    /**
     * The app's external files directory when storage is mounted, else its internal files dir.
     */
    public static File getAppRootDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        return dir != null ? dir : context.getFilesDir();
    }

    /**
     * With preferExternal and mounted storage, the external cache dir; otherwise, or when that
     * is unavailable, the internal cache dir.
     */
    public static File getCacheDirectory(Context context, boolean preferExternal) {
        File dir = null;
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
