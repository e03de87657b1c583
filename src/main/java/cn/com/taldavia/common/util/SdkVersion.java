package cn.com.taldavia.common.util;

import android.os.Build;

public final class SdkVersion {

    private SdkVersion() {
    }

    /**
     * Whether the device runs API level sdkInt or newer.
     */
    public static boolean isAtLeast(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }
}
