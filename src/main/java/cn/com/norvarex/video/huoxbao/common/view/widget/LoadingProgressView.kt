/*
 * A full-size overlay that dims its parent and shows a centered progress bar. show attaches it to
 * a given ViewGroup, or only brings it to the front and makes it visible when it is already there,
 * then takes focus so key events reach it; dismiss later hides or detaches it. While it is
 * attached, it consumes every touch unless penetrate is set. Releasing back is swallowed, and it
 * also dismisses the overlay when cancelable is true.
 */
package cn.com.norvarex.video.huoxbao.common.view.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.annotation.FloatRange
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.util.gone
import cn.com.norvarex.video.huoxbao.util.visible

import com.jalnedor.core.extension.kotlin.android.removeFromParent

class LoadingProgressView : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        // Fills the parent by default; show replaces these params to suit the parent type.
        this.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        this.tag = V_TAG
        // Focusable so that requestFocus in show succeeds and back key events are delivered to
        // dispatchKeyEvent.
        this.isFocusable = true
        this.isFocusableInTouchMode = true
    }

    /**
     * When true, releasing back hides the overlay through dismiss with its defaults, which makes
     * it gone but keeps it in its parent.
     */
    var cancelable = false

    // whether to let touch events pass through to the views below or not.
    var penetrate = false

    private var dim = DEFAULT_SHOW_DIM


    /**
     * Super is never called, so the children never see touches. Returning true consumes each
     * event, blocking the views beneath. Returning false reports it unhandled, so the parent can
     * offer it to the views underneath.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return !penetrate
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Super runs first so the children still see the key; its result is OR-ed into the return
        // value.
        val result = super.dispatchKeyEvent(event)
        return (event?.keyCode?.let {
            // Back ACTION_UP is reported as handled even when cancelable is false, so back is
            // swallowed while the overlay holds focus. ACTION_DOWN is not claimed here.
            it == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && run {
                if (cancelable) {
                    this@LoadingProgressView.dismiss()
                }
                true
            }
        } ?: false) or result
    }

    fun show(parent: ViewGroup, @FloatRange(from = 0.0, to = 1.0) dim: Float = DEFAULT_SHOW_DIM) {
        val currentParent = this.parent
        // On this early return, the previous dim and progress bar are kept and the dim argument is
        // ignored.
        if (currentParent != null && currentParent == parent) {
            bringToFront()
            visible()
            return
        }
        // A view can have only one parent, and addView below would fail if an old parent were
        // still set.
        removeFromParent()
        // In a ConstraintLayout, a 0x0 size with all four edges pinned to the parent makes the
        // view fill it; any other parent gets it at full size.
        val clp = if (parent is ConstraintLayout) this.layoutParams.run {
            ConstraintLayout.LayoutParams(this)
        }.apply {
            this.width = 0
            this.height = 0
            this.leftToLeft = ConstraintSet.PARENT_ID
            this.rightToRight = ConstraintSet.PARENT_ID
            this.topToTop = ConstraintSet.PARENT_ID
            this.bottomToBottom = ConstraintSet.PARENT_ID
        } else ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (clp != null) {
            this.layoutParams = clp
        }
        this.dim = dim
        // Maps dim to the alpha of black, e.g. 0.5 gives (0.5 * 255).toInt() = 127.
        val bgColor = Color.argb((dim * 255).toInt(), 0, 0, 0)
        background = ColorDrawable(bgColor)
        // Inflated without a parent, so the root usually has no layout params. The centered,
        // dimension-sized params then apply. It replaces the bar of an earlier show.
        removeAllViews()
        val view = View.inflate(context, R.layout.layout_progress_loading, null)
        (view as? ProgressBar)?.apply {
            val originalLp = this.layoutParams?.let {
                it as? FrameLayout.LayoutParams
            }?.apply {
                this.gravity = Gravity.CENTER
            }
            layoutParams = originalLp ?: run {
                val size = resources.getDimension(R.dimen.item_video_progress_size).toInt()
                FrameLayout.LayoutParams(size, size, Gravity.CENTER)
            }
        }?.let(this::addView)

        parent.addView(this)
        // Focus is needed for the back key handling in dispatchKeyEvent.
        requestFocus()
    }


    /**
     * Runs through postDelayed, so even a delay of 0 acts on a later pass of the message loop.
     * With remove false the view stays attached, and a later show with the same parent takes the
     * bringToFront path.
     */
    fun dismiss(delayed: Long = 0, remove: Boolean = false) {
        this.postDelayed({
            if (!remove) {
                this.gone()
                return@postDelayed
            }
            (parent?.let { it as ViewGroup })?.removeView(this)
        }, delayed)
    }

    companion object {
        private const val IN_DEBUG = false
        const val V_TAG = "loading_progress"
        /**
         * Half-opaque black when show is called without a dim.
         */
        const val DEFAULT_SHOW_DIM = 0.5f
    }

}
