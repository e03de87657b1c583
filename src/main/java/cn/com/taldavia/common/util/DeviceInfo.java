package cn.com.taldavia.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class DeviceInfo {

    private static final String PREFS = "taldavia_device";
    private static final String KEY_CLIENT_ID = "client_id";

    private DeviceInfo() {
    }

    /**
     * A random id made on first use and kept in preferences, so it stays the same for this
     * installation.
     */
    public static synchronized String getClientId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_CLIENT_ID, null);
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, id).apply();
        }
        return id;
    }

    /**
     * The installed versionName, or "" when it is not known.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
