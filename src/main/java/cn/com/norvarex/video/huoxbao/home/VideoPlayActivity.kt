/*
 * Runs a video playback screen. It takes a VideoDataListItem from the launching intent, passes it
 * to PlayerController to prepare playback, and shows the item's details in a header above a paged
 * list of related videos that VideoPlayerPresenter loads. Tapping a related item runs initVideo
 * again, which releases the player, clears the cached share dialog and the prepare flag, and
 * rebuilds the VideoOsView adapter for the new id. A WaveView meter, backed by a persisted
 * progress preference, leads either to a login bubble or to a watch reward request. WatchSunDialog
 * pauses playback and sets mNeedResumePlayFromSun so that resumePlay can restart it. Lifecycle and
 * network callbacks decide when to pause, resume or show the mobile-data alert, based on
 * mIsOnline, the auto_play setting and whether the dialog is visible.
 */
package cn.com.norvarex.video.huoxbao.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.support.constraint.Group
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import cn.com.taldavia.common.util.DisplayUtils
import cn.com.taldavia.common.log.Logger
import cn.com.taldavia.common.util.SpUtils
import cn.com.taldavia.common.image.ImageRequest
import cn.com.taldavia.common.image.NorvarexImageView
import cn.com.norvarex.VideoPositionHelper
import cn.com.norvarex.common.interf.ScreenStatus
import cn.com.norvarex.common.interf.ServiceType
import cn.com.norvarex.common.interf.VideoType
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.app.event.MainTabEvent
import cn.com.norvarex.video.huoxbao.app.event.WatchRewardEvent
import cn.com.norvarex.video.huoxbao.app.event.sendWithEventBus
import cn.com.norvarex.video.huoxbao.common.base.BaseLifecycleActivity
import cn.com.norvarex.video.huoxbao.common.conn.OnConnectionChangeListener
import cn.com.norvarex.video.huoxbao.common.media.widget.ProxyVideoView
import cn.com.norvarex.video.huoxbao.common.utils.Preference
import cn.com.norvarex.video.huoxbao.common.utils.video.VideoCaches
import cn.com.norvarex.video.huoxbao.common.view.animation.animAlpha
import cn.com.norvarex.video.huoxbao.common.view.animation.translationX
import cn.com.norvarex.video.huoxbao.common.view.animation.translationY
import cn.com.norvarex.video.huoxbao.common.view.dialog.RedPackDialog
import cn.com.norvarex.video.huoxbao.common.view.widget.RaddisImageView
import cn.com.norvarex.video.huoxbao.common.view.widget.helper.DialogPoster
import cn.com.norvarex.video.huoxbao.common.view.widget.helper.PostAction
import cn.com.norvarex.video.huoxbao.data.ShareData
import cn.com.norvarex.video.huoxbao.data.VideoDataListItem
import cn.com.norvarex.video.huoxbao.home.adapter.VideoPlayerListAdapter
import cn.com.norvarex.video.huoxbao.home.config.Config
import cn.com.norvarex.video.huoxbao.home.model.WatchRewardViewModel
import cn.com.norvarex.video.huoxbao.home.os.NorvarexOsAdapter
import cn.com.norvarex.video.huoxbao.home.presenter.PlayerController
import cn.com.norvarex.video.huoxbao.home.presenter.VideoPlayerPresenter
import cn.com.norvarex.video.huoxbao.home.widget.DrawableCenterTextView
import cn.com.norvarex.video.huoxbao.home.widget.WatchSunDialog
import cn.com.norvarex.video.huoxbao.home.widget.WaveView
import cn.com.norvarex.video.huoxbao.portal.InviteActivity
import cn.com.norvarex.video.huoxbao.provider.TrackProvider
import cn.com.norvarex.video.huoxbao.share.checkPlatformValid
import cn.com.norvarex.video.huoxbao.share.view.ShareDialog
import cn.com.norvarex.video.huoxbao.user.PersonalActivity
import cn.com.norvarex.video.huoxbao.util.DialogUtil
import cn.com.norvarex.video.huoxbao.util.LoginUtil
import cn.com.norvarex.video.huoxbao.util.NetworkUtil
import cn.com.norvarex.video.huoxbao.util.OrientationUtils
import cn.com.norvarex.video.huoxbao.util.gone
import cn.com.norvarex.video.huoxbao.util.isVisible
import cn.com.norvarex.video.huoxbao.util.onClick
import cn.com.norvarex.video.huoxbao.util.shareToast
import cn.com.norvarex.video.huoxbao.util.toast
import cn.com.norvarex.video.huoxbao.util.visible
import cn.com.norvarex.video.huoxbao.util.widget.initDefault
import cn.com.videopls.pub.Provider
import cn.com.videopls.pub.os.VideoOsView
import tv.danmaku.ijk.media.player.IMediaPlayer

