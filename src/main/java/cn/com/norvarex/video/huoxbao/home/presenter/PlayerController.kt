/*
 * Drives the playback screen of one video item. It wraps the player view found in the parent
 * layout and switches the cover image, play button, loading bar and the media-info, error and
 * completed groups as playback changes state. preparePlay chooses an automatic or a manual start;
 * after that, clicks on the play, replay, retry and mask views and the player's info, error and
 * completion callbacks move the views. The flags mPauseByUser, mIsManualPlay and mIsComplete carry
 * decisions between these paths. One coroutine job hides the controller three seconds after it is
 * shown.
 */
package cn.com.norvarex.video.huoxbao.home.presenter

import android.support.constraint.Group
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import cn.com.taldavia.common.log.Logger
import cn.com.taldavia.common.util.SpUtils
import cn.com.taldavia.common.image.NorvarexImageView
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.common.media.IProxyVideoPlayer
import cn.com.norvarex.video.huoxbao.common.media.widget.ProxyVideoPlayerProvider
import cn.com.norvarex.video.huoxbao.common.media.widget.ProxyVideoView
import cn.com.norvarex.video.huoxbao.data.VideoDataListItem
import cn.com.norvarex.video.huoxbao.util.NetworkUtil
import cn.com.norvarex.video.huoxbao.util.gone
import cn.com.norvarex.video.huoxbao.util.inVisible
import cn.com.norvarex.video.huoxbao.util.isVisible
import cn.com.norvarex.video.huoxbao.util.onClick
import cn.com.norvarex.video.huoxbao.util.toast
import cn.com.norvarex.video.huoxbao.util.visible
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch
import tv.danmaku.ijk.media.player.IMediaPlayer

class PlayerController(val mParentView: View, videoController: View) {
    lateinit var mVideoView: ProxyVideoPlayerProvider
    private var mIsManualPlay: Boolean = false
    private lateinit var mPauseCover: NorvarexImageView
    private lateinit var mPlayBtn: ImageView
    private lateinit var mReplayBtn: TextView
    private lateinit var mRetryBtn: TextView
    private lateinit var mVideoController: ViewGroup
    private lateinit var mGroupMediaInfo: Group
    private lateinit var mGroupError: Group
    private lateinit var mGroupPlayCompleted: Group
    private lateinit var mMaskView: View
    private var mVideoData: VideoDataListItem? = null
    /**
     * When set, a play tap starts playback only if this returns true.
     */
    var mContinueStart: (() -> Boolean)? = null           //事件拦截，不继续下发初始化
    /**
     * Called with the provider's video id and either Int.MAX_VALUE, on an effective play, or the
     * stop value divided by 1000.
     */
    var mVideoLifecycleObserver: ((Int, Int) -> Unit)? = null
    /**
     * Holds the pending auto-hide coroutine; it is cancelled before a new one starts, so only one
     * hide timer runs.
     */
    private var mDisplayControllerJob: Job? = null
    /**
     * Set by handlePause and cleared by the start paths; while true, resumePlay does nothing and
     * retryPlay keeps the paused look.
     */
    internal var mPauseByUser = false
    private var mVideoId: Int = 0
    private lateinit var mProgressBar: ProgressBar
    /**
     * Set only by the completion callback. It blocks resuming from pause, stops the mask from
     * toggling the controller and keeps the auto-hide from firing.
     */
    internal var mIsComplete: Boolean = false

    init {
        // The vv_player view must implement IProxyVideoPlayer, or this cast throws.
        mVideoView = ProxyVideoPlayerProvider(mParentView.findViewById<View>(R.id.vv_player) as IProxyVideoPlayer)
        mPauseCover = mParentView.findViewById(R.id.viv_video_cover)

        mPlayBtn = videoController.findViewById(R.id.iv_pause_play)
        mReplayBtn = videoController.findViewById(R.id.tv_replay)
        mRetryBtn = videoController.findViewById(R.id.tv_retry)
        mGroupMediaInfo = videoController.findViewById(R.id.group_controller)
        mGroupPlayCompleted = videoController.findViewById(R.id.group_controller_tip)
        mGroupError = videoController.findViewById(R.id.group_error)
        mVideoController = videoController.findViewById(R.id.layout_media_controller)
        mMaskView = videoController.findViewById(R.id.mask_video)
        mProgressBar = videoController.findViewById(R.id.pb_progress)

        // These callbacks read mVideoId from the provider, the value prepareAutoPlay copies over,
        // not this class's field.
        mVideoView.assembleWidgets(videoController) {
            actionEffectivePlay = {
                mVideoLifecycleObserver?.invoke(this@assembleWidgets.mVideoId, Int.MAX_VALUE)
            }
            // The stop value is truncated after dividing by 1000, e.g. 12500 becomes 12.
            actionStopPlaying = {
                mVideoLifecycleObserver?.invoke(this@assembleWidgets.mVideoId, (it / 1000f).toInt())
            }
        }
        setActionClick()
        setVideoListener()
    }

