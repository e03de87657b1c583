/*
 * A ring progress indicator drawn as one-degree arcs. A gradient progress arc starts at startAngle
 * and covers progress percent of sweepAngle, the rest gets a three-stop background gradient, and
 * the center can be filled. progress is the target, and curProgress is what is drawn, stepped
 * toward the target in onDraw when showAnim is on. start runs a CountDownTimer that raises
 * progress over progressDuration seconds and then calls onProgressCompleted; stop cancels it.
 * pRectF is built in onMeasure, so drawing needs a measure pass first.
 */
package cn.com.norvarex.video.huoxbao.common.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.support.annotation.ColorInt
import android.support.annotation.IntRange
import android.util.AttributeSet
import android.view.View

import cn.com.taldavia.common.log.Logger
import cn.com.norvarex.video.huoxbao.R

class RoundProgress : View {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int)
            : super(context, attributeSet, defStyleAttr) {
        val typedAttrs = context.obtainStyledAttributes(attributeSet, R.styleable.RoundProgress)
        // OR-ing 0xff000000 sets alpha to 255, so both default colors are opaque.
        progressStartColor = typedAttrs.getColor(R.styleable.RoundProgress_progress_start_color, 0xfed900L.toInt() or 0xff000000L.toInt())
        progressEndColor = typedAttrs.getColor(R.styleable.RoundProgress_progress_end_color, 0xfebf00L.toInt() or 0xff000000L.toInt())
        bgStartColor = typedAttrs.getColor(R.styleable.RoundProgress_bg_start_color, Color.LTGRAY)
        // Mid and end fall back to the start color, so setting only the start color gives a
        // one-color background.
        bgMidColor = typedAttrs.getColor(R.styleable.RoundProgress_bg_mid_color, bgStartColor)
        bgEndColor = typedAttrs.getColor(R.styleable.RoundProgress_bg_end_color, bgStartColor)
        progress = typedAttrs.getInt(R.styleable.RoundProgress_progress, 0)
        progressWidth = typedAttrs.getDimension(R.styleable.RoundProgress_progress_width, 8f)
        startAngle = typedAttrs.getInt(R.styleable.RoundProgress_start_angle, 90)
        sweepAngle = typedAttrs.getInt(R.styleable.RoundProgress_sweep_angle, 360)
        showAnim = typedAttrs.getBoolean(R.styleable.RoundProgress_show_anim, true)
        colorFillCentral = typedAttrs.getColor(R.styleable.RoundProgress_fill_color, 0)
        typedAttrs.recycle()
        // Degrees per percent: a sweep of 360 gives 3.6, and 270 gives 2.7.
        unitAngle = (sweepAngle / 100.0).toFloat()
        bgPaint.style = Paint.Style.STROKE
        bgPaint.strokeCap = Paint.Cap.ROUND
        bgPaint.strokeWidth = progressWidth
        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeCap = Paint.Cap.ROUND
        progressPaint.strokeWidth = progressWidth
        setBackground(ColorDrawable(Color.TRANSPARENT))
    }

    private var mMeasureWidth: Int = 0
    private var mMeasureHeight: Int = 0
    private var pRectF: RectF? = null
    private var unitAngle: Float = 0f


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mMeasureWidth = getMeasuredWidth()
        mMeasureHeight = getMeasuredHeight()
        // Inset by half the stroke so the ring stays inside the padding. Built on every measure,
        // so it follows the size the view is given.
        val pOffset = progressWidth / 2
        pRectF = RectF(paddingLeft + pOffset, paddingTop + pOffset, mMeasureWidth - pOffset - paddingRight, mMeasureHeight - pOffset - paddingBottom)
    }

    /**
     * With showAnim, curProgress climbs one percent per frame toward progress, and drops to a lower
     * progress at once. Without it, curProgress jumps there directly.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!showAnim || curProgress > progress) {
            curProgress = progress
        }
        drawBgFillCentral(canvas)
        drawBg(canvas)
        drawProgress(canvas)
        // Each frame adds one percent and schedules another draw until curProgress reaches
        // progress.
        if (curProgress < progress) {
            curProgress += 1
            postInvalidate()
        }
    }

    /**
     * Seconds for a full run from 0 to 100.
     */
    var progressDuration = 5
    private var timer: CountDownTimer? = null

    var onProgressCompleted: (() -> Unit)? = null

    fun start() {

        Logger.log(TAG, "Called start progress")
        if (!isEnabled) return
        if (progress == 100) return
        val duration = progressDuration * 1000L
        // An existing timer is reused, so calling start again while it runs does not create a
        // second one. The countdown covers only what is left: with 5 s and progress 40, it runs
        // 5000 * 0.6 = 3000 ms, ticking every 16 ms.
        timer = timer ?: object : CountDownTimer((duration
                .times((1f - progress.toFloat() / 100)) /* if is paused */)
                .toLong(), 16) {
            override fun onFinish() {
                // stop clears the timer first, so a later start builds a new one, and then
                // progress is forced to exactly 100.
                stop()
                updateProgressInternal(100)
                onProgressCompleted?.invoke()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Measured against the full duration, not the shortened one: with 3000 ms left of
                // 5000, rp = 0.4, so a resumed run continues from 40 and ends at 100.
                val rp = 1f - (millisUntilFinished.toFloat() / duration)
                updateProgressInternal((rp * 100).toInt())
            }
        }.also {
            it.start()
        }
    }

    @Suppress("UNUSED")
    fun stop(reset: Boolean = false) {
        Logger.log(TAG, "Called stop progress")
        // Progress changes only while a timer exists; with no timer, even reset = true leaves it
        // as it is.
        val temp = progress
        timer?.apply {
            this.cancel()
            updateProgressInternal(if (reset) 0 else temp)
        }
        timer = null
    }

    fun setProgress(@IntRange(from = 0, to = 100) progress: Int) {
        // Stopping first keeps a running timer from overwriting the value on its next tick.
        stop()
        updateProgressInternal(progress)
    }

    /**
     * Draws the unfilled part from sweepAngle down to just past the progress arc. Arcs past the
     * midpoint blend from the mid color to the end color, and arcs before it blend toward the
     * start color. With a sweep of 360 and curProgress 50, i runs from 360 down to 181; at 360,
     * offset 180 / 180 = 1 gives the end color.
     */
    private fun drawBg(canvas: Canvas) {
        val midSweepAngle = (sweepAngle / 2).toFloat()
        var tempSweepAngle = sweepAngle
        for (i in tempSweepAngle downTo unitAngle.times(curProgress).toInt() + 1) {
            val offset = tempSweepAngle.toFloat() - midSweepAngle
            if (offset > 0) {
                bgPaint.color = getGradient(offset / midSweepAngle, bgMidColor, bgEndColor)
            } else {
                bgPaint.color = getGradient((midSweepAngle - tempSweepAngle) / midSweepAngle, bgMidColor, bgStartColor)
            }
            canvas.drawArc(pRectF!!, (startAngle + i).toFloat(), 1f, false, bgPaint)
            tempSweepAngle--
        }
    }

    private fun drawProgress(canvas: Canvas) {
        // One arc per degree up to the progress angle, colored by the fraction of the way along.
        // With a sweep of 360 and curProgress 25, i runs from 0 to 90, and i = 45 gets the color
        // halfway between.
        for (i in 0..(unitAngle.times(curProgress)).toInt()) {
            val color = getGradient(i.toFloat() / unitAngle.times(curProgress).toInt(), progressStartColor, progressEndColor)
            progressPaint.color = color
            canvas.drawArc(pRectF!!, (startAngle + i).toFloat(), 1f, false, progressPaint)
        }
    }

    private val bgFillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private fun drawBgFillCentral(canvas: Canvas) {
        if (colorFillCentral != 0) {
            bgFillPaint.color = colorFillCentral
            bgFillPaint.style = Paint.Style.FILL
            // Inset by the stroke width, and by 1 px more when drawing, so the fill sits inside
            // the ring.
            val radius = Math.min(width, height) / 2f - progressWidth
            canvas.drawCircle(width / 2f, height / 2f, radius - 1f, bgFillPaint)
            canvas.save()
        }
    }

    /**
     * Blends each ARGB channel linearly. The fraction is capped at 1, but no lower bound is
     * applied. A red channel going from 0 to 255 at fraction 0.5 gives (0 + 255 * 0.5).toInt() =
     * 127.
     */
    private fun getGradient(fraction: Float, startColor: Int, endColor: Int): Int {
        val min = Math.min(1.0f, fraction)
        val sA = Color.alpha(startColor)
        val sR = Color.red(startColor)
        val sG = Color.green(startColor)
        val sB = Color.blue(startColor)

        val eA = Color.alpha(endColor)
        val eR = Color.red(endColor)
        val eG = Color.green(endColor)
        val eB = Color.blue(endColor)
        val tA = (sA + (eA - sA) * min).toInt()
        val tR = (sR + (eR - sR) * min).toInt()
        val tG = (sG + (eG - sG) * min).toInt()
        val tB = (sB + (eB - sB) * min).toInt()
        return Color.argb(tA, tR, tG, tB)
    }

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)

    private var progressStartColor: Int = 0
    private var progressEndColor: Int = 0
    private var bgStartColor: Int = 0
    private var bgMidColor: Int = 0
    private var bgEndColor: Int = 0
    /**
     * Target percent from 0 to 100, which curProgress follows when drawing.
     */
    private var progress: Int = 0
    private var progressWidth: Float = 0f

    private var startAngle: Int = 0
    private var sweepAngle: Int = 0

    private var showAnim: Boolean = false

    @ColorInt
    private var colorFillCentral: Int = 0

    //used for animation
    private var curProgress: Int = 0

    /**
     * Sets the target without touching the timer, which is why the timer callbacks and stop use
     * it. postInvalidate can be called from any thread.
     */
    internal fun updateProgressInternal(@IntRange(from = 0, to = 100) progress: Int) {
        this.progress = progress
        postInvalidate()
    }

    companion object {
        const val TAG = "RoundProgress"
    }
}
