/*
 * Wraps an IProxyVideoPlayer. State reads, listener setters, start and bitmap go straight to the
 * wrapped player, while path, pause, seek, refresh and release go through VideoPlayerManager. Once
 * assembleWidgets binds the seek bar and time labels, setProgress runs a once-per-second UI
 * coroutine loop that maps position onto a 0..1000 bar, and onProgressChanged maps user drags back
 * to milliseconds and seeks. The companion RewardHandler is one Handler shared by every instance;
 * it counts one-second ticks and calls the callback registered in setVideoPath after
 * DELAY_PLAY_EFFECTIVE of them. A separate flag posts WatchRewardEvent on and off as playback
 * starts, buffers, errors or pauses.
 */
package cn.com.norvarex.video.huoxbao.common.media.widget

import android.graphics.Bitmap
import android.os.Handler
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import cn.com.taldavia.common.log.Logger
import cn.com.taldavia.common.util.SpUtils
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.app.cache.completePlayVideo
import cn.com.norvarex.video.huoxbao.app.cache.isPlaybackInReplay
import cn.com.norvarex.video.huoxbao.app.cache.updateVideoPlaying
import cn.com.norvarex.video.huoxbao.app.event.WatchRewardEvent
import cn.com.norvarex.video.huoxbao.app.event.sendWithEventBus
import cn.com.norvarex.video.huoxbao.common.media.IProxyVideoPlayer
import cn.com.norvarex.video.huoxbao.common.utils.video.VideoCaches
import cn.com.norvarex.video.huoxbao.home.widget.VideoPlayerManager
import cn.com.norvarex.video.huoxbao.util.stringFromTime
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.android.UI
import tv.danmaku.ijk.media.player.IMediaPlayer

private const val TAG = "ProxyVideoPlayerProvider"

// 进度计时消息间隔
const val DELAY_PROGRESS_TIMER = 1000L

// 延迟多久后开始播放产生播放效果
const val DELAY_PLAY_EFFECTIVE = 10

const val MSG_PLAYER_COUNT_DOWN = 3

class ProxyVideoPlayerProvider(private val mVideoPlayer: IProxyVideoPlayer) : SeekBar.OnSeekBarChangeListener, IProxyVideoPlayer {
    /**
     * Mirrored into the shared RewardHandler, so with several providers the one assigned last
     * wins. Set it before setVideoPath and start, which record this id as playing.
     */
    var mVideoId = 0
        set(value) {
            RewardHandler.mVideoId = value
            field = value
        }
    /**
     * Set true while the user holds the seek bar thumb and false on release; the setter only
     * stores the value.
     */
    var mDragging = false
        set(value) {
            field = value
        }

    /**
     * 请求隐藏播放器控制栏
     */
    var actionHideMediaController: (() -> Unit)? = null

    /**
     * 有效播放
     */
    var actionEffectivePlay: (() -> Unit)? = null

    /**
     * 暂停或者退出播放
     */
    var actionStopPlaying: ((Int) -> Unit)? = null


    private var remainingTimeText: TextView? = null
    private var mCurrentTime: TextView? = null
    private var mFullscreenButton: View? = null
    private var mBackButton: View? = null
    private var mUpdateProgressJob: Job? = null
    private var mFullImageBtn: ImageView? = null
    /**
     * Position in milliseconds shown by setProgress; -1 is a sentinel meaning "read the live
     * position on the next tick".
     */
    private var mCurrentPosition = -1

    /**
     * Outer listeners chained after the provider's own handling in init; each one's return value
     * becomes the listener result. Assign these rather than calling the setOn...Listener methods,
     * which forward to the wrapped player's own setters.
     */
    var playerInfoListener: IMediaPlayer.OnInfoListener? = null
    var playerErrorListener: IMediaPlayer.OnErrorListener? = null
    var playerCompleteListener: IMediaPlayer.OnCompletionListener? = null

    /**
     * 停止播放时记录播放进度
     */
    fun trackPlayTime() {
        // Zero or negative positions are not reported, so a player that never advanced records
        // nothing.
        if (currentPosition > 0) {
            actionStopPlaying?.invoke(currentPosition)
        }
    }

    /**
     * 组装必要的控件
     */
    fun assembleWidgets(view: View, init: ProxyVideoPlayerProvider.() -> Unit) {
        // Views are looked up by id inside the given view, and an id not found leaves its field
        // null, which every later use tolerates. Assigning mSeekBar also sets its max to 1000, but
        // the seek listener is attached only in setVideoPath. The init block then runs with this
        // provider as receiver.
        remainingTimeText = view.findViewById(R.id.tv_video_remaining_time)
        mCurrentTime = view.findViewById(R.id.tv_video_current_time)
        mSeekBar = view.findViewById(R.id.sb_video)
        mFullscreenButton = view.findViewById(R.id.layout_shift_screen)
        mBackButton = view.findViewById(R.id.layout_register_back)
        mFullImageBtn = view.findViewById(R.id.tv_video_screen)
        init.invoke(this)
    }