    /**
     * Returns the views and the pause flag to their initial state and tells the provider the flag,
     * so preparePlay can set up the next item.
     */
    fun release() {
        mPauseCover.gone()
        mVideoController.inVisible()
        mVideoView.setProgress(0)
        mVideoView.hideProgress()
        mVideoView.release()
        mPauseByUser = false
        mVideoView.isPauseByUser(mPauseByUser)
    }

    /**
     * wifi 状态下，默认自动播放。
     * mobile 状态下, 设置-自动播放开时自动播放，否则为点击播放
     */
    fun preparePlay(itemData: VideoDataListItem?, isWifi: Boolean = true) {
        // Returns on null, so the !! below is reached only with an item.
        itemData == null && return
        mVideoData = itemData!!
        mPauseByUser = false
        mVideoView.resetStat()
        mVideoData?.preview?.takeIf { it.isNotEmpty() }?.let { mPauseCover.loadUrl(it) }

        // On a mobile network, the saved auto_play preference decides, and it counts as false when
        // missing.
        if (isWifi || SpUtils.getBoolean(NorvarexApp.mApplication, "xhb_sp_file", "auto_play", false)) {
            Logger.debug("－－自动播放－")
            mPauseByUser = false
            mIsManualPlay = false
            prepareAutoPlay()
        } else {
            mIsManualPlay = true
            //移动网络手动播放
            prepareManualPlay()
        }
        // Cleared on both branches, so a new item never starts on the completed screen.
        mIsComplete = false
    }

    /**
     * 准备自动播放
     */
    fun prepareAutoPlay() {
        mProgressBar.visible()
        mGroupError.gone()
        mGroupPlayCompleted.gone()
        mGroupMediaInfo.visible()
        mVideoController.inVisible()
        mPauseCover.gone()
        mPlayBtn.isSelected = false
        // With a null or empty url no source is opened: the loading bar stays up and mVideoId
        // keeps the last video's id.
        mVideoData?.run {
            url?.takeIf { it.isNotEmpty() }?.let {
                mVideoId = id
                mIsManualPlay = false
                // Copied before the path is set so the lifecycle callbacks report this video's id.
                mVideoView.mVideoId = mVideoId
                mVideoView.setVideoPath(it)
            }
        }
    }

    /**
     * When already playing, only the pause check below runs.
     */
    fun retryPlay() {
        if (!mVideoView.isPlaying) {
            if (NetworkUtil.isNetWorkAvailable(NorvarexApp.mApplication)) {
                // The source opened again goes on from where this one stands (after an error, the
                // position it saved stays).
                if (mVideoView.currentPosition > 0) mVideoView.setSeekWhenPrepared(mVideoView.currentPosition)
                prepareAutoPlay()
                mVideoView.refresh()
            } else {
                toast { setRes(R.string.connection_lost_tip) }
            }
        }
        // A retry does not undo a pause the user made: the player shows paused, its controls up.
        if (mPauseByUser) {
            handlePause()
            mProgressBar.gone()
            togglePlayStat(false)
        }
    }

    fun setFullBtnImage(isFull: Boolean) {
        mVideoView.setFullImage(isFull)
    }

    fun getFullscreenButton(): View? = mVideoView.getFullscreenButton()

    fun getBackButton(): View? = mVideoView.getBackButton()

    /**
     * In STATE_IDLE nothing is paused, but the flag and the selected button still mark a user
     * pause.
     */
    internal fun handlePause() {
        mPauseByUser = true
        mPlayBtn.isSelected = true
        mVideoView.hideProgress()
        if (mVideoView.currentState != ProxyVideoView.STATE_IDLE) {
            mVideoView.pause()
        }
    }

    internal fun resumePlay(allowAutoPlay: Boolean) {
        // A pause made by the user is never undone here.
        mPauseByUser && return
        // Without permission to auto play, only the manual-start controls are shown.
        if (!allowAutoPlay) {
            prepareManualPlay()
            return
        }
        // Only IDLE and PAUSED act; in any other state nothing happens.
        when (mVideoView.currentState) {
            ProxyVideoView.STATE_IDLE -> prepareAutoPlay()
            ProxyVideoView.STATE_PAUSED -> {
                // A completed video stays on the replay screen instead of restarting from its end.
                if (!mIsComplete) {
                    mVideoView.start()
                    togglePlayStat(true)
                }
            }
        }
    }

    /**
     * play = true hides the controller and the cover; false shows both.
     */
    private fun togglePlayStat(play: Boolean) {
        val isPause = !play
        togglePlayController(isPause)
        mPauseCover.visible(isPause)
    }

    //移动网络播放，初始化手动播放
    private fun prepareManualPlay() {
        mProgressBar.gone()
        mGroupError.gone()
        mGroupPlayCompleted.gone()
        mGroupMediaInfo.visible()
        mVideoController.visible()
        mPlayBtn.isSelected = true
    }

