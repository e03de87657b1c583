/*
 * Shows a picture decoded from a file, lets the user drag a crop window over it, and then cuts
 * that window out of the bitmap. The window's four edges are held in the static CropEdge
 * coordinates, so every method reads and writes the same shared state, and two CropImageView
 * instances would share one window. onLayout measures where the image sits and resets the window.
 * A touch picks a handle through CropTouchHandler and moves it through CropWindowHandler within
 * bitmapRect, while onDraw paints the overlay, grid, frame and corners. getCroppedImage maps the
 * window back to bitmap pixels through the image matrix.
 */
package cn.com.taldavia.common.image.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.com.taldavia.common.util.DisplayUtils;
import cn.com.taldavia.common.image.crop.edge.CropEdge;
import cn.com.taldavia.common.image.crop.handle.CropWindowHandler;
import cn.com.taldavia.common.image.crop.util.AspectRatioUtils;
import cn.com.taldavia.common.image.crop.util.CropTouchHandler;

public class CropImageView extends ImageView {

    /**
     * Set by setCropImageBean to hold the file path and the full decoded bitmap. getCroppedImage
     * falls back to it whenever it cannot crop.
     */
    private CropData cropData;
    
    /**
     * The area, in view coordinates, where the image is actually visible. It is recomputed on
     * every layout and passed as the limit for drags.
     */
    @NonNull
    private RectF bitmapRect = new RectF();

    /**
     * Filled in by beginDrag and added to every later move point.
     */
    private PointF touchOffset = new PointF();

    /**
     * The handle being dragged, or null when the touch began away from every handle. moveDrag
     * ignores moves while this is null.
     */
    private CropWindowHandler cropHandler;

    /**
     * Both ratio terms start at 1 and nothing in this class changes them, so fixed-aspect mode
     * gives a square window.
     */
    private int aspectX = 1;

    private int aspectY = 1;

    private Paint overlayPaint;

    private Paint framePaint;

    private Paint gridPaint;

    private Paint cornerPaint;

    /** 触摸点与射线之间的距离： */
    private float touchRadius;

    private float cornerOffset;

    /** 绘制射线的长度 */
    private float cornerLength;

    private float cornerThickness;

    /**
     * The smallest window size passed to the handle updates. initPaints sets it equal to
     * cornerThickness.
     */
    private float minSize;

    /**
     * Chooses between the ratio-keeping and free overloads of updateCropWindow, and between
     * fitCropToAspect and the 1% inset when the window is reset.
     */
    private boolean fixedAspect;

    public CropImageView(Context context) {
        super(context);
        initPaints(context);
    }

    /**
     * All sizes are given in dp and converted to pixels once here, so the frame, grid and corner
     * marks keep the same physical size at any screen density.
     */
    private void initPaints(@NonNull Context context) {
        framePaint = new Paint();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(DisplayUtils.dpToPx(context, 3.0F));
        framePaint.setColor(Color.parseColor("#AAFFFFFF"));
        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(DisplayUtils.dpToPx(context, 1.0F));
        gridPaint.setColor(Color.parseColor("#AAFFFFFF"));
        cornerPaint = new Paint();
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(DisplayUtils.dpToPx(context, 5.0F));
        cornerPaint.setColor(Color.WHITE);
        overlayPaint = new Paint();
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setColor(Color.parseColor("#B0000000"));
        touchRadius = DisplayUtils.dpToPx(context, 24.0F);
        cornerThickness = DisplayUtils.dpToPx(context, 3.0F);
        minSize = cornerThickness;
        cornerOffset = DisplayUtils.dpToPx(context, 5.0F);
        cornerLength = DisplayUtils.dpToPx(context, 20.0F);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every layout pass recomputes the visible image area and resets the window. Any relayout,
        // including the one setFixedAspectRatio requests, therefore drops the crop the user had
        // dragged.
        super.onLayout(changed, left, top, right, bottom);

        bitmapRect = getBitmapRect();

        resetCropRect(bitmapRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The overlay is drawn first, over the image that super painted; the grid, frame and
        // corner marks then go on top of it.
        drawOverlay(canvas);
        drawGrid(canvas);
        drawFrame(canvas);
        drawCorners(canvas);
    }

    /**
     * The four shaded strips do not overlap. The top and bottom strips span the full image width,
     * while the left and right strips cover only the window's height, so no area is darkened
     * twice.
     */
    private void drawOverlay(@NonNull Canvas canvas) {
        RectF bmpRect = bitmapRect;

        float left = CropEdge.LEFT.getCoordinate();
        float top = CropEdge.TOP.getCoordinate();
        float right = CropEdge.RIGHT.getCoordinate();
        float bottom = CropEdge.BOTTOM.getCoordinate();
        canvas.drawRect(bmpRect.left, bmpRect.top, bmpRect.right, top, overlayPaint); // 上边的灰色
        canvas.drawRect(bmpRect.left, bottom, bmpRect.right, bmpRect.bottom, overlayPaint); //下边的灰色
        canvas.drawRect(bmpRect.left, top, left, bottom, overlayPaint); // 左边灰色
        canvas.drawRect(right, top, bmpRect.right, bottom, overlayPaint); // 右边灰色
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false for the first event, so it never receives the rest of the
        // gesture and the window stays where it is.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                beginDrag(event.getX(), event.getY());
                // Returning true for DOWN is what makes the view receive the MOVE and UP events
                // that follow.
                return true;

            case MotionEvent.ACTION_MOVE:
                moveDrag(event.getX(), event.getY());
                // Stops a scrolling parent from taking over the drag once it has started; UP and
                // CANCEL hand interception back.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                endDrag();
                return true;

            // getAction is not masked, so the pointer-down and pointer-up actions of additional
            // fingers arrive here and are not consumed.
            default:
                return false;
        }
    }

