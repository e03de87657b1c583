package cn.com.norvarex.video.huoxbao.common.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import cn.com.taldavia.common.image.ImageLoaderHolder
import cn.com.taldavia.common.image.ImageRequest
import cn.com.taldavia.common.image.ImageTarget
import java.lang.ref.WeakReference

/**
 * Image view with rounded corners. A radius of half the view size draws a circle. Images load
 * through the registered image loader.
 */
class RaddisImageView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr), ImageTarget {

    private var radius = 0f
    private val clipPath = Path()
    private val clipRect = RectF()

    fun setCircle(radius: Int) {
        setCircle(radius.toFloat())
    }

    /**
     * Corner radius in pixels; 0 or less draws square corners.
     */
    fun setCircle(radius: Float) {
        this.radius = radius
        invalidate()
    }

    fun loadImage(path: String) {
        loadImage(ImageRequest.Builder().setUrl(path).build())
    }

    fun loadImage(request: ImageRequest) {
        ImageLoaderHolder.getImageLoader()?.loadImage(WeakReference(this), request, null)
    }

    override fun getImageView(): View = this

    override fun onDraw(canvas: Canvas) {
        if (radius <= 0f) {
            super.onDraw(canvas)
            return
        }
        clipRect.set(paddingLeft.toFloat(), paddingTop.toFloat(),
                (width - paddingRight).toFloat(), (height - paddingBottom).toFloat())
        clipPath.reset()
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW)
        val save = canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restoreToCount(save)
    }
}
