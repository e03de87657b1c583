package cn.com.taldavia.common.image.crop.util;

import android.graphics.PointF;

import cn.com.taldavia.common.image.crop.handle.CropWindowHandler;

/**
 * Finds which part of the crop window a touch grabs, and the offset from the touch to that part.
 */
public final class CropTouchHandler {

    private CropTouchHandler() {
    }

    /**
     * Corners within radius win over sides within radius, which win over the inside of the window
     * (CENTER). Null when the touch is outside all of them.
     */
    public static CropWindowHandler getPressedHandle(float x, float y, float left, float top, float right,
                                                     float bottom, float radius) {
        if (isNear(x, y, left, top, radius)) {
            return CropWindowHandler.TOP_LEFT;
        }
        if (isNear(x, y, right, top, radius)) {
            return CropWindowHandler.TOP_RIGHT;
        }
        if (isNear(x, y, left, bottom, radius)) {
            return CropWindowHandler.BOTTOM_LEFT;
        }
        if (isNear(x, y, right, bottom, radius)) {
            return CropWindowHandler.BOTTOM_RIGHT;
        }
        if (Math.abs(x - left) <= radius && y > top && y < bottom) {
            return CropWindowHandler.LEFT;
        }
        if (Math.abs(x - right) <= radius && y > top && y < bottom) {
            return CropWindowHandler.RIGHT;
        }
        if (Math.abs(y - top) <= radius && x > left && x < right) {
            return CropWindowHandler.TOP;
        }
        if (Math.abs(y - bottom) <= radius && x > left && x < right) {
            return CropWindowHandler.BOTTOM;
        }
        if (x > left && x < right && y > top && y < bottom) {
            return CropWindowHandler.CENTER;
        }
        return null;
    }

    /**
     * Writes into touchOffset the distance from the touch to the grabbed edges (or the window
     * centre for CENTER), so adding it to later touch points gives the edges' new position.
     */
    public static void calculateTouchOffset(CropWindowHandler handler, float x, float y, float left, float top,
                                            float right, float bottom, PointF touchOffset) {
        float dx = 0;
        float dy = 0;
        switch (handler) {
            case TOP_LEFT:
                dx = left - x;
                dy = top - y;
                break;
            case TOP_RIGHT:
                dx = right - x;
                dy = top - y;
                break;
            case BOTTOM_LEFT:
                dx = left - x;
                dy = bottom - y;
                break;
            case BOTTOM_RIGHT:
                dx = right - x;
                dy = bottom - y;
                break;
            case LEFT:
                dx = left - x;
                break;
            case TOP:
                dy = top - y;
                break;
            case RIGHT:
                dx = right - x;
                break;
            case BOTTOM:
                dy = bottom - y;
                break;
            case CENTER:
                dx = (left + right) / 2 - x;
                dy = (top + bottom) / 2 - y;
                break;
        }
        touchOffset.set(dx, dy);
    }

    private static boolean isNear(float x, float y, float pointX, float pointY, float radius) {
        float dx = x - pointX;
        float dy = y - pointY;
        return dx * dx + dy * dy <= radius * radius;
    }
}