    /**
     * Returns null when no BitmapDrawable is shown. Otherwise the window is mapped from view
     * pixels to bitmap pixels and copied into a new bitmap that keeps the stored path. When the
     * bitmap is null or the copy throws, the stored cropData is returned unchanged, and that value
     * may itself be null.
     */
    public CropData getCroppedImage() {
        Drawable drawable = this.getDrawable();
        if (drawable == null || !(drawable instanceof BitmapDrawable)) {
            return null;
        }

        // Only the scale and translation entries of the matrix are read from these nine values.
        float[] values = new float[9];
        getImageMatrix().getValues(values);

        float scaleX = values[Matrix.MSCALE_X];
        float scaleY = values[Matrix.MSCALE_Y];
        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];

        // The translation is taken out: a negative one adds back the part pushed past the view
        // edge, a positive one (a letterboxed picture) the margin before the image.
        float offsetX = -transX;
        float offsetY = -transY;

        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap == null) {
            return cropData;
        }

        // Example: with scaleX 2 and transX -100, a window edge at view x 50 maps to (50 + 100) /
        // 2 = 75 bitmap pixels.
        float left = (CropEdge.LEFT.getCoordinate() + offsetX) / scaleX;
        float top = (CropEdge.TOP.getCoordinate() + offsetY) / scaleY;

        // Capped so the region stops at the bitmap's edge. With a bitmap 1000 px wide, left at 900
        // and a window 200 bitmap px wide, width becomes min(200, 100) = 100.
        float width = Math.min(CropEdge.getWidth() / scaleX, bitmap.getWidth() - left);
        float height = Math.min(CropEdge.getHeight() / scaleY, bitmap.getHeight() - top);

        try {
            // The casts truncate toward zero. createBitmap throws when the region falls outside
            // the bitmap or has zero size, and the catch turns that into a return of cropData.
            Bitmap cropBitmap = Bitmap.createBitmap(bitmap, (int) left, (int) top, (int) width, (int) height);
            return new CropData(this.cropData.getPath(), cropBitmap);
        } catch (Exception e) {
            return cropData;
        }
    }

    /**
     * Finds the part of the view the drawable covers. A positive translation moves the near edge
     * inward, a negative one is clamped to 0, and the far edge is capped at the view size.
     * Example: a 400x300 drawable at scale 1.5 shows as 600x450; with translation (0, 75) in a
     * 600x600 view, the result is (0, 75, 600, 525). With no drawable, an empty rect at the origin
     * is returned.
     */
    private RectF getBitmapRect() {
        Drawable drawable = this.getDrawable();
        if (drawable == null) {
            return new RectF();
        }

        float[] values = new float[9];
        getImageMatrix().getValues(values);

        float scaleX = values[Matrix.MSCALE_X];
        float scaleY = values[Matrix.MSCALE_Y];

        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];

        int drawableIntrinsicWidth = drawable.getIntrinsicWidth();
        int drawableIntrinsicHeight = drawable.getIntrinsicHeight();

        int drawableDisplayWidth = Math.round(drawableIntrinsicWidth * scaleX);
        int drawableDisplayHeight = Math.round(drawableIntrinsicHeight * scaleY);

        float left = Math.max(transX, 0);
        float top = Math.max(transY, 0);

        float right = Math.min(left + drawableDisplayWidth, this.getWidth());
        float bottom = Math.min(top + drawableDisplayHeight, this.getHeight());

        return new RectF(left, top, right, bottom);
    }

    /**
     * In free mode the window starts 1% inside each side, so a 600x450 area gives insets of 6 px
     * across and 4.5 px down.
     */
    private void resetCropRect(@NonNull RectF rect) {
        if (fixedAspect) {
            fitCropToAspect(rect);
        } else {
            float dw = rect.width() * 0.01f;
            float dh = rect.height() * 0.01f;
            CropEdge.LEFT.initCoordinate(rect.left + dw);
            CropEdge.TOP.initCoordinate(rect.top + dh);
            CropEdge.RIGHT.initCoordinate(rect.right - dw);
            CropEdge.BOTTOM.initCoordinate(rect.bottom - dh);
        }
    }

    /**
     * The cast happens before the division, so a ratio of 16 to 9 would give about 1.78 instead of
     * the integer 1.
     */
    private float getTargetAspectRatio() {
        return (float) aspectX / aspectY;
    }

    /**
     * When the area is wider than the target ratio, the window keeps the full height and takes a
     * narrower width centred horizontally. Otherwise it keeps the full width and takes a shorter
     * height centred vertically. AspectRatioUtils derives the new size in both cases.
     */
    private void fitCropToAspect(@NonNull RectF rect) {
        if (AspectRatioUtils.calculateAspectRatio(rect) > this.getTargetAspectRatio()) {

            // 不符合指定比例;需要调整宽度
            float newWidth = AspectRatioUtils.calculateWidth(rect.height(), this.getTargetAspectRatio());
            CropEdge.LEFT.initCoordinate(rect.centerX() - newWidth / 2);
            CropEdge.TOP.initCoordinate(rect.top);
            CropEdge.RIGHT.initCoordinate(rect.centerX() + newWidth / 2);
            CropEdge.BOTTOM.initCoordinate(rect.bottom);

        } else {

            // 不符合指定比例;需要调整高度
            float newHeight = AspectRatioUtils.calculateHeight(rect.width(), this.getTargetAspectRatio());
            CropEdge.LEFT.initCoordinate(rect.left);
            CropEdge.TOP.initCoordinate(rect.centerY() - newHeight / 2);
            CropEdge.RIGHT.initCoordinate(rect.right);
            CropEdge.BOTTOM.initCoordinate(rect.centerY() + newHeight / 2);
        }
    }

    private void drawGrid(@NonNull Canvas canvas) {
        float left = CropEdge.LEFT.getCoordinate();
        float top = CropEdge.TOP.getCoordinate();
        float right = CropEdge.RIGHT.getCoordinate();
        float bottom = CropEdge.BOTTOM.getCoordinate();
        // Two lines placed one third in from each side split the window into a 3x3 grid. A window
        // 300 px wide gets vertical lines at left + 100 and right - 100.
        float oneThirdCropWidth = CropEdge.getWidth() / 3;
        float x1 = left + oneThirdCropWidth;
        canvas.drawLine(x1, top, x1, bottom, gridPaint);
        float x2 = right - oneThirdCropWidth;
        canvas.drawLine(x2, top, x2, bottom, gridPaint);
        float oneThirdCropHeight = CropEdge.getHeight() / 3;
        float y1 = top + oneThirdCropHeight;
        canvas.drawLine(left, y1, right, y1, gridPaint);
        float y2 = bottom - oneThirdCropHeight;
        canvas.drawLine(left, y2, right, y2, gridPaint);
    }

    private void drawFrame(@NonNull Canvas canvas) {
        canvas.drawRect(CropEdge.LEFT.getCoordinate(), CropEdge.TOP.getCoordinate(), CropEdge.RIGHT.getCoordinate(),
                CropEdge.BOTTOM.getCoordinate(), framePaint);
    }

    /**
     * With the dp sizes from initPaints (cornerOffset 5, cornerThickness 3), offset comes to 1 dp
     * and sideOffset to 3.5 dp. Each arm is drawn 1 dp outside the frame line, starts 3.5 dp past
     * the corner and runs cornerLength back along the edge.
     */
    private void drawCorners(@NonNull Canvas canvas) {
        float left = CropEdge.LEFT.getCoordinate();
        float top = CropEdge.TOP.getCoordinate();
        float right = CropEdge.RIGHT.getCoordinate();
        float bottom = CropEdge.BOTTOM.getCoordinate();
        // 绘制射线：
        // 我们将射线中心与灰色边框线对齐:
        //
        // +-+---------+-+
        // +-+         +-+
        // |           |
        // |           |
        // +-+         +-+
        // +-+---------+-+
        //
        //上左角
        float offset = (cornerOffset - cornerThickness) / 2;
        float sideOffset = cornerOffset - (cornerThickness / 2);
        canvas.drawLine(left - offset, top - sideOffset, left - offset, top + cornerLength, cornerPaint);
        canvas.drawLine(left - sideOffset, top - offset, left + cornerLength, top - offset, cornerPaint);
        // 上右角
        canvas.drawLine(right + offset, top - sideOffset, right + offset, top + cornerLength, cornerPaint);
        canvas.drawLine(right + sideOffset, top - offset, right - cornerLength, top - offset, cornerPaint);
        // 下左角
        canvas.drawLine(left - offset, bottom + sideOffset, left - offset, bottom - cornerLength, cornerPaint);
        canvas.drawLine(left - sideOffset, bottom + offset, left + cornerLength, bottom + offset, cornerPaint);
        // 下右角
        canvas.drawLine(right + offset, bottom + sideOffset, right + offset, bottom - cornerLength, cornerPaint);
        canvas.drawLine(right + sideOffset, bottom + offset, right - cornerLength, bottom + offset, cornerPaint);
    }

    private void beginDrag(float x, float y) {
        float left = CropEdge.LEFT.getCoordinate();
        float top = CropEdge.TOP.getCoordinate();
        float right = CropEdge.RIGHT.getCoordinate();
        float bottom = CropEdge.BOTTOM.getCoordinate();
        // The handle is chosen from the current window and touchRadius. touchOffset is filled in
        // only when a handle is hit.
        cropHandler = CropTouchHandler.getPressedHandle(x, y, left, top, right, bottom, touchRadius);
        if (cropHandler != null) {
            CropTouchHandler.calculateTouchOffset(cropHandler, x, y, left, top, right, bottom, touchOffset);
            invalidate();
        }
    }

    private void endDrag() {
        if (cropHandler != null) {
            // Clearing the handle makes later moves do nothing until the next DOWN picks a handle
            // again.
            cropHandler = null;
            invalidate();
        }
    }

    private void moveDrag(float x, float y) {
        if (cropHandler == null) {
            return;
        }

        // The offset recorded in beginDrag is applied to every move point before the point reaches
        // the handle.
        x += touchOffset.x;
        y += touchOffset.y;

        if (fixedAspect) {
            // Both overloads receive bitmapRect and minSize; fixed mode also passes the target
            // ratio of 1.
            cropHandler.updateCropWindow(x, y, this.getTargetAspectRatio(), bitmapRect, minSize);
        } else {
            cropHandler.updateCropWindow(x, y, bitmapRect, minSize);
        }

        invalidate();
    }

    /**
     * The new mode takes effect only at the next layout, when onLayout resets the window for it.
     */
    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixedAspect = fixAspectRatio;
        requestLayout();
    }

    /**
     * If the image came from setCropImageBean, the bitmap recycled here is the same object
     * cropData holds. After detaching, neither can be drawn or cropped until a new image is set.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Drawable drawable = getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Decodes the whole file at full size on the calling thread. decodeFile returns null when it
     * cannot decode the file, and that null is then shown and stored in cropData.
     */
    public void setCropImageBean(String path) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            this.setImageBitmap(bitmap);
            cropData = new CropData(path, bitmap);
        } catch (Exception e) {

        }
    }


    /**
     * Pairs a source path with a bitmap. The bitmap is either the full image from setCropImageBean
     * or the cut-out from getCroppedImage, which keeps the original path.
     */
    public static class CropData {

        private String path;

        private Bitmap bitmap;

        public CropData(String path, Bitmap bitmap) {
            this.path = path;
            this.bitmap = bitmap;
        }

        public String getPath() {
            return path;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
