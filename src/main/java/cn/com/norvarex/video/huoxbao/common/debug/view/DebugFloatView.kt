/*
 * A draggable floating badge, added straight to the WindowManager, that shows a one-letter label
 * for the current network environment and opens an environment dialog when tapped. Touches go to
 * the label child until movement passes the touch slop; after that onInterceptTouchEvent takes the
 * gesture, and onTouchEvent moves the window by changing windowAttrs x and y and calling
 * updateViewLayout. On release the badge animates to the nearer screen edge, then fitLayoutGravity
 * runs and the duck-out timer is re-armed. A main-looper EntryHandler that holds the view weakly
 * turns each schedule message into a delayed start message.
 */
package cn.com.norvarex.video.huoxbao.common.debug.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import cn.com.taldavia.common.config.NetworkConfig
import cn.com.norvarex.video.huoxbao.VideoActivityLifecycleCallback
import cn.com.norvarex.video.huoxbao.common.R
import cn.com.norvarex.video.huoxbao.common.debug.buoyAttrs
import cn.com.norvarex.video.huoxbao.common.debug.showEnvSelectDialog
import cn.com.norvarex.video.huoxbao.common.utils.drawableViaAttrs
import cn.com.norvarex.video.huoxbao.common.utils.getWindowSize
import cn.com.norvarex.video.huoxbao.util.common.fromDp
import cn.com.norvarex.video.huoxbao.util.onClick

import java.lang.ref.WeakReference

import kotlin.math.abs

class DebugFloatView : FrameLayout {

    companion object {
        /**
         * Delay in milliseconds between a schedule message and the start message that EntryHandler
         * posts.
         */
        private const val DURATION_BEFORE_DUCK = 3000L
        private const val ACTION_DUCK_CANCEL = 0x75
        private const val ACTION_DUCK_START = 0x22A
        private const val ACTION_DUCK_SCHEDULE = 0x1CA

        private const val DURATION_ANIM_DUCK = 300L

        /**
         * Maps each known StatusType to a single letter for the badge; any other value gives an
         * empty label.
         */
        internal fun mapEnvironmentLabel(status: NetworkConfig.StatusType): String {
            return when (status) {
                NetworkConfig.StatusType.DEBUG -> "D"
                NetworkConfig.StatusType.PREVIEW -> "P"
                NetworkConfig.StatusType.RELEASE -> "R"
                else -> ""
            }
        }
    }

    private val moveTouchSlop: Int

    private val inHandler: EntryHandler

    private val indicatorText: TextView

    private val windowManager
        get() = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    private var buoyDucked: Boolean = false

    private var dragFlyAnimator: ValueAnimator? = null

    /**
     * Starts from buoyAttrs; drags, the fly animation and gravity flips change its x, y and
     * gravity in place, and each change reaches the screen only through updateViewLayout.
     */
    private var windowAttrs = buoyAttrs

