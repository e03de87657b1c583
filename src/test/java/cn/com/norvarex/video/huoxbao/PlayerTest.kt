/*
 * Drives the video player screen under Robolectric. JUnit builds a new test instance per method,
 * so each test gets its own device from freshDevice and ends it in tearDown. Most tests open the
 * first home feed row, accept the mobile-data alert and wait for the first rendered frame through
 * playFirstRow. Checks read the player's private fields by reflection and move time with the main
 * looper's clock instead of real waiting. They then watch side effects: the messages ShadowWeChat
 * records, SharedPreferences flags and the related list's adapter. Steps that depend on the app's
 * asynchronous work go through until, which polls every 50 ms and fails after 30 s of real time.
 */
package cn.com.norvarex.video.huoxbao

import android.os.Looper
import android.widget.TextView
import cn.com.norvarex.video.huoxbao.common.media.widget.ProxyVideoPlayerProvider
import cn.com.norvarex.video.huoxbao.common.media.widget.ProxyVideoView
import cn.com.norvarex.video.huoxbao.home.os.dialog.FullScreenWebViewDialog
import cn.com.norvarex.video.huoxbao.home.VideoPlayActivity
import cn.com.norvarex.video.huoxbao.common.utils.video.VideoCaches
import cn.com.norvarex.video.huoxbao.home.widget.WaveView
import cn.com.norvarex.video.huoxbao.home.model.WatchRewardViewModel
import cn.com.norvarex.common.bean.WidgetInfo
import cn.com.taldavia.common.util.SpUtils
import cn.com.videopls.pub.os.VideoOsView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.device.ShadowWeChat
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    /**
     * Built once per test instance, so each test method starts with the database instance cleared
     * and the account dao and WeChat API lazies reset before a new Device is made.
     */
    private val device = freshDevice()

    /**
     * end waits for pending requests, stops the device and clears the static flags,
     * ShadowWeChat.sent and EventBus's default instance, so the next test's Application starts as
     * a new process would.
     */
    @After
    fun tearDown() = device.end()

    /**
     * Looked up again on each call rather than kept, since an inline pick of a related video may
     * leave a different view under this id.
     */
    private fun player() = device.find("vv_player") as ProxyVideoView

    /** Home past its start dialogs, then the first feed row opened and played on mobile data. */
    private fun playFirstRow() {
        openFirstRow()
        // On Wi-Fi the row plays with no alert (see
        // keepPlayingAfterAMoveToMobileDataGoesOnFromThere), so this wait relies on the device not
        // starting on Wi-Fi.
        device.until("the mobile data alert") { device.find("okBtn").isShown }
        device.tap("okBtn")
        untilPlaying()
    }

    private fun openFirstRow() {
        device.launchPastGuide()
        device.until("the first row") { device.find("rl_item_content").isShown }
        device.tap("rl_item_content")
    }

    /** Playing, its first frame shown (the player reports it, and the reward timer starts, just after playback starts). */
    private fun untilPlaying() = device.until("the video playing") {
        // isPlaying alone is not enough, so the private renderingStarted flag is read too. A
        // missing field throws NoSuchFieldException, which is not a RuntimeException, so until
        // does not swallow it and the test fails at once instead of polling.
        player().isPlaying && ProxyVideoView::class.java.getDeclaredField("renderingStarted").apply { isAccessible = true }.getBoolean(player())
    }

    /**
     * Reads WaveView's private running flag on the view with id iv_player_sun. Tests take true to
     * mean the sun's reward progress is animating.
     */
    private fun sunRunning() = WaveView::class.java.getDeclaredField("running").apply { isAccessible = true }.getBoolean(device.find("iv_player_sun"))

    /**
     * Advances the main looper's clock by the given seconds and runs each task due in that span,
     * so playback and timers move on without real waiting.
     */
    private fun passTime(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun rowPlaysThroughCacheAndRelatedPickPlaysInline() {
        playFirstRow()
        assertEquals("VideoPlayActivity", device.top.javaClass.simpleName)
        assertTrue(player().isPlaying)
        // Accepting the mobile-data alert must leave auto_play true in the xhb_sp_file
        // preferences.
        assertTrue(SpUtils.getBoolean(device.app, "xhb_sp_file", "auto_play", false))
        passTime(5)
        // After 5 s of looper time the position must be at least 4000 ms, leaving one second for
        // the start.
        assertTrue(player().currentPosition >= 4000)
        device.tap("view_player_info_share") // the first video's card, then the related one's
        // ShadowWeChat.sent is cleared by end, so the count starts from zero in each test.
        device.until("the first share") { ShadowWeChat.sent.size == 1 }
        val related = device.find("rv_player") as android.support.v7.widget.RecyclerView
        // Scrolling to the last row binds the list's tail. Through the adapter's autoLoadMore,
        // that bind can also ask for the next page.
        related.scrollToPosition(related.adapter!!.itemCount - 1)
        device.until("a related video") { device.find("tv_video_item_item").isShown }
        val title = device.text("tv_video_item_item")
        device.tap("tv_video_item_item")
        // Trimmed compare, so whitespace around the info panel's title does not keep the wait from
        // ending.
        device.until("the related video's title") { device.text("tv_player_info_title").trim() == title }
        untilPlaying()
        device.waitFor(700) // past the button's click guard
        device.tap("view_player_info_share")
        device.until("the second share") { ShadowWeChat.sent.size == 2 }
        // The second card must carry the related video's title, so the share button follows the
        // inline pick rather than the first video. The card is the failure message, so a mismatch
        // prints it.
        assertTrue(ShadowWeChat.sent.last(), ShadowWeChat.sent.last().contains("title=\"$title\""))
        // the cache proxy comes back after a non-Wi-Fi alert shut it down
        val before = VideoCaches.proxy
        VideoCaches.shutdownProxy()
        // Identity compare: the proxy object must be a new one after shutdownProxy, not merely an
        // equal one.
        assertTrue(before !== VideoCaches.proxy)
        (device.top as VideoPlayActivity).mPlayerController.mVideoView.getBackButton()!!.performClick()
        device.settle()
        assertEquals("MainActivity", device.top.javaClass.simpleName)
    }

    @Test
    fun pauseReplayAtCompletionAndRetryAfterError() {
        playFirstRow()
        // The reward sun starts with the first, rewarded playback.
        assertTrue(sunRunning())
        // Tapping the video mask shows the controls, which holds the pause button.
        device.tap("mask_video")
        device.tap("iv_pause_play")
        assertFalse(player().isPlaying)
        device.waitFor(700) // past the button's click guard
        device.tap("iv_pause_play")
        untilPlaying()
        // 41 s of looper time is meant to carry playback past the end of the served video, after
        // which tv_replay is shown.
        passTime(41)
        device.until("the replay button") { device.find("tv_replay").isShown }
        passTime(1) // the pause the completion schedules 600 ms on runs before Replay
        device.tap("tv_replay")
        untilPlaying()
        assertFalse(sunRunning()) // a replay earns nothing
        val media = ProxyVideoView::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(player())
        // Robolectric's ShadowMediaPlayer calls the player's error listener with
        // MEDIA_ERROR_UNKNOWN, as a failed stream would. The retry view must then appear and
        // restart playback.
        shadowOf(media as android.media.MediaPlayer).invokeErrorListener(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        device.settle()
        device.tap("tv_retry")
        untilPlaying()
    }

    @Test
    fun dailyLimitEndsTheSun() {
        device.loggedInUser()
        // the day's earlier watches, each answered before the next
        repeat(9) { WatchRewardViewModel().apply { askWatchReward("${101 + it}") }.mRewardLiveData.let { d -> device.until("watch reward ${it + 1}") { d.value != null } } }
        playFirstRow()
        // 32 s passes the 30 s watch time the reward config sets (see
        // rewardConfigReachesObserversWithItsWatchTime) with 2 s to spare.
        passTime(32)
        device.until("the day's last watch reward") { SpUtils.getBoolean(device.app, "xhb_sp_file", "reward_has_end", false) }
        val related = device.find("rv_player") as android.support.v7.widget.RecyclerView
        related.scrollToPosition(related.adapter!!.itemCount - 1)
        device.until("a related video") { device.find("tv_video_item_item").isShown }
        device.tap("tv_video_item_item")
        untilPlaying()
        // Once the day's limit is reached, a newly picked related video must not start the sun.
        assertFalse(sunRunning())
    }

    @Test
    fun loggedOutSunOpensLoginAndGoHomeReturnsToTree() {
        playFirstRow()
        // Clicked through the activity's own view lookup rather than device.tap.
        device.top.findViewById<WaveView>(R.id.iv_player_sun).performClick()
        device.settle()
        assertEquals("PersonalActivity", device.top.javaClass.simpleName)
        device.tap("btn_login_wechat")
        device.untilTop("AccountBindActivity")
        device.tap("btn_cancel") // no phone bound now: the login returns to the player, which shows the sun's dialog
        device.until("the watch dialog's go-home button") { device.find("tv_watch_bottom").isShown }
        device.tap("tv_watch_bottom")
        device.untilTop("MainActivity")
        // Going home must land on the tree tab of the bottom navigation, not merely on
        // MainActivity.
        assertEquals(R.id.navigation_tree, (device.find("bnv_home_bar") as android.support.design.widget.BottomNavigationView).selectedItemId)
        device.until("the tree tab") { device.find("tv_check_in").isShown }
    }

    @Test
    fun videoOsWidgetsOpenPagesAndDrivePlayback() {
        playFirstRow()
        val os = device.find("os_view") as VideoOsView
        // performWidgetClick must report the pause action as handled.
        assertTrue(os.performWidgetClick(WidgetInfo(WidgetInfo.WidgetActionType.ACTION_PAUSE_VIDEO)))
        assertFalse(player().isPlaying)
        os.performWidgetClick(WidgetInfo(WidgetInfo.WidgetActionType.ACTION_PLAY_VIDEO))
        assertTrue(player().isPlaying)
        // The URL points at the device's local server, so the page loads without outside network.
        os.performWidgetClick(WidgetInfo(WidgetInfo.WidgetActionType.ACTION_OPEN_URL, linkUrl = device.server.baseUrl + "/online/plant.html"))
        device.settle()
        // The latest dialog must be the full-screen web view dialog, and it must be showing.
        assertTrue(ShadowDialog.getLatestDialog() is FullScreenWebViewDialog && ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun stopThenKeepPlayingPlaysAndPlayResumesWherePaused() {
        openFirstRow()
        device.until("the mobile data alert") { device.find("cancelBtn").isShown }
        // Cancelling leaves the video stopped.
        device.tap("cancelBtn")
        device.tap("iv_pause_play") // asks again
        device.tap("okBtn")
        untilPlaying()
        passTime(4)
        device.tap("mask_video")
        device.waitFor(700) // past the button's click guard
        device.tap("iv_pause_play")
        assertFalse(player().isPlaying)
        // Position kept at the pause, compared after resuming to show playback goes on from there.
        val paused = player().currentPosition
        assertTrue(paused >= 4000)
        device.network("wifi") // the retry keeps the pause: no spinner, the controls up
        // No view with id pb_progress may exist after the network change, so the player has not
        // gone back to buffering.
        assertTrue(device.views().none { device.idName(it) == "pb_progress" })
        device.waitFor(700)
        device.tap("iv_pause_play")
        untilPlaying()
        assertTrue(player().currentPosition >= paused)
    }

    @Test
    fun sunProgressStaysWhenThePlayerIsLeftBeforeItGrows() {
        // Mode 0 is MODE_PRIVATE. These are the preferences the sun's progress is kept in.
        val prefs = device.app.getSharedPreferences("video_leopard_common", 0)
        device.launchPastGuide()
        // commit writes synchronously, so the value is stored before the row is opened.
        prefs.edit().putInt("global_sun_progress", 40).commit() // as a video left it
        device.until("the first row") { device.find("rl_item_content").isShown }
        device.tap("rl_item_content")
        device.until("the mobile data alert") { device.find("cancelBtn").isShown }
        device.tap("cancelBtn") // stopped: the sun does not grow
        device.back()
        device.untilTop("MainActivity")
        // The video was stopped at the alert and left, so the stored progress must still be 40.
        assertEquals(40, prefs.getInt("global_sun_progress", 0))
    }

    @Test
    fun relatedPageThatFailedIsAskedAgainWithoutRepeats() {
        playFirstRow()
        val related = device.find("rv_player") as android.support.v7.widget.RecyclerView
        // Waits for at least one loaded item beyond the first, so the list can scroll far enough
        // to ask for the next page.
        device.until("the related videos") { related.adapter!!.itemCount > 1 }
        // With no network, the load-more request fails and the adapter's footer shows its failure
        // text.
        device.network("none")
        related.scrollToPosition(related.adapter!!.itemCount - 1)
        // Matches any TextView whose text is one of those given, which covers the adapter's
        // load-more footer.
        fun footer(vararg texts: String) = device.views().any { it is TextView && it.text.toString() in texts }
        device.until("the failed page") { footer("加载失败，请点我重试") }
        device.network("wifi")
        // A tap on the failed footer sets the adapter's status back to default and rebinds the
        // row. The rebind runs autoLoadMore, which asks for the page again.
        device.tap("加载失败，请点我重试")
        // Neither the failure nor the loading text remains, so the retried page has been answered.
        device.until("the next page asked") { !footer("加载失败，请点我重试", "正在加载中...") }
        requestsSettled()
        val ids = (related.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.map { (it as cn.com.norvarex.video.huoxbao.data.VideoDataListItem).id }
        // A repeated id would mean a page was appended twice. The id list is the message, so a
        // failure shows the duplicates.
        assertEquals(ids.toString(), ids.distinct(), ids)
    }

    @Test
    fun keepPlayingAfterAMoveToMobileDataGoesOnFromThere() {
        // On Wi-Fi the row starts with no mobile-data alert.
        device.network("wifi")
        openFirstRow()
        untilPlaying()
        passTime(15)
        // The move to mobile data must pause playback and raise the alert that okBtn answers.
        device.network("mobile")
        assertFalse(player().isPlaying)
        device.tap("okBtn")
        untilPlaying()
        // Continuing must go on from the 15 s reached, not restart at zero.
        assertTrue(player().currentPosition >= 15000)
    }

    @Test
    fun everyWatchRewardShowsItsCoinsAndToast() {
        device.loggedInUser()
        playFirstRow()
        // Round 0 earns the reward on the first video. Round 1 picks a related video to earn the
        // next.
        repeat(2) {
            if (it == 1) { // the next reward comes from a related video
                val related = device.find("rv_player") as android.support.v7.widget.RecyclerView
                related.scrollToPosition(related.adapter!!.itemCount - 1)
                device.waitFor(300)
                device.tap("tv_video_item_item")
                untilPlaying()
            }
            // 32 s passes the 30 s watch time, so each round's reward is earned.
            passTime(32)
            device.until("the reward toast") { device.newToasts().any { it.contains("30 阳光值") } }
            val reward = device.top.findViewById<TextView>(R.id.tv_reward_animate)
            assertEquals("+30", reward.text.toString())
            // The reward label must read +30 and sit at translationY 0 after the toast.
            assertEquals(0f, reward.translationY)
        }
    }

    @Test
    fun rewardConfigReachesObserversWithItsWatchTime() {
        device.loggedInUser()
        ProxyVideoPlayerProvider.RewardHandler.mCountDownTimes = 20 // as a process starts
        var seen: Int? = null
        // observeForever needs no lifecycle owner. The observer copies mCountDownTimes when the
        // config arrives, so seen shows the value the config set.
        WatchRewardViewModel().apply { mLiveData.observeForever { if (it != null) seen = ProxyVideoPlayerProvider.RewardHandler.mCountDownTimes } }.getWatchRewards()
        device.idle() // the running app's looper hands the cleared value on at once
        device.until("the reward config") { seen != null }
        // The config must replace the 20 set above with 30 before observers are told.
        assertEquals(30, seen)
    }
}
