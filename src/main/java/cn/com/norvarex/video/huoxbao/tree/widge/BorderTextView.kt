/*
 * A TextView that draws a second TextView underneath itself to give its text an outline. The inner
 * view is built from the same constructor arguments and painted with a 5 px fill-and-stroke in a
 * fixed color. Each override copies this view's state to the inner view: layout params, text,
 * measure specs and layout bounds. That keeps the two the same size and position. onDraw paints
 * the inner view first, so only its thicker rim stays visible around this view's own glyphs.
 */
package cn.com.norvarex.video.huoxbao.tree.widge

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView

import cn.com.norvarex.video.huoxbao.R

@SuppressLint("AppCompatCustomView")
class BorderTextView : TextView {

    constructor(context: Context) : super(context) {
        borderTextView = TextView(context)
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        borderTextView = TextView(context, attrs)
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        borderTextView = TextView(context, attrs, defStyleAttr)
        init()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        borderTextView = TextView(context, attrs, defStyleAttr, defStyleRes)
        init()
    }

    /**
     * The property initializer runs before each constructor body assigns the field, so it is null
     * until then. Every override uses a safe call and does nothing while it is null.
     */
    var borderTextView: TextView? = null

    private fun init() {
        borderTextView?.run {
            paint.apply {
                // With FILL_AND_STROKE, a 5 px stroke thickens each glyph by about 2.5 px per
                // side. That extra width is the rim left showing.
                strokeWidth = 5f
                style = Paint.Style.FILL_AND_STROKE
            }
            setTextColor(ContextCompat.getColor(context, R.color.color_67B064))
            gravity = this@BorderTextView.gravity
        }
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
        borderTextView?.run {
            layoutParams = params
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        borderTextView?.run {
            // Text is only ever set on this view from outside, so it is copied across here, before
            // both views are measured, to keep the outline matching.
            if (this.text == null || this.text != this@BorderTextView.text)
                this.text = this@BorderTextView.text
        }
        postInvalidate()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        borderTextView?.run {
            measure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        borderTextView?.run {
            layout(left, top, right, bottom)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The thick copy must go first so that this view's own text paints over its centre.
        borderTextView?.draw(canvas)
        super.onDraw(canvas)
    }
}