    /**
     * 全屏小屏切换 img
     */
    fun setFullImage(isFull: Boolean) {
        if (isFull) {
            mFullImageBtn?.setImageResource(R.mipmap.icon_min_btn)
            //调整全屏按钮位置
            mFullscreenButton?.let {
                // The cast requires the full-screen button's parent to be a ConstraintLayout,
                // otherwise it throws ClassCastException. Reassigning layoutParams makes the new
                // margin take effect.
                val params = it.layoutParams as ConstraintLayout.LayoutParams
                params.rightMargin = it.context.resources.getDimension(R.dimen.item_play_controller_full_btn_margin_r_full).toInt()
                it.layoutParams = params
            }

        } else {
            mFullImageBtn?.setImageResource(R.mipmap.icon_max_btn)
            //调整全屏按钮位置
            mFullscreenButton?.let {
                val params = it.layoutParams as ConstraintLayout.LayoutParams
                params.rightMargin = it.context.resources.getDimension(R.dimen.item_play_controller_full_btn_margin_r).toInt()
                it.layoutParams = params
            }
        }
    }

    fun getFullscreenButton(): View? {
        return mFullscreenButton
    }

    fun getBackButton(): View? {
        return mBackButton
    }

    private var mSeekBar: SeekBar? = null
        set(value) {
            field = value
            // With max 1000 the progress is per-mille of duration: at duration 200000 ms, progress
            // 250 means 50000 ms.
            value?.max = 1000
        }
    /**
     * Guards the RewardHandler tick chain so only one MSG_PLAYER_COUNT_DOWN message is pending.
     * Only pause resets it.
     */
    private var mTrackTimerIsRunning = false

    /**
     * Passing 0 forces the display to the start; the default -1 keeps a stored mCurrentPosition or
     * reads the live one. Worked example: position 50000 ms in a 200000 ms video gives 1000 *
     * 50000 / 200000 = 250. When duration is 0 the bar is left alone but the labels still update.
     */
    fun setProgress(progress: Int = -1) {
        Logger.debug("set Video Progress")
        if (mCurrentPosition < 0) {
            mCurrentPosition = currentPosition
        }
        if (progress == 0) {
            mCurrentPosition = progress
        }
        val duration = this.duration
        if (duration > 0) {
            val pos = 1000 * mCurrentPosition / duration
            mSeekBar?.progress = pos
        }
        mCurrentTime?.text = stringFromTime(mCurrentPosition)
        remainingTimeText?.text = stringFromTime(duration - mCurrentPosition)
        // Reset only after updating the seek bar: setting progress calls onProgressChanged, which
        // overwrites mCurrentPosition. -1 makes the next tick read the live position.
        mCurrentPosition = -1
        // Cancelling first keeps a single refresh loop alive. Each tick calls setProgress again,
        // which launches the next job, until hideProgress cancels it.
        mUpdateProgressJob?.cancel()
        mUpdateProgressJob = launch(UI) {
            delay(DELAY_PROGRESS_TIMER)

            setProgress()
        }
    }


    override val bitmap: Bitmap get() = mVideoPlayer.bitmap

    override fun setSeekWhenPrepared(msec: Int) = mVideoPlayer.setSeekWhenPrepared(msec)


    override fun setOnInfoListener(l: IMediaPlayer.OnInfoListener) = mVideoPlayer.setOnInfoListener(l)
    override fun setOnCompletionListener(l: IMediaPlayer.OnCompletionListener) = mVideoPlayer.setOnCompletionListener(l)
    override fun setOnErrorListener(l: IMediaPlayer.OnErrorListener) = mVideoPlayer.setOnErrorListener(l)
    override fun setOnPreparedListener(l: IMediaPlayer.OnPreparedListener) = mVideoPlayer.setOnPreparedListener(l)
    /**
     * Registering the looper callback replaces any callback set by another provider, since
     * RewardHandler is shared. The path is rewritten to the local caching proxy URL before
     * VideoPlayerManager receives it.
     */
    override fun setVideoPath(path: String) {
        RewardHandler.registerPlayerLooper {
            actionEffectivePlay?.invoke()
        }
        mSeekBar?.setOnSeekBarChangeListener(this@ProxyVideoPlayerProvider)
        val proxyUrl = VideoCaches.proxy.getProxyUrl(path)
        Logger.debug("proxyUrl : $proxyUrl")
        VideoPlayerManager.registerCurrentPlayer(mVideoPlayer)
        VideoPlayerManager.setVideoPath(proxyUrl)
        updateVideoPlaying(mVideoId.toString())
    }

