/*
 * Centres the text and its left compound drawable as one block. Before the normal drawing runs, it
 * shifts the whole canvas right by half the width left over after the text, the left drawable and
 * their padding.
 */
package cn.com.norvarex.video.huoxbao.home.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.TextView

class DrawableCenterTextView @JvmOverloads
            constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int =0) :TextView(context,attrs,defStyleAttr){

    override fun onDraw(canvas: Canvas?) {
        val drawables = compoundDrawables
        if (drawables!= null) {
            val drawableLeft = drawables[0]
            if (drawableLeft != null) {
                val textWidth = paint.measureText(text.toString())
                val drawableWidth = drawableLeft.intrinsicWidth
                val drawablePadding = compoundDrawablePadding
                val contentWidth = textWidth + drawableWidth + drawablePadding
                // With a 300px view, 100px text, a 24px drawable and 8px padding, the content is
                // 132px and the canvas moves (300-132)/2 = 84px right. Without a left drawable
                // nothing moves.
                canvas?.translate(((width - contentWidth) /2),0f)
            }
        }
        super.onDraw(canvas)
    }

}
