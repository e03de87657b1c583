// Stand-in for ImmersionBar's com.gyf.barlibrary.ImmersionBar (no registry serves the library):
// per-activity status-bar settings applied to the window by init() (API 21+; no-op below).
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

public class ImmersionBar {

    private static final Map<Activity, ImmersionBar> sBars = new WeakHashMap<>();

    private final Activity mActivity;
    private int mStatusBarColor = Color.TRANSPARENT;
    private int mNavigationBarColor = Color.BLACK;
    private float mStatusBarAlpha = 0f;
    private boolean mDarkFont;
    private boolean mFits;
    private boolean mFullScreen;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    /**
     * The same instance (and settings) for the same activity until destroy().
     */
    public static ImmersionBar with(@NonNull Activity activity) {
        synchronized (sBars) {
            ImmersionBar bar = sBars.get(activity);
            if (bar == null) {
                bar = new ImmersionBar(activity);
                sBars.put(activity, bar);
            }
            return bar;
        }
    }

    public ImmersionBar statusBarColor(@ColorRes int statusBarColor) {
        return statusBarColorInt(ContextCompat.getColor(mActivity, statusBarColor));
    }

    public ImmersionBar statusBarColorInt(@ColorInt int statusBarColor) {
        mStatusBarColor = statusBarColor;
        return this;
    }

    /**
     * How far the status bar color is blended toward black (0 keeps the color).
     */
    public ImmersionBar statusBarAlpha(float statusAlpha) {
        mStatusBarAlpha = statusAlpha;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        return statusBarDarkFont(isDarkFont, 0f);
    }

    /**
     * statusAlpha darkens the bar instead where a dark font is not supported (below API 23).
     */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float statusAlpha) {
        mDarkFont = isDarkFont;
        mStatusBarAlpha = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 0f : statusAlpha;
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        mStatusBarColor = Color.TRANSPARENT;
        return this;
    }

    public ImmersionBar transparentBar() {
        mStatusBarColor = Color.TRANSPARENT;
        mNavigationBarColor = Color.TRANSPARENT;
        mFullScreen = true;
        return this;
    }

    /**
     * Lets the content extend under the navigation bar.
     */
    public ImmersionBar fullScreen(boolean isFullScreen) {
        mFullScreen = isFullScreen;
        return this;
    }

    /**
     * Whether the root view of the content is padded below the status bar.
     */
    public ImmersionBar fitsSystemWindows(boolean fits) {
        mFits = fits;
        return this;
    }

    /**
     * Lays the content out under the status bar and applies the colors, font and fitting.
     */
    public void init() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = mActivity.getWindow();
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (mFullScreen) {
            uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        if (mDarkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ColorUtils.blendARGB(mStatusBarColor, Color.BLACK, mStatusBarAlpha));
        window.setNavigationBarColor(mNavigationBarColor);
        window.getDecorView().setSystemUiVisibility(uiFlags);

        ViewGroup content = mActivity.findViewById(android.R.id.content);
        View root = content != null ? content.getChildAt(0) : null;
        if (root != null) {
            if (mFits) {
                root.setFitsSystemWindows(true);
                if (root instanceof ViewGroup) {
                    ((ViewGroup) root).setClipToPadding(true);
                }
            } else if (root.getFitsSystemWindows()) {
                root.setFitsSystemWindows(false);
                root.setPadding(0, 0, 0, 0);
            }
            root.requestApplyInsets();
        }
    }

    public void destroy() {
        synchronized (sBars) {
            sBars.remove(mActivity);
        }
    }
}
