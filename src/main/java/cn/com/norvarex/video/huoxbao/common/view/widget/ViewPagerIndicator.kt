package cn.com.norvarex.video.huoxbao.common.view.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

/**
 * A row of dots, one per pager page; the checked dot is drawn wider and in the accent colour.
 */
class ViewPagerIndicator @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val dotSize = (6 * density).toInt()
    private val checkedWidth = (14 * density).toInt()
    private val dotMargin = (4 * density).toInt()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    /**
     * Replaces any existing dots with count unchecked ones.
     */
    fun generateIndicators(count: Int) {
        removeAllViews()
        for (i in 0 until count) {
            val dot = View(context)
            addView(dot, LayoutParams(dotSize, dotSize).apply { setMargins(dotMargin, 0, dotMargin, 0) })
            applyState(dot, false)
        }
    }

    /**
     * Checks the dot at index and unchecks the others; an index out of range unchecks all.
     */
    fun setIndicatorChecked(index: Int) {
        for (i in 0 until childCount) {
            applyState(getChildAt(i), i == index)
        }
    }

    private fun applyState(dot: View, checked: Boolean) {
        dot.isSelected = checked
        dot.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dotSize / 2f
            setColor(if (checked) COLOR_CHECKED else COLOR_NORMAL)
        }
        dot.layoutParams = (dot.layoutParams as LayoutParams).apply {
            width = if (checked) checkedWidth else dotSize
        }
    }

    companion object {
        private const val COLOR_CHECKED = 0xFF64BB7C.toInt()
        private const val COLOR_NORMAL = 0xFFD8D8D8.toInt()
    }
}