    override fun notifyError() {
        mCurrentPosition = -1
        VideoPlayerManager.notifyError()
    }

    /**
     * The order matters. Unregistering resets the tick count, and pause stops the reward timer and
     * drops the pending tick. trackPlayTime reads the live position, so it must run before
     * VideoPlayerManager releases the player. Detaching the seek listener last stops stray bar
     * updates from seeking.
     */
    override fun release() {
        RewardHandler.registerPlayerLooper(null)
        pause()
        trackPlayTime()
        mCurrentPosition = -1
        VideoPlayerManager.releasePlayer(mVideoPlayer)
        RewardHandler.saveProgress()
        mSeekBar?.setOnSeekBarChangeListener(null)
    }

    override fun pause() {
        // The position is saved first so a following setProgress shows where playback stopped. The
        // tick count itself is not reset, so ticks before a pause still count toward
        // DELAY_PLAY_EFFECTIVE after resume.
        mCurrentPosition = currentPosition
        VideoPlayerManager.pause()
        shutRewardTimer()
        RewardHandler.removeMessages(MSG_PLAYER_COUNT_DOWN)
        mTrackTimerIsRunning = false
    }

    /**
     * Starts the wrapped player directly rather than through VideoPlayerManager, then tries to
     * resume the reward timer.
     */
    override fun start() {
        mVideoPlayer.start()
        updateVideoPlaying(mVideoId.toString())
        runRewardTimer()
    }

    override fun isPauseByUser(isPauseByUser: Boolean) = mVideoPlayer.isPauseByUser(isPauseByUser)
    override val isPlaying: Boolean get() = mVideoPlayer.isPlaying
    override val currentPosition: Int get() = mVideoPlayer.currentPosition
    override val duration: Int get() = mVideoPlayer.duration
    override val currentState: Int get() = mVideoPlayer.currentState

    override fun refresh() {
        VideoPlayerManager.refresh()
    }

    override fun seekTo(msec: Int) {
        VideoPlayerManager.seekTo(msec)
    }

    fun resetStat() {
        // Clears the reward flag without posting an event, so the next preSendTimerStart may post
        // WatchRewardEvent(true) again.
        mRewardTimerIsRunning = false
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val duration = this.duration
        // Example: progress 500 of a 180000 ms video gives 90000 ms. Integer division rounds down,
        // so a value written by setProgress can come back slightly lower.
        mCurrentPosition = (progress * duration) / 1000

        mCurrentTime?.text = stringFromTime(mCurrentPosition)
        if (remainingTimeText != null) {
            val surplusTime = duration - mCurrentPosition
            // A "-" is prefixed only while time remains, so 0 or a negative remainder shows
            // without it.
            val remainingStr = (if (surplusTime > 0) "-" else "") + stringFromTime(surplusTime)
            remainingTimeText?.text = remainingStr
        }
        // Updates from setProgress stop here after refreshing labels. A user drag instead stops
        // the refresh loop and seeks on every change.
        if (!fromUser) {
            return
        }
        hideProgress()
        seekTo(mCurrentPosition)
    }

    fun hideProgress() {
        mUpdateProgressJob?.cancel()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mDragging = true
        hideProgress()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        mDragging = false
        actionHideMediaController?.invoke()
        // mCurrentPosition still holds the dragged value here, so the restarted loop first shows
        // the drag target and then reads the live position.
        setProgress()
    }

