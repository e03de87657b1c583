/*
 * Covers the Mine and tree tabs and the screens under them: profile and likes, cache clearing,
 * check-ins, the planting strategy, growth and friend paging, invite sharing, the debug assistant
 * and the update flow. call() acts as another client of the same account by POSTing to the server
 * with the user's bearer token, so a test can change server state first. Accounts created with
 * "13800000001" as inviter count as the logged-in user's friends, and the friend counts and
 * sunlight totals below depend on that.
 */
package cn.com.norvarex.video.huoxbao

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class MineTest {
    private val device = freshDevice()

    @After
    fun tearDown() = device.end()

    /** What another client of the same account does at the server (a like, a check-in). */
    private fun call(path: String, token: String): String {
        // Reading inputStream sends the request. An error status makes HttpURLConnection throw
        // instead of returning a body.
        val c = URL(device.server.baseUrl + "/api/v2" + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.setRequestProperty("Authorization", "Bearer $token")
        return c.inputStream.bufferedReader().readText()
    }

    /**
     * supportFragmentManager exists only on FragmentActivity, so the top activity is cast.
     */
    private fun android.app.Activity.supportFragmentManager() = (this as android.support.v4.app.FragmentActivity).supportFragmentManager

    @Test
    fun mineTabShowsProfileAndCollection() {
        val token = device.loggedInUser()
        // The like happens before launch, so the collection count reads (1) on first load.
        call("/video/101/like", token)
        device.launchPastGuide()
        device.tap("navigation_me")
        device.untilText("tv_user_name", "138****0001")
        device.untilText("tv_video_quantity", "(1)")
        device.until("the liked video") { device.views().any { it is android.widget.TextView && it.text.endsWith("猫咪第一次见到雪") } }
        device.tap("iv_invite_friend")
        device.until("the share sheet") { device.top.supportFragmentManager().findFragmentByTag("share_wx")!!.isAdded }
        assertFalse(device.tap("menu_personal_settings")) // a touch outside the sheet closes it
        device.until("the sheet closed") { device.top.supportFragmentManager().findFragmentByTag("share_wx") == null }
        device.tap("menu_personal_settings")
        assertEquals("SettingActivity", device.top.javaClass.simpleName)
    }

    @Test
    fun clearCacheFromSettings() {
        device.loggedInUser()
        device.launchPastGuide()
        // A file written under the cache dir must be gone after clearing.
        val cached = java.io.File(device.app.cacheDir, "img/a.png").apply { parentFile.mkdirs(); writeText("x") }
        device.tap("navigation_me")
        device.until("the settings entry") { device.find("menu_personal_settings").isShown }
        device.tap("menu_personal_settings")
        device.tap("tv_menu_clear_cache")
        device.tap("clearCacheBtn")
        assertEquals(listOf("缓存已清除"), device.untilToasts())
        assertTrue(!cached.exists())
    }

    @Test
    fun healthyTreeCheckInShowsTheRewardAndRefreshes() {
        device.loggedInUser()
        // One invited friend makes the friend count read (1).
        device.server.createAccount("13800000002", "secret2", "13800000001")
        device.launchPastGuide()
        device.tap("navigation_tree")
        device.untilText("tv_friends_amount", "(1)")
        device.untilText("tv_invite_title", "邀请好友一起种树")
        assertEquals("今日未签到", device.text("tv_sign_in_status"))
        device.tap("tv_check_in")
        // The check-in shows +10 on the tree before the days, sunlight and height figures refresh.
        device.until("+10 on the tree") { device.top.findViewById<android.widget.TextView>(R.id.tv_reward_animate).text.toString() == "+10" }
        device.untilText("tv_sign_in_days", "1")
        assertEquals("20阳光值", device.text("tv_sunlight_amount"))
        assertEquals("0.31", device.text("tv_tree_height"))
    }

    @Test
    fun plantStrategyShowsTheServersBonusRules() {
        device.loggedInUser()
        device.launchPastGuide()
        device.tap("navigation_tree")
        device.until("the strategy link") { device.find("tv_plant_strategy").isShown }
        device.tap("tv_plant_strategy")
        assertEquals("PlantStrategyActivity", device.top.javaClass.simpleName)
        device.until("the server's bonus rules") { device.text("tv_q4_part3_content").contains("获得300阳光奖励，每日奖励人数上限为10人") }
        assertEquals("观看视频每满30秒可收集一次阳光，每次30阳光，每日最多收集10次", device.text("tv_q4_part4_content"))
        assertEquals("每次分享视频给好友，即可获得20阳光", device.text("tv_q4_part5_content"))
    }

    @Test
    fun growthRecordPagesTheCoinHistory() {
        val token = device.loggedInUser()
        // Ten invites at 300 each plus the 10 from the check-in come to 3010 sunlight. The history
        // then has 11 entries: 10 on the first page and 1 on the next.
        for (i in 10..19) device.server.createAccount("138000000$i", "secret2", "13800000001")
        call("/common/reward/2001", token)
        device.launchPastGuide()
        device.tap("navigation_me")
        device.until("the tree height entry") { device.find("ll_tree_height").isShown }
        device.tap("ll_tree_height")
        device.untilTop("MyGrowthRecordActivity")
        device.untilText("tv_sunlight_quantity", "3010")
        val list = device.find("rv_growth_record") as android.support.v7.widget.RecyclerView
        device.until("the first page of the history") { list.adapter!!.itemCount == 10 }
        device.swipe("rv_growth_record", "up")
        device.until("the next page of the history") { list.adapter!!.itemCount == 11 }
    }

    @Test
    fun myFriendsPagesFollowersAndInvites() {
        device.loggedInUser()
        // Eleven invites, but only 10 people a day are rewarded, so 10 × 300 = 3000 sunlight, not
        // 3300.
        for (i in 10..20) device.server.createAccount("138000000$i", "secret2", "13800000001")
        device.launchPastGuide()
        device.tap("navigation_me")
        device.until("the friends entry") { device.find("ll_my_friends").isShown }
        device.tap("ll_my_friends")
        device.untilText("tv_friend_quantity", "11")
        device.untilText("tv_accumulate_sunlight", "3000")
        val list = device.find("rv_friends") as android.support.v7.widget.RecyclerView
        val layout = list.layoutManager as android.support.v7.widget.LinearLayoutManager
        device.until("the first page of followers") { list.adapter!!.itemCount == 10 }
        // Swipes inside the wait until index 10, the eleventh follower, is visible, which takes
        // the second page to load.
        device.until("the next page of followers shown") { device.swipe("rv_friends", "up"); layout.findLastVisibleItemPosition() == 10 }
        device.tap("tv_invite_friends")
        device.until("the share sheet") { device.top.supportFragmentManager().findFragmentByTag("share_wx")!!.isAdded }
    }

    @Test
    fun inviteSharesTheCachedCopywritingToWeChat() {
        device.launchPastGuide()
        device.until("the refresh button") { device.find("iv_home_refresh").isShown }
        device.tap("iv_home_refresh")
        // Scrolling is repeated inside the wait because the refreshed list may not yet hold the
        // banner at position 2.
        device.until("the banner row") {
            (device.find("swipe_target") as android.support.v7.widget.RecyclerView).scrollToPosition(2)
            device.find("viv_home_banner").isShown
        }
        device.tap("viv_home_banner")
        device.untilTop("InviteActivity")
        device.tap("btn_share_circles")
        device.until("the share to WeChat") { stubs.device.ShadowWeChat.sent.lastOrNull()?.contains("邀请你一起种健康树") == true }
    }

    @Test
    fun debugAssistantOutsideRelease() {
        // PREVIEW is not release, so the debug assistant is active.
        cn.com.taldavia.common.config.NetworkConfig.setStatus(cn.com.taldavia.common.config.NetworkConfig.StatusType.PREVIEW)
        device.launchPastGuide()
        device.tap("navigation_me")
        device.tap("tv_user_name")
        // Three taps on the logo turn on forced account login, which is saved as 1 in its own
        // preferences file.
        repeat(3) { device.tap("iv_logo") }
        assertEquals(listOf("已强制账号登录"), device.newToasts())
        assertEquals(1, device.app.getSharedPreferences("video_leopard_eggs", 0).getInt("debug_login_force_passport", 0))
        device.back()
        device.loggedInUser()
        val main = device.top
        // The buoy is a window view, so it is found through the window manager's views and not in
        // the activity's tree.
        fun buoy() = org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowWindowManagerImpl>(main.windowManager)
                .views.filterIsInstance<cn.com.norvarex.video.huoxbao.common.debug.view.DebugFloatView>().singleOrNull()
        device.until("the debug buoy showing P") { (buoy()!!.getChildAt(0) as android.widget.TextView).text == "P" }
        device.until("the app in front") { VideoActivityLifecycleCallback.inFront }
        VideoActivityLifecycleCallback.onActivityStopped(main)   // the user leaves the app
        // When the app goes to the background the buoy is taken off, and it comes back on start.
        device.until("the buoy gone") { buoy() == null }
        VideoActivityLifecycleCallback.onActivityStarted(main)
        device.until("the buoy back") { buoy() != null }
        val label = buoy()!!.getChildAt(0) as android.widget.TextView
        // The buoy's dialog lists the environments. Picking the first switches to release: the
        // label turns R and the session ends, so the login prompt shows.
        label.performClick()
        device.settle()
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView.performItemClick(null, 0, 0)
        device.until("the buoy showing R") { label.text == "R" }
        assertTrue(cn.com.taldavia.common.config.NetworkConfig.isRelease())
        device.untilText("tv_user_name", "点击登录")
    }

    @Test
    fun checkInRewardIsOncePerDay() {
        val token = device.loggedInUser()
        device.launchPastGuide()
        device.tap("navigation_tree")
        device.untilText("tv_sign_in_status", "今日未签到")
        call("/common/reward/2001", token)   // checked in on another phone meanwhile
        device.newToasts()
        device.tap("tv_check_in")
        // The server refuses a second check-in that day, and the days count stays 1.
        assertEquals(listOf("今天已经签到过了"), device.untilToasts())
        device.untilText("tv_sign_in_days", "1")
    }

    @Test
    fun updateAlertDownloadsAndHandsTheApkToTheInstaller() {
        device.launchPastGuide(keepDialogs = true)
        device.until("the update alert and the red pack") { device.find("发现新版本 V2.2.0").isShown && device.find("iv_close").isShown }
        // The red pack is closed only if it is the latest dialog, so the update button can then be
        // tapped.
        if (ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.iv_close) != null) device.tap("iv_close")
        device.tap("立即更新")
        device.untilTop("UpdateInstallerActivity")
        val uri = device.top.intent.getParcelableExtra<android.net.Uri>("__data")
        // The downloaded apk is handed to the installer as a content URI from the app's file
        // provider, named after version 2.2.0.
        assertTrue(uri.toString(), uri.toString().matches(Regex("content://cn.com.norvarex.video.huoxbao.fileprovider/.*/2.2.0-xiaohuobao.apk")))
        assertTrue(device.app.contentResolver.openInputStream(uri)!!.readBytes().size > 100)
    }

    @Test
    fun updateDecision() {
        // Sets the cached update info, then asks for the decision. Across the three cases, build
        // 41 with a URL is an update, while build 40, or an empty URL, is not.
        fun decide(build: Int, url: String?): Boolean {
            cn.com.norvarex.video.huoxbao.app.cache.AppStat.updateInfo =
                    cn.com.norvarex.video.huoxbao.update.model.UpdateAvailableModel(build, "2.2.0", url, false, "")
            return cn.com.norvarex.video.huoxbao.update.hasUpdateAvailable()
        }
        assertEquals(listOf(true, false, false), listOf(decide(41, "http://x/a.apk"), decide(40, "http://x/a.apk"), decide(41, "")))
    }
}
