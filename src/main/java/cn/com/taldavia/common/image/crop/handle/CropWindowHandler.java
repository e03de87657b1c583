package cn.com.taldavia.common.image.crop.handle;

import android.graphics.RectF;

import cn.com.taldavia.common.image.crop.edge.CropEdge;

/**
 * The part of the crop window being dragged: a corner (moves two edges), a side (one edge) or the
 * centre (moves the whole window). x and y passed to updateCropWindow are where the dragged edges
 * (or, for CENTER, the window centre) should go.
 */
public enum CropWindowHandler {
    TOP_LEFT(CropEdge.LEFT, CropEdge.TOP),
    TOP_RIGHT(CropEdge.RIGHT, CropEdge.TOP),
    BOTTOM_LEFT(CropEdge.LEFT, CropEdge.BOTTOM),
    BOTTOM_RIGHT(CropEdge.RIGHT, CropEdge.BOTTOM),
    LEFT(CropEdge.LEFT, null),
    TOP(null, CropEdge.TOP),
    RIGHT(CropEdge.RIGHT, null),
    BOTTOM(null, CropEdge.BOTTOM),
    CENTER(null, null);

    private final CropEdge horizontalEdge;
    private final CropEdge verticalEdge;

    CropWindowHandler(CropEdge horizontalEdge, CropEdge verticalEdge) {
        this.horizontalEdge = horizontalEdge;
        this.verticalEdge = verticalEdge;
    }

    /**
     * Free resize: each dragged edge follows the finger within the image and minSize.
     */
    public void updateCropWindow(float x, float y, RectF imageRect, float minSize) {
        if (this == CENTER) {
            moveWindow(x, y, imageRect);
            return;
        }
        if (horizontalEdge != null) {
            horizontalEdge.adjustCoordinate(x, imageRect, minSize);
        }
        if (verticalEdge != null) {
            verticalEdge.adjustCoordinate(y, imageRect, minSize);
        }
    }

    /**
     * Resize keeping width / height == aspectRatio. A corner keeps the opposite corner still; a side
     * keeps the opposite side still and stays centred on the other axis.
     */
    public void updateCropWindow(float x, float y, float aspectRatio, RectF imageRect, float minSize) {
        if (this == CENTER) {
            moveWindow(x, y, imageRect);
            return;
        }
        float minWidth = Math.max(minSize, minSize * aspectRatio);
        if (horizontalEdge != null && verticalEdge != null) {
            boolean left = horizontalEdge == CropEdge.LEFT;
            boolean top = verticalEdge == CropEdge.TOP;
            float anchorX = (left ? CropEdge.RIGHT : CropEdge.LEFT).getCoordinate();
            float anchorY = (top ? CropEdge.BOTTOM : CropEdge.TOP).getCoordinate();
            float width = left ? anchorX - x : x - anchorX;
            float height = top ? anchorY - y : y - anchorY;
            float maxWidth = Math.min(left ? anchorX - imageRect.left : imageRect.right - anchorX,
                    (top ? anchorY - imageRect.top : imageRect.bottom - anchorY) * aspectRatio);
            if (maxWidth < minWidth) {
                return;
            }
            width = clamp(Math.max(width, height * aspectRatio), minWidth, maxWidth);
            height = width / aspectRatio;
            horizontalEdge.setCoordinate(left ? anchorX - width : anchorX + width);
            verticalEdge.setCoordinate(top ? anchorY - height : anchorY + height);
        } else if (horizontalEdge != null) {
            boolean left = horizontalEdge == CropEdge.LEFT;
            float anchorX = (left ? CropEdge.RIGHT : CropEdge.LEFT).getCoordinate();
            float maxWidth = Math.min(left ? anchorX - imageRect.left : imageRect.right - anchorX,
                    imageRect.height() * aspectRatio);
            if (maxWidth < minWidth) {
                return;
            }
            float width = clamp(left ? anchorX - x : x - anchorX, minWidth, maxWidth);
            horizontalEdge.setCoordinate(left ? anchorX - width : anchorX + width);
            float centerY = (CropEdge.TOP.getCoordinate() + CropEdge.BOTTOM.getCoordinate()) / 2;
            placeCentered(CropEdge.TOP, CropEdge.BOTTOM, centerY, width / aspectRatio,
                    imageRect.top, imageRect.bottom);
        } else {
            boolean top = verticalEdge == CropEdge.TOP;
            float anchorY = (top ? CropEdge.BOTTOM : CropEdge.TOP).getCoordinate();
            float maxHeight = Math.min(top ? anchorY - imageRect.top : imageRect.bottom - anchorY,
                    imageRect.width() / aspectRatio);
            float minHeight = minWidth / aspectRatio;
            if (maxHeight < minHeight) {
                return;
            }
            float height = clamp(top ? anchorY - y : y - anchorY, minHeight, maxHeight);
            verticalEdge.setCoordinate(top ? anchorY - height : anchorY + height);
            float centerX = (CropEdge.LEFT.getCoordinate() + CropEdge.RIGHT.getCoordinate()) / 2;
            placeCentered(CropEdge.LEFT, CropEdge.RIGHT, centerX, height * aspectRatio,
                    imageRect.left, imageRect.right);
        }
    }

    /**
     * Moves the window so its centre is at (x, y), then shifts it back inside the image.
     */
    private static void moveWindow(float x, float y, RectF imageRect) {
        float dx = x - (CropEdge.LEFT.getCoordinate() + CropEdge.RIGHT.getCoordinate()) / 2;
        float dy = y - (CropEdge.TOP.getCoordinate() + CropEdge.BOTTOM.getCoordinate()) / 2;
        dx = clamp(dx, imageRect.left - CropEdge.LEFT.getCoordinate(), imageRect.right - CropEdge.RIGHT.getCoordinate());
        dy = clamp(dy, imageRect.top - CropEdge.TOP.getCoordinate(), imageRect.bottom - CropEdge.BOTTOM.getCoordinate());
        CropEdge.LEFT.offset(dx);
        CropEdge.RIGHT.offset(dx);
        CropEdge.TOP.offset(dy);
        CropEdge.BOTTOM.offset(dy);
    }

    /**
     * Sets low/high to a span of size around center, shifted to stay within [min, max].
     */
    private static void placeCentered(CropEdge low, CropEdge high, float center, float size, float min, float max) {
        float start = center - size / 2;
        float end = center + size / 2;
        if (start < min) {
            end += min - start;
            start = min;
        }
        if (end > max) {
            start -= end - max;
            end = max;
        }
        low.setCoordinate(Math.max(start, min));
        high.setCoordinate(end);
    }

    /**
     * value limited to [min, max]; min wins if the bounds cross.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }
}
