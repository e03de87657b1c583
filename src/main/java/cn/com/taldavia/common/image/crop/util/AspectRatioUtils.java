package cn.com.taldavia.common.image.crop.util;

import android.graphics.RectF;

/**
 * Aspect ratio is width / height.
 */
public final class AspectRatioUtils {

    private AspectRatioUtils() {
    }

    public static float calculateAspectRatio(float left, float top, float right, float bottom) {
        return (right - left) / (bottom - top);
    }

    public static float calculateAspectRatio(RectF rect) {
        return rect.width() / rect.height();
    }

    public static float calculateWidth(float height, float aspectRatio) {
        return height * aspectRatio;
    }

    public static float calculateHeight(float width, float aspectRatio) {
        return width / aspectRatio;
    }
}
