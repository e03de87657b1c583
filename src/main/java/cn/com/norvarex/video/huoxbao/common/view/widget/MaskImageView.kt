/*
 * An ImageView that paints a solid color from the maskColor attribute over the drawn image. A
 * translucent color tints the image and an opaque one hides it.
 */
package cn.com.norvarex.video.huoxbao.common.view.widget

import android.content.Context
import android.graphics.Canvas
import android.support.annotation.ColorInt
import android.util.AttributeSet
import android.widget.ImageView

import cn.com.norvarex.video.huoxbao.R

class MaskImageView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    @ColorInt
    private var maskColor = 0

    init {
        val typedAttr = context.obtainStyledAttributes(attrs, R.styleable.MaskImageView, defStyleAttr, 0)
        maskColor = typedAttr.getColor(R.styleable.MaskImageView_maskColor, 0)
        typedAttr.recycle()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // 0, the default, means no mask, so the extra fill is skipped.
        if (maskColor != 0) {
            canvas?.drawColor(maskColor)
        }
    }
}