    private fun setActionClick() {
        mPlayBtn.onClick {
            handleItemClick()
        }

        // Restarts from position 0 on the same source instead of reopening it.
        mReplayBtn.onClick {
            //重新播放
            mPauseByUser = false
            mVideoView.isPauseByUser(mPauseByUser)
            mGroupPlayCompleted.gone()
            mGroupMediaInfo.visible()
            mVideoView.setProgress(0)
            mVideoView.start()
            mIsComplete = false
            mPauseCover.gone()
            mPlayBtn.isSelected = false
            timeToHideController()
        }
        mRetryBtn.onClick {
            retryPlay()
        }
        mMaskView.onClick {
            // Taps are ignored on the completed screen, while the error group shows and while
            // loading.
            if (mIsComplete || mGroupError.isVisible() || mProgressBar.isVisible()) return@onClick
            mDisplayControllerJob?.cancel()
            val displayController = !mVideoController.isVisible()
            togglePlayController(displayController)
            if (displayController) {
                timeToHideController()
            }
        }
    }

    /**
     * A playing video is paused; otherwise mContinueStart, when set, may veto the start.
     */
    private fun handleItemClick() {
        when {
            mVideoView.isPlaying -> {
                //点击事件，如果视频正在播放，暂停
                handlePause()
            }
            mContinueStart != null -> {
                if (mContinueStart!!.invoke()) handleStart()
            }
            else -> handleStart()
        }
        // After every tap the hide timer restarts and the provider learns the current pause flag.
        timeToHideController()
        mVideoView.isPauseByUser(mPauseByUser)
    }

    private fun handleStart() {
        // The first tap in manual mode opens the source through prepareAutoPlay, which clears
        // mIsManualPlay, so later taps only call start.
        if (mIsManualPlay)
            prepareAutoPlay()
         else
            mVideoView.start()
        mPauseCover.gone()
        mPauseByUser = false
        mPlayBtn.isSelected = false
        mVideoView.setProgress()
    }

    private fun setVideoListener() {
        mVideoView.playerInfoListener = object : IMediaPlayer.OnInfoListener {
            override fun onInfo(player: IMediaPlayer?, what: Int, extra: Int): Boolean {
                when (what) {
                    // The first frame is drawn, so the cover, error group and loading bar are
                    // removed.
                    IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                        mPauseCover.gone()
                        mGroupError.gone()
                        mProgressBar.gone()
                        mVideoView.hideProgress()
                    }
                    else -> {
                        System.out.println(what)
                    }
                }
                // Reports every info code as handled.
                return true
            }
        }
        mVideoView.playerErrorListener = object : IMediaPlayer.OnErrorListener {
            override fun onError(player: IMediaPlayer, what: Int, extra: Int): Boolean {
                Logger.error("--播放错误－－－${player.currentPosition} , what = $what, extra = $extra")
                // The failing position is saved so that the reopen in retryPlay seeks back to it.
                mVideoView.setSeekWhenPrepared(player.currentPosition.toInt())
                mVideoController.visible()
                mGroupError.visible()

                mProgressBar.gone()
                mGroupMediaInfo.gone()
                mGroupPlayCompleted.gone()
                return true
            }
        }
        mVideoView.playerCompleteListener = object : IMediaPlayer.OnCompletionListener {
            override fun onCompletion(player: IMediaPlayer?) {
                Logger.debug("--－－Completion－------")

                // Only positive ids are recorded, under the key "displayed" plus the id, e.g.
                // displayed42.
                if (mVideoId > 0) SpUtils.putBoolean(NorvarexApp.mApplication, "displayed_file", "displayed$mVideoId", true)
                mVideoView.isPauseByUser(true)
                mVideoView.hideProgress()
                // The cover is given the player's current frame, so the last frame stays on
                // screen.
                setCover()
                mPauseCover.visible()
                // The pause runs 600 ms later on the UI thread, and nothing here cancels it.
                launch(UI) {
                    delay(600)
                    mVideoView.pause()
                }
                mVideoController.visible()
                mGroupPlayCompleted.visible()
                mGroupMediaInfo.gone()
                mProgressBar.gone()
                mIsComplete = true
            }
        }
        mVideoView.actionHideMediaController = {
            //开启延时任务，三秒之后自动隐藏播放控制widget
            timeToHideController()
        }
    }

    /**
     * Any earlier timer is cancelled first, so the three seconds always count from the latest
     * call.
     */
    private fun timeToHideController() {
        mDisplayControllerJob?.cancel()
        mDisplayControllerJob = launch(UI) {
            delay(3000)
            // The controller stays up while the error or completed screen shows or while the user
            // drags the seek bar.
            if (mGroupError.isVisible() || mIsComplete || mVideoView.mDragging) return@launch
            togglePlayController(false)
        }
    }

    private fun togglePlayController(show: Boolean) {
        if (show) {
            mVideoController.visible()
            //播放继续更新进度条
            if (mVideoView.isPlaying) mVideoView.setProgress()
        } else {
            mVideoController.inVisible()
            mVideoView.hideProgress()
        }
    }

    /**
     * With no bitmap the cover keeps the image it already had.
     */
    private fun setCover() {
        mVideoView.bitmap?.apply {
            mPauseCover.setImageBitmap(this)
        }
    }


}
