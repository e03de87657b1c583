package cn.com.taldavia.common.image.crop.edge;

import android.graphics.RectF;

/**
 * The four edges of the crop window, in view coordinates. The coordinates are shared by every
 * crop view (one crop window on screen at a time).
 */
public enum CropEdge {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM;

    private float coordinate;

    public float getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    public void initCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    public void offset(float distance) {
        coordinate += distance;
    }

    public static float getWidth() {
        return RIGHT.coordinate - LEFT.coordinate;
    }

    public static float getHeight() {
        return BOTTOM.coordinate - TOP.coordinate;
    }

    /**
     * Moves this edge to position, kept inside imageRect and at least minSize away from the
     * opposite edge.
     */
    public void adjustCoordinate(float position, RectF imageRect, float minSize) {
        switch (this) {
            case LEFT:
                coordinate = Math.max(imageRect.left, Math.min(position, RIGHT.coordinate - minSize));
                break;
            case TOP:
                coordinate = Math.max(imageRect.top, Math.min(position, BOTTOM.coordinate - minSize));
                break;
            case RIGHT:
                coordinate = Math.min(imageRect.right, Math.max(position, LEFT.coordinate + minSize));
                break;
            case BOTTOM:
                coordinate = Math.min(imageRect.bottom, Math.max(position, TOP.coordinate + minSize));
                break;
        }
    }
}
