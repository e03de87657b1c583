/*
 * A clickable text span drawn in a fixed highlight color with no underline and a transparent
 * background; subclasses supply performClick.
 */
package cn.com.norvarex.video.huoxbao.common.view.text

import android.support.annotation.ColorInt
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

abstract class HighlightClickableSpan(
        @ColorInt val highlight: Int
) : ClickableSpan() {
    /**
     * Forwards only non-null views, so performClick can take a non-null parameter.
     */
    final override fun onClick(widget: View?) {
        widget?.apply { performClick(this) }
    }

    abstract fun performClick(widget: View)

    override fun updateDrawState(ds: TextPaint?) {
        super.updateDrawState(ds)
        ds?.color = highlight
        //覆盖背景颜色
        ds?.bgColor = 0x0000000
        ds?.isUnderlineText = false
    }
}