    private val pointer: Pointer = Pointer()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {

        moveTouchSlop = ViewConfiguration.get(context).scaledTouchSlop

        inHandler = EntryHandler(this)

        indicatorText = TextView(context)

        setBackgroundResource(android.R.color.darker_gray)


        indicatorText.also {

            it.setText(mapEnvironmentLabel(NetworkConfig.getEnvironment()))

            it.textSize = 14f

            it.setTextColor(Color.WHITE)

            it.setTypeface(it.typeface, Typeface.BOLD)

            context.fromDp(8f).let { p ->
                it.setPadding(p, p, p, p)
            }


            ViewCompat.setBackground(it,
                    context.drawableViaAttrs(R.attr.selectableItemBackgroundBorderless))

            // The dialog opens on the top activity when one is reported, otherwise on the view's
            // own context, and its callback refreshes the label with the chosen environment.
            it.onClick(delayed = 600) { v ->
                showEnvSelectDialog(VideoActivityLifecycleCallback.topActivityInstance() ?: v.context) { env ->
                    indicatorText.setText(mapEnvironmentLabel(env))
                }
            }

            addView(it, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }

    }

    /**
     * A move returns true once either axis has moved at least the touch slop from the press point,
     * which hands the rest of the gesture to onTouchEvent; below the slop the child keeps the
     * touch as a tap.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {

        val eventX = ev.rawX
        val eventY = ev.rawY

        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                // Only pointer id 0 resets the anchors, so a second finger does not restart the
                // drag.
                if (0 == ev.getPointerId(ev.actionIndex)) {
                    pointer.startTouch.set(eventX, eventY)
                    pointer.lastTouched.set(eventX, eventY)
                    // dragStart records the view's position in its window at press time.
                    IntArray(2).apply {
                        getLocationInWindow(this)
                        pointer.dragStart.set(get(0), get(1))
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                val xMoved = abs(eventX - pointer.startTouch.x)
                val yMoved = abs(eventY - pointer.startTouch.y)
                val operated = xMoved >= moveTouchSlop || yMoved >= moveTouchSlop
                when {
                    buoyDucked -> {
                        resetFromDuckOut()
                    }
                }
                return operated
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_POINTER_UP -> {
                // Lifting a finger re-arms the duck-out timer.
                scheduleDuckOut()
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Raw screen coordinates are used because the view moves under the finger, so view-local
        // coordinates would shift with every update.
        val eventX = event.rawX
        val eventY = event.rawY
        var processed = false

        when (event.actionMasked) {

            MotionEvent.ACTION_MOVE -> {
                if (!buoyDucked) {
                    processed = true
                    // The offset is measured from the previous event, not from the press, so each
                    // move adds only the new distance; for example, a last x of 100 and a current
                    // x of 112 adds 12.
                    val xoffset: Float = eventX - pointer.lastTouched.x
                    val yoffset: Float = eventY - pointer.lastTouched.y
                    windowAttrs.y += yoffset.toInt()
                    // With END gravity, x is the distance from the right edge, so a finger moving
                    // right by 12 px must lower x by 12.
                    if ((windowAttrs.gravity and Gravity.END) == Gravity.END) {
                        windowAttrs.x -= xoffset.toInt()
                    } else {
                        windowAttrs.x += xoffset.toInt()
                    }
                    pointer.lastTouched.set(eventX, eventY)
                    windowManager.updateViewLayout(this, windowAttrs)
                }
            }

            /*handling fly by translation*/
            MotionEvent.ACTION_POINTER_UP,
            MotionEvent.ACTION_UP -> {
                // The fling runs only when pointer 0 lifts.
                if (!buoyDucked && 0 == event.getPointerId(event.actionIndex)) {
                    translationFly()
                }
            }
        }
        // Returning true for handled moves keeps the rest of the gesture coming to this view.
        return processed || super.onTouchEvent(event)
    }

    /**
     * Every updateViewLayout here needs the view added by this first. A view already shown is not
     * added again.
     */
    fun show() {
        if (parent == null) windowManager.addView(this, windowAttrs)
    }

    fun hide() {
        windowManager.removeViewImmediate(this)
    }

    /**
     * Sends a badge that stops strictly between the edges to the nearer edge. With a 1080 px
     * window and a 120 px badge, endX is 960 and the midpoint is 480: x 600 animates to 960, and x
     * 300 animates to 0. At x 0 or x 960 no animation runs and only fitLayoutGravity is called.
     */
    private fun translationFly() {
        val measuredWidth = this.width

        val windowSize = context.getWindowSize()

        val startX = windowAttrs.x

        if (startX in 1..(windowSize.x - measuredWidth - 1)) {

            val endX = windowSize.x - measuredWidth

            val onEnd = startX >= (endX / 2f)

            val animator = ValueAnimator.ofInt(startX, if (!onEnd) 0 else endX)

            animator.duration = 200

            animator.interpolator = AccelerateDecelerateInterpolator()

            animator.addUpdateListener {
                windowAttrs.x = it.animatedValue as Int
                windowManager.updateViewLayout(this@DebugFloatView, windowAttrs)
            }

            animator.addListener(
                    object : AnimatorListenerAdapter() {
                        // Once the badge has settled, the gravity is corrected and the idle timer
                        // starts again.
                        override fun onAnimationEnd(animation: Animator) {
                            fitLayoutGravity()
                            scheduleDuckOut()
                        }
                    }
            )

            animator.start()

            dragFlyAnimator = animator
        } else {
            fitLayoutGravity()
        }
    }

    private fun performDuckOut() {
    }

    private fun scheduleDuckOut() {
        // isShown is false when the view or one of its ancestors is not visible or attached; no
        // message is sent then.
        if (!isShown) {
            return
        }

        inHandler.sendEmptyMessage(ACTION_DUCK_SCHEDULE)
    }

    private fun resetFromDuckOut() {
    }

    /**
     * When the badge sits against the edge opposite its gravity side (x + width equals the window
     * width), gravity is switched to that edge and x is set to 0, so the same spot is measured
     * from the nearer edge. For example, with END gravity, width 120, window 1080 and x 960, the
     * badge is at the left edge, so gravity becomes START and x becomes 0.
     */
    private fun fitLayoutGravity() {
        val onBorder = windowAttrs.x + this.width == context.getWindowSize().x

        val newGravity = when {
            onBorder && windowAttrs.gravity and Gravity.END == Gravity.END -> {
                windowAttrs.x = 0
                windowAttrs.gravity and Gravity.END.inv() or Gravity.START
            }
            onBorder && windowAttrs.gravity and Gravity.START == Gravity.START -> {
                windowAttrs.x = 0
                windowAttrs.gravity and Gravity.START.inv() or Gravity.END
            }
            else -> windowAttrs.gravity
        }

        windowAttrs.gravity = newGravity

        windowManager.updateViewLayout(this@DebugFloatView, windowAttrs)
    }

    /**
     * Holds the press point, the last move point and the window location for the current gesture;
     * each point is created lazily on first use.
     */
    inner class Pointer {

        val startTouch: PointF by lazy { PointF() }

        val lastTouched: PointF by lazy { PointF() }

        val dragStart: Point by lazy { Point() }
    }

    /**
     * Runs on the main looper and holds the view only weakly, so pending messages do not keep it
     * alive. A schedule message drops any pending start and posts a new one DURATION_BEFORE_DUCK
     * later, so repeated schedules keep pushing the start back. A start message calls
     * performDuckOut on the view if it still exists and then clears both message types. A cancel
     * message clears both message types.
     */
    class EntryHandler(view: DebugFloatView)
        : Handler(Looper.getMainLooper()) {

        private val viewRef = WeakReference(view)

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                DebugFloatView.ACTION_DUCK_START -> {
                    this@EntryHandler.viewRef.get()?.performDuckOut()
                    this@EntryHandler.removeMessages(DebugFloatView.ACTION_DUCK_SCHEDULE)
                    this@EntryHandler.removeMessages(DebugFloatView.ACTION_DUCK_START)
                }
                DebugFloatView.ACTION_DUCK_SCHEDULE -> {
                    this@EntryHandler.removeMessages(DebugFloatView.ACTION_DUCK_START)
                    this@EntryHandler.sendEmptyMessageDelayed(DebugFloatView.ACTION_DUCK_START,
                            DebugFloatView.DURATION_BEFORE_DUCK)

                }
                DebugFloatView.ACTION_DUCK_CANCEL -> {

                    this@EntryHandler.removeMessages(DebugFloatView.ACTION_DUCK_SCHEDULE)
                    this@EntryHandler.removeMessages(DebugFloatView.ACTION_DUCK_START)
                }
            }
        }
    }
}
