/*
 * Posts work to the main looper through one lazily created Handler and converts dp to pixels with
 * the display's metrics.
 */
package cn.com.taldavia.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;

/**
 * Main-thread posting and dp conversion.
 */
public final class DisplayUtils {

    private static volatile Handler mainHandler;

    private DisplayUtils() {
    }

    private static Handler handler() {
        // Double-checked locking with a volatile field creates the Handler once, even with
        // concurrent first calls.
        if (mainHandler == null) {
            synchronized (DisplayUtils.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    /**
     * True when a main looper exists to post to.
     */
    public static boolean isAsyncAvailable() {
        return Looper.getMainLooper() != null;
    }

    public static void post(Runnable runnable) {
        handler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler().postDelayed(runnable, delayMillis);
    }

    /**
     * Runs at once when already on the main thread, else posts.
     */
    public static void runOnMainThread(Runnable runnable) {
        // Running inline on the main thread keeps the call synchronous there, instead of deferring
        // it to a later loop pass.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    public static int dp2px(Context context, float dp) {
        // DIP conversion multiplies by display density, so 10 dp at density 2.75 gives 27.5,
        // rounded to 28.
        return Math.round(dpToPx(context, dp));
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