import com.jalnedor.core.extension.kotlin.common.toNotNullString as nullToEmpty

import java.util.ArrayList
import java.util.HashMap

import me.jessyan.autosize.internal.CancelAdapt

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Receives presenter results through the IVideoView overrides and network changes through
 * OnConnectionChangeListener. CancelAdapt marks the activity so that the AndroidAutoSize library
 * skips screen adaptation for it.
 */
class VideoPlayActivity : BaseLifecycleActivity<VideoPlayerPresenter>(), OnConnectionChangeListener,
        IVideoView, CancelAdapt {
    /**
     * Source label sent with every TrackProvider call. It comes from the PARAMS_SOURCE extra and
     * changes to "play" once a related item is tapped.
     */
    private var mSource = ""
    /**
     * True from onStop until the next onResume. onWifiConnected ignores events while it is set.
     */
    private var mIsActivityStop = false
    private var mVideoData: VideoDataListItem? = null
    internal var mWifiAlertDialog: AppCompatDialog? = null
    /**
     * The header is created on first access, and createHeader also binds the lateinit header
     * fields. Those fields are therefore usable only after initView has touched mPlayerAdapter.
     */
    private val mPlayerAdapter by lazy {
        VideoPlayerListAdapter().apply {
            setHeaderAndEmpty(true)
            setHeaderView(createHeader())
        }
    }
    /**
     * Created lazily so that both views are looked up on first use, after the layout is in place.
     */
    internal val mPlayerController: PlayerController by lazy { PlayerController(findViewById(R.id.video_container), findViewById<View>(R.id.video_controller)) }
    private var mOsAdapter: NorvarexOsAdapter? = null

    private lateinit var mVideoHotStub: View
    private lateinit var mVideoTitle: TextView
    private lateinit var mAuthorAvatar: RaddisImageView
    private lateinit var mAuthorName: TextView
    private lateinit var mFavoriteView: ImageView
    private lateinit var mFavoriteText: TextView
    internal var mOrientationUtils: OrientationUtils? = null
    /**
     * Set when the share dialog opens and the share reward has not ended. onResume then reports
     * the share once and clears the flag.
     */
    private var mIsShareVideo: Boolean = false
    private var mShareDialog: ShareDialog? = null
    /**
     * Set before opening login from the sun flow. pausePlayToShowDialog counts it as playing, so
     * the dialog shown after login still records that playback must resume.
     */
    private var mPauseForLogin = false
    private var mHasLogin: Boolean = false
    /**
     * Latest wave progress in this session. onStop copies it into mSunProgress.
     */
    private var mLocalSunProgress = 0
    private val mWatchViewModel: WatchRewardViewModel by lazy(WatchViewModelInit(this))
    private var mWatchDialog: WatchSunDialog? = null
    /**
     * True when the watch-sun dialog paused or released playback. resumePlay restarts the player
     * and clears it, and resumeVideoPlayer does nothing while it is set.
     */
    private var mNeedResumePlayFromSun: Boolean = false
    internal var mNeedShowRedBack = true
    /**
     * When false, neither the prepare paths nor onMobileConnected show the mobile-data alert.
     */
    internal var mNeedShowWifiAlert = true
    private var mRewardAnimatorSet: AnimatorSet? = null
    private var mBannerUrl = ""
    /**
     * Whether preparePlay has been requested for the current item. initVideo leaves it false if
     * the watch dialog was visible, and resumePlay then does the preparation later.
     */
    private var mVideoHasPrepare = false
    private lateinit var mBannerImage: NorvarexImageView
    private val mDialogPoster by lazy(DialogPosterFactory)
    private var mIsOnline: Boolean = true
    /**
     * Persisted through the Preference delegate, so progress carries across activity instances. It
     * is read in getVideoItemData and written in onStop.
     */
    private var mSunProgress by Preference("video_leopard_common", "global_sun_progress", 0)
    private lateinit var mVideoOsView: VideoOsView

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWatchReward(event: WatchRewardEvent) {
        event.startReward?.let {
            if (it) {
                findViewById<WaveView>(R.id.iv_player_sun).resume()
            } else {
                findViewById<WaveView>(R.id.iv_player_sun).stop()
            }
        }
    }

    override fun createPresenter(): VideoPlayerPresenter {
        return VideoPlayerPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mImmersionBar
                .fitsSystemWindows(true)
                .init()
    }

    override fun init() {
        // initView must run before getVideoItemData, because initVideo uses mVideoOsView and
        // mOrientationUtils, which initView sets. mHasLogin is read before the wave setup, which
        // depends on it.
        super.init()
        initDefault(findViewById(R.id.appbar), R.string.app_name) { onBackPressedSupport() }
        initView()
        NetworkUtil.registerConnectionChangeListener(this, this)
        mHasLogin = LoginUtil.isLogin()
        if (mHasLogin) {
            mWatchViewModel.getWatchRewards()
        }
        getVideoItemData()
    }

    override fun showShareSuccess(total: Int) {
        shareToast(ShareSuccessToast(total))
    }

    override fun showRedPackResult(sunlightQuantity: Int) {
        // A positive quantity shows the gift state; zero or less shows already-received. The first
        // callback resumes an online video, and the second finishes the screen and posts
        // MainTabEvent(1).
        DialogUtil.showRedPackDialog(supportFragmentManager ?: return,
                if (sunlightQuantity > 0) RedPackDialog.STATUS_SHOW_GIFT else RedPackDialog.STATUS_ALREADY_RECEIVED,
                "$sunlightQuantity",
                {
                    if (mIsOnline) {
                        resumePlay()
                    }
                },
                {
                    finish()
                    sendWithEventBus(MainTabEvent(1))
                })
    }

    override fun setNewData(data: List<VideoDataListItem>?) {
        mPlayerAdapter.setNewData(data)
        // The tracking call gets the new ids joined by getVideoIds, for example "12, 34".
        TrackProvider.cat0("play", getVideoIds(data))
    }

    override fun addData(data: List<VideoDataListItem>?) {
        // null means the page failed, an empty list means there are no more pages, and a non-empty
        // list is appended. For null or empty input the tracking call gets an empty string.
        if (data != null) {
            if (data.size > 0) {
                mPlayerAdapter.loadMoreComplete()
                mPlayerAdapter.addData(data)
            } else {
                mPlayerAdapter.loadMoreEnd()
            }
        } else {
            mPlayerAdapter.loadMoreFail()
        }
        TrackProvider.cat0("play", getVideoIds(data))
    }

    override fun updatePraiseStat(videoId: String, praised: Boolean, position: Int) {
        // Applies only when videoId matches the item currently shown, so a late reply for an
        // earlier item does not change the header. praised=true shows the cancel label and logs
        // cat22.
        mVideoData?.id?.takeIf {
            it.toString() == videoId
        }?.let {
            mFavoriteView.isSelected = praised
            mFavoriteText.text = if (praised) {
                TrackProvider.cat22(it, "play")
                getString(R.string.home_list_item_cancel_favorite)
            } else {
                TrackProvider.cat23(it, "play")
                getString(R.string.player_info_favorite)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Skipped while the watch dialog is visible, because that dialog has already paused or
        // released the player. Offline items have no player to pause.
        if (mWatchDialog?.isVisible != true) {
            if (mIsOnline) {
                mPlayerController.mVideoView.pause()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Saves the session's wave progress so that the next screen starts the wave from it.
        mSunProgress = mLocalSunProgress
        mIsActivityStop = true
    }

    override fun onResume() {
        super.onResume()
        mIsActivityStop = false
        if (mIsOnline) {
            // Runs after a 300 ms delay. resumeVideoPlayer checks again that the activity is still
            // RESUMED.
            DisplayUtils.postDelayed({
                resumeVideoPlayer()
            }, 300)
        }
        if (mIsShareVideo) {
            // Reports a share made from the dialog once the user returns to this screen.
            mPresenter.shareVideo(mVideoData?.id?.toString().nullToEmpty())
            mIsShareVideo = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mOrientationUtils?.releaseListener()
        VideoPositionHelper.getInstance().cancel()
        mVideoOsView.stop()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Portrait shows the cover group and the login bubble and reports SMALL_VERTICAL to the OS
        // adapter. Landscape hides both and reports LANDSCAPE. The layout params, defaulting to
        // MATCH_PARENT, are then reassigned to trigger a layout pass, and the overlay is brought
        // back above the player.
        if (mPlayerController != null && mVideoOsView != null) {
            val layoutParams = mVideoOsView.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            if (newConfig?.orientation == Configuration.ORIENTATION_PORTRAIT) {
                findViewById<Group>(R.id.group_player_cover_act).visible()
                findViewById<View>(R.id.layout_login_bubble).visible()
                mOsAdapter?.notifyVideoScreenChanged(ScreenStatus.SMALL_VERTICAL)
            } else {
                findViewById<Group>(R.id.group_player_cover_act).gone()
                findViewById<View>(R.id.layout_login_bubble).gone()
                mOsAdapter?.notifyVideoScreenChanged(ScreenStatus.LANDSCAPE)
            }
            mVideoOsView.layoutParams = layoutParams
            mVideoOsView.bringToFront()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results, and results that arrive while finishing, are dropped.
        if (resultCode != Activity.RESULT_OK || isFinishing) {
            return
        }
        when (requestCode) {
            // Returning from login started by the favorite button replays the favorite toggle and
            // hides the bubble if it is showing.
            REQUEST_CODE_FAVORITE -> {
                mHasLogin = true
                handleFavorite()
                if (findViewById<View>(R.id.layout_login_bubble).isVisible()) {
                    hideLoginBubble()
                }
            }
            // Returning from login started by the sun resets the wave, requests the reward in
            // hideLoginBubble, and then shows the sun dialog.
            REQUEST_CODE_SHOW_SUN -> {
                mHasLogin = true
                hideLoginBubble()
                showWatchSunDialog()
            }
        }
    }

    override fun bindEventOn() = true

    override fun getLayoutId() = R.layout.activity_video_play

    override fun recycleActivity() {
        mOrientationUtils?.releaseListener()
        // Listeners are removed before cancel because AnimatorSet.cancel still calls
        // onAnimationEnd. Without this, the end handler would toast and touch views during
        // teardown.
        mRewardAnimatorSet?.removeAllListeners()
        mRewardAnimatorSet?.cancel()
        mPlayerController.release()
        NetworkUtil.unregisterConnectionChangeListener(this, this)
        mWatchDialog = null
        mShareDialog = null
    }

    /**
     * Set once a mobile connection is seen, so a later Wi-Fi connection shows a toast. Nothing
     * here clears it.
     */
    private var mNetworkChanged = false
    override fun onMobileConnected() {
        Logger.log("---onMobileConnected--")
        mNetworkChanged = true
        // The alert appears and playback pauses only when the alert is enabled and the item is
        // online.
        if (mNeedShowWifiAlert && mIsOnline) {
            showWifiAlertDialog()
            mPlayerController.mVideoView.pause()
        }
    }

    override fun onWifiConnected() {
        Logger.log("---onWifiConnected--")
        if (mIsActivityStop) {
            return
        }
        if (mNetworkChanged) {
            toast(WifiConnectedToast)
        }
        // Closes any open mobile-data alert, then retries an online item.
        dismissNetworkAlert()
        if (mIsOnline) {
            mPlayerController.retryPlay()
        }
    }

    override fun onBackPressedSupport() {
        // Returns the current id and like state to the caller so that its list can update that
        // item.
        val intent = Intent()
        intent.putExtra(VideoListFragment.EXTRA_PLAYER_VIDEO_ID, mVideoData?.id)
        intent.putExtra(VideoListFragment.EXTRA_PLAYER_VIDEO_LIKE, mVideoData?.isCollected)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressedSupport()
    }

    internal fun resumePlay() {
        // The checks run in this order. An idle player gets a full initVideo. A completed video or
        // a visible watch dialog leaves things unchanged. An unprepared item is prepared with the
        // current Wi-Fi flag. A prepared item restarts only if the sun dialog paused it.
        if (mPlayerController.mVideoView.currentState == ProxyVideoView.STATE_IDLE) {
            mVideoData?.let {
                initVideo(it)
            }
            return
        }
        if (mPlayerController.mIsComplete) {
            return
        }
        if (mWatchDialog?.isVisible == true) {
            return
        }
        if (!mVideoHasPrepare) {
            val wifi = NetworkUtil.isWifi(NorvarexApp.mApplication)
            if (mNeedShowWifiAlert && !wifi) {
                showWifiAlertDialog()
            }
            mPlayerController.preparePlay(mVideoData, wifi)
            mVideoHasPrepare = true
        } else {
            if (mNeedResumePlayFromSun) {
                mPlayerController.mVideoView.start()
                mNeedResumePlayFromSun = false
            }
        }
    }

    private fun hideLoginBubble() {
        // Resets the wave to zero and asks for the reward on the current item, as the listener
        // does when the wave completes after login.
        findViewById<View>(R.id.layout_login_bubble).gone()
        findViewById<WaveView>(R.id.iv_player_sun).setInitProgress(0)
        findViewById<WaveView>(R.id.iv_player_sun).resetWave()
        findViewById<WaveView>(R.id.iv_player_sun).reStore()
        mWatchViewModel.askWatchReward(mVideoData?.id.toString())
    }

    private fun resumeVideoPlayer() {
        // Returns early if the delayed call lands after the activity left RESUMED, if there is no
        // network, if the dialog is visible, or if nothing has been prepared.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return
        }
        if (!NetworkUtil.isNetWorkAvailable(this)) {
            return
        }
        if (mWatchDialog?.isVisible == true) {
            return
        }
        if (!mVideoHasPrepare || mNeedResumePlayFromSun) {
            return
        }
        val wifi = NetworkUtil.isWifi(this)
        var canPlay = true
        // On mobile data with the alert enabled, canPlay becomes false. The auto_play preference
        // below still overrides it, so resume gets true whenever auto_play is set.
        if (!wifi && mNeedShowWifiAlert) {
            canPlay = false
            showWifiAlertDialog()
        }
        mPlayerController.resumePlay(
                (canPlay || SpUtils.getBoolean(NorvarexApp.mApplication, "xhb_sp_file", "auto_play", false)))
    }

    private fun dismissNetworkAlert() {
        // Dismisses the dialog only if it is showing, then drops it so that showWifiAlertDialog
        // takes the post path again.
        if (mWifiAlertDialog == null) return
        mWifiAlertDialog?.takeIf { it.isShowing }?.dismiss()
        mWifiAlertDialog = null
    }

    internal fun showWifiAlertDialog() {
        //勾选了自动播放时，无需弹窗提醒
        if (SpUtils.getBoolean(this, "xhb_sp_file", "auto_play", false)) {
            return
        }
        // With no dialog yet, creation goes through mDialogPoster keyed by ALERT_ACTION_NO_WLAN.
        // An existing dialog is shown again.
        if (mWifiAlertDialog == null) {
            mDialogPoster.post(PostAction(ALERT_ACTION_NO_WLAN, -1)) {
                WifiAlertDialogFactory(this)()
            }
        } else {
            mWifiAlertDialog?.show()
        }
        //如果对话框显示，需要暂停播放并且关闭本地缓存代理
        if (mWifiAlertDialog?.isShowing == true && mPlayerController.mVideoView.isPlaying) {
            // Saves the current position as the seek target for the next prepare before the cache
            // proxy is shut down.
            mPlayerController.handlePause()
            mPlayerController.mVideoView.setSeekWhenPrepared(mPlayerController.mVideoView.currentPosition)
            VideoCaches.shutdownProxy()
        }
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.rv_player).apply {
            layoutManager = LinearLayoutManager(this@VideoPlayActivity)
            adapter = mPlayerAdapter
        }
        mPlayerAdapter.apply {
            // Loading more uses the current item's id, and setPreLoadNumber(2) starts the load two
            // rows before the end.
            setOnLoadMoreListener({
                val item = mVideoData
                mPresenter.relatedVideoList(item?.id.toString())
            }, findViewById(R.id.rv_player))
            setPreLoadNumber(2)
            setOnItemClickListener { adapter, _, position ->
                val item = adapter.getItem(position)
                if (item is VideoDataListItem) {
                    // Scrolls back to the header so the newly selected video's details are
                    // visible.
                    findViewById<RecyclerView>(R.id.rv_player).smoothScrollToPosition(0)
                    initVideo(item)
                    mPlayerController.mVideoView.refresh()
                    TrackProvider.cat2(item.id.toString(), "play")
                    mSource = "play"
                }
                Logger.log("click related list item position = $position")
            }
        }
        findViewById<View>(R.id.layout_login_bubble).onClick {
            TrackProvider.cat10()
            handleLoginWhenSunClick()
        }
        mOrientationUtils = OrientationUtils(this, mPlayerController, mImmersionBar)
        // These posts run after the controller view is laid out. The one that uses mVideoOsView
        // runs later, after that field is assigned below.
        findViewById<View>(R.id.video_controller).post(FullscreenButtonClick(this))
        findViewById<View>(R.id.video_controller).post(BackButtonClick(this))
        findViewById<View>(R.id.video_controller).post {
            findViewById<View>(R.id.video_controller).bringToFront()
        }
        findViewById<View>(R.id.video_controller).post {
            mVideoOsView.bringToFront()
        }
        mVideoOsView = findViewById(R.id.os_view)
        // On every prepare, an existing OS adapter gets a fresh Provider for the current id, and
        // the OS view is stopped and restarted with the tag service.
        mPlayerController.mVideoView.setOnPreparedListener(IMediaPlayer.OnPreparedListener {
            if (mOsAdapter != null) {
                val videoId = mVideoData?.id?.toString()
                mVideoOsView.stop()
                mOsAdapter?.updateProvider(Provider.Builder()
                        .setAppKey(Config.APP_KEY)
                        .setAppSecret(Config.APP_SECRET)
                        .setVideoID(videoId)
                        .setVideoType(VideoType.VIDEOOS)
                        .build())
            }
            mVideoOsView.start()
            mVideoOsView.startService(ServiceType.ServiceTypeVideoMode_TAG, HashMap<String, String>(), null)
        })
    }

    private fun getVideoItemData() {
        // Touches the displayed_file preference on entry.
        SpUtils.touch(NorvarexApp.mApplication, "displayed_file")
        intent.run {
            // A missing banner extra becomes "", and an empty banner hides the header image.
            mBannerUrl = getStringExtra("_banner_url") ?: ""
            mSource = getStringExtra(PARAMS_SOURCE)
            getParcelableExtra<VideoDataListItem>("_video_item")?.let {
                // mIsOnline is also set inside initVideo. It is assigned here first from the same
                // item.
                mIsOnline = it.isOnline
                initVideo(it)
                TrackProvider.cat2(it.id.toString(), mSource)
                mBannerUrl.takeIf { banner ->
                        banner.isNotEmpty()
                    }?.let { banner ->
                        mBannerImage.visible()
                        mBannerImage.scaleType = ImageView.ScaleType.FIT_XY
                        mBannerImage.loadUrl(banner)
                    } ?: mBannerImage.gone()
            }
        }
        // A duration of Int.MAX_VALUE is logged as cat3. Any other duration is sent as text with
        // cat1.
        mPlayerController.mVideoLifecycleObserver = { vid, duration ->
            val videoId = vid.toString()
            if (duration != Int.MAX_VALUE) {
                TrackProvider.cat1(videoId, mSource, duration.toString())
            } else {
                TrackProvider.cat3(videoId, mSource)
            }
        }
        findViewById<Button>(R.id.bt_player_go_home).onClick { onBackPressedSupport() }
        findViewById<WaveView>(R.id.iv_player_sun).onClick {
            if (mHasLogin) {
                showWatchSunDialog()
            } else {
                TrackProvider.cat10()
                handleLoginWhenSunClick()
            }
        }
        findViewById<WaveView>(R.id.iv_player_sun).setSpeed(WaveView.SPEED_FAST)
        // A logged-out user whose saved progress is full sees the bubble at once. Example: with a
        // max of 100 and saved progress of 100, the wave starts at 99 and mLocalSunProgress is
        // 100, so onStop saves 100 again.
        if (!mHasLogin && mSunProgress == findViewById<WaveView>(R.id.iv_player_sun).max.toInt()) {
            showLoginBubble()
            findViewById<WaveView>(R.id.iv_player_sun).setInitProgress(mSunProgress - 1)
            mLocalSunProgress = findViewById<WaveView>(R.id.iv_player_sun).max.toInt()
        } else {
            findViewById<WaveView>(R.id.iv_player_sun).setInitProgress(mSunProgress)
            // Kept until the wave reports, so an early onStop stores the same progress.
            mLocalSunProgress = mSunProgress
        }
        findViewById<WaveView>(R.id.iv_player_sun).setProgressListener { isDone, waveProgress, currentProgress ->
            Logger.log("WaveView Progress :: $waveProgress , isDone :: $isDone")
            // Every wave tick updates the value that onStop persists.
            mLocalSunProgress = waveProgress.toInt()
            if (isDone) {
                // A full wave prompts login when logged out. When logged in, it requests the
                // reward and starts a new cycle.
                if (!mHasLogin) {
                    showLoginBubble()
                } else {
                    Logger.log("******* send watch reward *********")
                    mWatchViewModel.askWatchReward(mVideoData?.id.toString())
                    findViewById<WaveView>(R.id.iv_player_sun).resetWave()
                    findViewById<WaveView>(R.id.iv_player_sun).reStore()
                }
            }
        }
    }

    private fun showLoginBubble() {
        // The bubble text slides from one bubble width to 0 over 1500 ms. Its layout becomes
        // visible when the slide starts.
        val animator = findViewById<TextView>(R.id.tv_player_login_bubble).translationX(
                resources.getDimension(R.dimen.player_login_bubble_width), 0F)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                findViewById<View>(R.id.layout_login_bubble).visible()
            }
        })
        animator.duration = 1500
        animator.start()
    }

    private fun handleLoginWhenSunClick() {
        // Makes the sun dialog, shown after a successful login, treat playback as interrupted.
        mPauseForLogin = true
        val intent = Intent(this, PersonalActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_SHOW_SUN)
    }

    private fun initVideo(videoData: VideoDataListItem) {
        mIsOnline = videoData.isOnline
        // The previous item is released before any state changes, so a prepare never overlaps the
        // old playback.
        mPlayerController.release()
        mVideoData = videoData
        // The share dialog was built for the previous video.
        mShareDialog = null
        // While the watch dialog is visible, nothing is prepared and the flag stays false.
        // resumePlay then prepares once the dialog is gone.
        mVideoHasPrepare = mWatchDialog?.isVisible != true
        if (mVideoHasPrepare) {
            if (mIsOnline) {
                val wifi = NetworkUtil.isWifi(NorvarexApp.mApplication)
                if (!wifi && mNeedShowWifiAlert) {
                    showWifiAlertDialog()
                }
                // Online items hide the offline group and prepare. Offline items show it, and the
                // flag below is still set to true.
                findViewById<Group>(R.id.group_video_offline).visibility = View.GONE
                mPlayerController.preparePlay(videoData, wifi)
            } else {
                findViewById<Group>(R.id.group_video_offline).visibility = View.VISIBLE
            }
            mVideoHasPrepare = true
        }
        setVideoInfo(videoData)
        // The related list is reloaded for the new id.
        mPresenter.relatedVideoList(videoData.id.toString(), true)

        // The adapter is rebuilt only when the id is non-null and mOrientationUtils exists;
        // otherwise the OS view gets null.
        mOsAdapter = mVideoData?.id?.toString()?.let { videoId ->
            mOrientationUtils?.let {
                NorvarexOsAdapter(this, videoId, VideoType.VIDEOOS, mPlayerController.mVideoView, it)
            }
        }
        mVideoOsView.setVideoOSAdapter(mOsAdapter)
    }

    /**
     * 当视频播放需要暂停，显示领取阳光弹框
     */
    private fun showWatchSunDialog() {
        // The dialog is created once and reused for every later show.
        if (mWatchDialog == null) {
            mWatchDialog = WatchSunDialog()
            // The dialog is created once; its go-home action posts WatchEvent for main tab 1,
            // dismisses it and finishes.
            mWatchDialog?.mGoHomeCallback = WatchSunConfirm(mWatchDialog!!, this)
        }
        // Saves whether playback was interrupted so that resumePlay knows to call start.
        mNeedResumePlayFromSun = pausePlayToShowDialog()
        mWatchDialog?.show(supportFragmentManager, "watch_sun")
    }

    private fun pausePlayToShowDialog(): Boolean {
        val currentState = mPlayerController.mVideoView.currentState
        // A player that is still preparing cannot be paused, so it is released. Returning true
        // makes resumePlay prepare it again through the idle path.
        if (currentState == ProxyVideoView.STATE_PREPARING) {
            mPlayerController.release()
            return true
        }
        // Pauses only if the video is playing, or was paused for login, and the dialog is not
        // already up. mPauseForLogin is cleared on this path.
        val result = (mPlayerController.mVideoView.isPlaying || mPauseForLogin) && mWatchDialog?.isVisible != true
        mPauseForLogin = false
        if (result) {
            mPlayerController.mVideoView.pause()
        }
        return result
    }

    private fun createHeader(): View {
        // Inflated without a parent; the adapter attaches it as the list header.
        val view = LayoutInflater.from(this).inflate(R.layout.layout_player_list_head, null, false)
        mVideoTitle = view.findViewById(R.id.tv_player_info_title)
        mVideoHotStub = view.findViewById(R.id.vs_hot_title)
        mAuthorAvatar = view.findViewById(R.id.riv_player_info_avatar)
        mAuthorName = view.findViewById(R.id.tv_player_info_author)
        mFavoriteView = view.findViewById(R.id.iv_player_info_favorite)
        mFavoriteText = view.findViewById(R.id.tv_player_info_favorite)
        view.findViewById<View>(R.id.view_player_info_share).onClick { shareToWX() }
        view.findViewById<DrawableCenterTextView>(R.id.bt_player_share_friend).apply {
            // Fixed pixel bounds are set because setCompoundDrawables draws nothing when bounds
            // are empty.
            ContextCompat.getDrawable(context, R.mipmap.ic_share_wx)?.run {
                setBounds(0, 0, 44, 35)
                setCompoundDrawables(this, null, null, null)
            }
        }
        view.findViewById<DrawableCenterTextView>(R.id.bt_player_share_circle).apply {
            ContextCompat.getDrawable(context, R.mipmap.ic_share_friend)?.run {
                setBounds(0, 0, 41, 41)
                setCompoundDrawables(this, null, null, null)
            }
        }
        view.findViewById<View>(R.id.view_player_info_favorite_cover).onClick { handleFavorite() }
        mBannerImage = view.findViewById(R.id.viv_video_banner)
        mBannerImage.onClick {
            startActivity(Intent(this@VideoPlayActivity, InviteActivity::class.java))
        }
        return view
    }

    private fun shareToWX() {
        // Shows a toast and stops when checkPlatformValid reports false.
        if (!checkPlatformValid()) {
            toast(ShareWxToast)
            return
        }
        mVideoData?.let { video ->
            if (mShareDialog == null) {
                mShareDialog = ShareDialog.instance(ShareData(video.id, video.title, video.description, video.preview, null, null), null, false, null, true)
            }
            mShareDialog?.show(supportFragmentManager, "share_wx")
            mIsShareVideo = !SpUtils.getBoolean(NorvarexApp.mApplication, "xhb_sp_file", "share_reward_has_end", false)
            TrackProvider.cat8(video.id, "play")
        }
    }

    private fun setVideoInfo(videoData: VideoDataListItem) {
        findViewById<View>(R.id.video_container)
        // Items with positive weight show the hot stub and get ten leading spaces so the title
        // text starts after it.
        if (videoData.weight > 0) {
            mVideoHotStub.visible()
            mVideoTitle.text = "          ${videoData.title}"
        } else {
            mVideoHotStub.gone()
            mVideoTitle.text = videoData.title
        }
        // Radius is half the avatar size, which makes the image a circle.
        mAuthorAvatar.setCircle(resources.getDimension(R.dimen.home_item_avatar_size) / 2)
        mAuthorAvatar.loadImage(ImageRequest.Builder().setUrl(videoData.avatar.nullToEmpty())
                .setPlaceholderRes(R.mipmap.default_head).setErrorRes(R.mipmap.default_head).build())
        mAuthorName.text = videoData.nickname
        mFavoriteView.isSelected = videoData.isCollected
        mFavoriteText.text = if (videoData.isCollected) getString(R.string.home_list_item_cancel_favorite) else getString(R.string.player_info_favorite)
    }

    /**
     * 点赞处理
     */
    private fun handleFavorite() {
        // The presenter receives the state before the toggle, and the header changes before any
        // reply arrives. Logged-out users go to login, and onActivityResult replays this call.
        if (mHasLogin) {
            mVideoData?.let {
                mPresenter.videoPraise(it.id.toString(), it.isCollected)
                it.isCollected = !it.isCollected
                mFavoriteView.isSelected = it.isCollected
                mFavoriteText.text = if (it.isCollected) getString(R.string.home_list_item_cancel_favorite) else getString(R.string.player_info_favorite)
            }
        } else {
            val intent = Intent(this, PersonalActivity::class.java)
            startActivityForResult(intent, REQUEST_CODE_FAVORITE)
        }
    }

    internal fun showRewardAnimation(coin: Int) {
        val rewardText = findViewById<TextView>(R.id.tv_reward_animate)
        // The resting translationY is captured before animating so the end handler can put the
        // text back there.
        val beginY = rewardText.translationY
        rewardText.text = "+$coin"
        rewardText.visible()
        // The text rises 160 px over 1600 ms. It fades in over 400 ms and fades out from 1200 ms
        // to 1600 ms, so all three animators end together.
        if (mRewardAnimatorSet == null) {
            val animatorList = ArrayList<Animator>()
            animatorList.add(rewardText.translationY(0F, -160F).apply {
                duration = 1600
            })
            animatorList.add(rewardText.animAlpha(0F, 1F).apply {
                duration = 400
            })
            animatorList.add(rewardText.animAlpha(1F, 0F).apply {
                duration = 400
                startDelay = 1200
            })
            mRewardAnimatorSet = AnimatorSet()
            mRewardAnimatorSet?.apply {
                playTogether(animatorList)
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Animator targets are cleared and the set is dropped, so the next reward
                        // builds a new one.
                        animatorList.forEach {
                            (it as? ObjectAnimator)?.apply { setTarget(null) }
                        }
                        // The end handler hides the text back at its resting translationY and
                        // drops the finished set, so the next reward builds its own.
                        rewardText.gone()
                        rewardText.translationY = beginY
                        toast { setText("$coin 阳光值 已到账") }
                        removeAllListeners()
                        mRewardAnimatorSet = null
                    }
                })
            }
        }
        mRewardAnimatorSet?.start()
    }

    private fun getVideoIds(data: List<VideoDataListItem>?) =
            ArrayList<String>().apply {
                data?.let {
                    it.forEach {
                        add(it.id.toString())
                    }
                }
            }.toString().replace("[", "").replace("]", "")

    /**
     * The video view's current frame, read on each access.
     */
    val videoBitmap: Bitmap?
        get() = mPlayerController.mVideoView.bitmap

    companion object {
        const val PARAMS_SOURCE = "PARAMS_SOURCE"
        private const val ALERT_ACTION_NO_WLAN = "_alert_action_no_wlan"
        /**
         * The two request codes tell onActivityResult which login flow returned.
         */
        private const val REQUEST_CODE_FAVORITE = 1001
        private const val REQUEST_CODE_SHOW_SUN = 1002
    }
}