    /**
     * Runs at construction and hooks the wrapped player's events into the reward timer before
     * anything is played.
     */
    init {
        //player信息监听
        setOnInfoListener(object : IMediaPlayer.OnInfoListener {
            override fun onInfo(player: IMediaPlayer, what: Int, extra: Int): Boolean {
                Logger.log("ProxyVideoPlayerProvider", "\nPlayer info received::[ what=$what extra=$extra ]")
                when (what) {
                    // Buffering switches reward timing off. Buffering end and first rendered frame
                    // try to switch it back on.
                    IMediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                        shutRewardTimer()
                    }
                    IMediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                        runRewardTimer()
                    }
                    IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                        runRewardTimer()
                    }
                }
                return playerInfoListener?.onInfo(player, what, extra) ?: false
            }
        })

        //player错误信息监听
        setOnErrorListener(object : IMediaPlayer.OnErrorListener {
            override fun onError(player: IMediaPlayer, what: Int, extra: Int): Boolean {
                // An error switches the reward event off before the outer listener decides the
                // result, which is false when none is set.
                shutRewardTimer()
                return playerErrorListener?.onError(player, what, extra) ?: false
            }
        })

        //播放完成监听
        setOnCompletionListener(object : IMediaPlayer.OnCompletionListener {
            override fun onCompletion(player: IMediaPlayer) {
                // Completion drops a pending tick and marks the video finished, but it does not
                // post WatchRewardEvent(false).
                RewardHandler.removeMessages(MSG_PLAYER_COUNT_DOWN)
                completePlayVideo(mVideoId.toString())
                playerCompleteListener?.onCompletion(player)
            }
        })
    }

    /**
     * Posts WatchRewardEvent(false) even when the timer was not running.
     */
    private fun shutRewardTimer() {
        Logger.debug("-----------shutRewardTimer")
        mRewardTimerIsRunning = false
        sendWithEventBus(WatchRewardEvent(false))
    }

    private fun runRewardTimer() {
        // The tick chain starts before the reward checks below, so effective-play counting runs
        // even when reward events are suppressed.
        if (mTrackTimerIsRunning.not()) {
            RewardHandler.sendEmptyMessageDelayed(MSG_PLAYER_COUNT_DOWN, DELAY_PROGRESS_TIMER)
            mTrackTimerIsRunning = true
        }
        val newVideoId = mVideoId.toString()
        // Reads the per-video "displayed" flag from "displayed_file" and the reward_has_end flag
        // from "xhb_sp_file", the same file named by PREFERENCES_COMMONS.
        val displayed = SpUtils.getBoolean(NorvarexApp.mApplication, "displayed_file", "displayed" + newVideoId, false)
        val hasRewardEnd = SpUtils.getBoolean(NorvarexApp.mApplication, "xhb_sp_file", "reward_has_end", false)
        if (hasRewardEnd) {
            Logger.warn("PLAYBACK_VIDEO", "\n today reward has arrived limit")
            return
        }
        if (displayed && isPlaybackInReplay(newVideoId)) {
            Logger.warn("PLAYBACK_VIDEO", "\ncurrent playing[ $newVideoId ] is in replay, ignore reward timer.")
            return
        }
        preSendTimerStart()
    }

    private var mRewardTimerIsRunning = false

    private fun preSendTimerStart() {
        // Posts at most once per run and only while the wrapped player reports playing. A call
        // made before playback begins posts nothing, and a later rendering-start info retries.
        if (mRewardTimerIsRunning.not() && mVideoPlayer.isPlaying) {
            Logger.debug("-----------runRewardTimer")
            sendWithEventBus(WatchRewardEvent(true))
            mRewardTimerIsRunning = true
        }
    }

    /**
     * Handler() with no looper argument binds to the looper of the thread that first initializes
     * this companion, and every tick is handled on that thread.
     */
    companion object RewardHandler : Handler() {
        private const val REWARD_COUNT_DOWN_SECOND = 20
        private var mPlayerTimerListener: (() -> Unit)? = null
        var mVideoId = 0
        /**
         * Ticks counted since the last effective-play callback, or since a null registration.
         */
        private var mVideoTimerCount = 0
        var mCountDownTimes = REWARD_COUNT_DOWN_SECOND
        /**
         * Loaded once when the companion initializes. In the shown code only saveProgress touches
         * it, writing it back with -1 turned into 0.
         */
        private var mRewardProgress = SpUtils.getInt(NorvarexApp.mApplication, "xhb_sp_file", "reward_progress_change")

        /**
         * Passing null also zeroes the tick count. A new non-null callback keeps the current
         * count.
         */
        fun registerPlayerLooper(block: (() -> Unit)?) {
            if (block == null) {
                mVideoTimerCount = 0
            }
            mPlayerTimerListener = block
        }


        fun saveProgress() {
            if (mRewardProgress == -1) {
                mRewardProgress = 0
            }
            SpUtils.putInt(NorvarexApp.mApplication, "xhb_sp_file", "reward_progress_change", mRewardProgress)
        }


        // 每秒计数一次，满 10 次后回调有效播放并停止计时
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                MSG_PLAYER_COUNT_DOWN -> {
                    // Example: ticks 1 to 9 each repost after one second, and tick 10 invokes the
                    // callback and resets to 0 without reposting. The chain then stops, and
                    // because mTrackTimerIsRunning stays true it does not restart until a pause
                    // clears that flag.
                    mVideoTimerCount++
                    if (mVideoTimerCount == DELAY_PLAY_EFFECTIVE) {
                        Logger.debug("video player looper ************ mVideoTimerCount ")
                        mPlayerTimerListener?.invoke()
                        mVideoTimerCount = 0
                    } else {
                        sendEmptyMessageDelayed(MSG_PLAYER_COUNT_DOWN, DELAY_PROGRESS_TIMER)
                    }
                }
            }
        }

    }
}
