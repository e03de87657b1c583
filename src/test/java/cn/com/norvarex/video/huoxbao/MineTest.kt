package cn.com.norvarex.video.huoxbao

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class MineTest {
    private val device = freshDevice()

    @After
    fun tearDown() = device.stop()

    /** What another client of the same account does at the server (a like, a check-in). */
    private fun call(path: String, token: String): String {
        val c = URL(device.server.baseUrl + "/api/v2" + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.setRequestProperty("Authorization", "Bearer $token")
        return c.inputStream.bufferedReader().readText()
    }

    private fun android.app.Activity.supportFragmentManager() = (this as android.support.v4.app.FragmentActivity).supportFragmentManager

    @Test
    fun j23MineTabShowsProfileAndCollection() {
        val token = device.loggedInUser()
        call("/video/101/like", token)
        device.launchPastGuide()
        device.tap("navigation_me")
        device.waitFor(1500)
        assertEquals("138****0001", device.text("tv_user_name"))
        assertEquals("(1)", device.text("tv_video_quantity"))
        assertTrue(device.views().any { it is android.widget.TextView && it.text.endsWith("猫咪第一次见到雪") })
        device.tap("iv_invite_friend")
        device.waitFor(500)
        assertTrue(device.top.supportFragmentManager().findFragmentByTag("share_wx")!!.isAdded)
        device.tap("menu_personal_settings")
        assertEquals("SettingActivity", device.top.javaClass.simpleName)
    }

    @Test
    fun j26ClearCacheFromSettings() {
        device.loggedInUser()
        device.launchPastGuide()
        val cached = java.io.File(device.app.cacheDir, "img/a.png").apply { parentFile.mkdirs(); writeText("x") }
        device.tap("navigation_me")
        device.waitFor(1000)
        device.tap("menu_personal_settings")
        device.tap("tv_menu_clear_cache")
        device.tap("clearCacheBtn")
        device.waitFor(1500)
        assertEquals(listOf("缓存已清除"), device.newToasts())
        assertTrue(!cached.exists())
    }

    @Test
    fun j28HealthyTreeCheckInShowsTheRewardAndRefreshes() {
        device.loggedInUser()
        device.server.createAccount("13800000002", "secret2", "13800000001")
        device.launchPastGuide()
        device.tap("navigation_tree")
        device.waitFor(1500)
        assertEquals("(1)", device.text("tv_friends_amount"))
        assertEquals("邀请好友一起种树", device.text("tv_invite_title"))
        assertEquals("今日未签到", device.text("tv_sign_in_status"))
        device.tap("tv_check_in")
        device.waitFor(1500)
        assertEquals("+10", device.top.findViewById<android.widget.TextView>(R.id.tv_reward_animate).text.toString())
        assertEquals("1", device.text("tv_sign_in_days"))
        assertEquals("20阳光值", device.text("tv_sunlight_amount"))
        assertEquals("0.31", device.text("tv_tree_height"))
    }

    @Test
    fun j29PlantStrategyShowsTheServersBonusRules() {
        device.loggedInUser()
        device.launchPastGuide()
        device.tap("navigation_tree")
        device.waitFor(1500)
        device.tap("tv_plant_strategy")
        assertEquals("PlantStrategyActivity", device.top.javaClass.simpleName)
        assertTrue(device.text("tv_q4_part3_content").contains("获得300阳光奖励，每日奖励人数上限为10人"))
        assertEquals("观看视频每满30秒可收集一次阳光，每次30阳光，每日最多收集10阳光", device.text("tv_q4_part4_content"))
        assertEquals("每日首次分享视频给好友，即可获得20阳光", device.text("tv_q4_part5_content"))
    }

    @Test
    fun j30GrowthRecordPagesTheCoinHistory() {
        val token = device.loggedInUser()
        for (i in 10..19) device.server.createAccount("138000000$i", "secret2", "13800000001")
        call("/common/reward/2001", token)
        device.launchPastGuide()
        device.tap("navigation_me")
        device.waitFor(1000)
        device.tap("ll_tree_height")
        device.waitFor(1000)
        assertEquals("MyGrowthRecordActivity", device.top.javaClass.simpleName)
        assertEquals("3010", device.text("tv_sunlight_quantity"))
        val list = device.find("rv_growth_record") as android.support.v7.widget.RecyclerView
        assertEquals(10, list.adapter!!.itemCount)
        device.swipe("rv_growth_record", "up")
        device.waitFor(1000)
        assertEquals(11, list.adapter!!.itemCount)
    }

    @Test
    fun j24MyFriendsPagesFollowersAndInvites() {
        device.loggedInUser()
        for (i in 10..20) device.server.createAccount("138000000$i", "secret2", "13800000001")
        device.launchPastGuide()
        device.tap("navigation_me")
        device.waitFor(1000)
        device.tap("ll_my_friends")
        device.waitFor(1000)
        assertEquals("11", device.text("tv_friend_quantity"))
        assertEquals("3000", device.text("tv_accumulate_sunlight"))
        val list = device.find("rv_friends") as android.support.v7.widget.RecyclerView
        assertEquals(10, list.adapter!!.itemCount)
        device.swipe("rv_friends", "up")
        device.waitFor(1000)
        device.swipe("rv_friends", "up")
        device.waitFor(1000)
        assertEquals(11, list.adapter!!.itemCount)
        device.tap("tv_invite_friends")
        device.waitFor(500)
        assertTrue(device.top.supportFragmentManager().findFragmentByTag("share_wx")!!.isAdded)
    }

    @Test
    fun myFriendsShowsEveryPageToTheEnd() {
        device.loggedInUser()
        for (i in 10..21) device.server.createAccount("138000000$i", "secret2", "13800000001")
        device.launchPastGuide()
        device.tap("navigation_me")
        device.waitFor(1000)
        device.tap("ll_my_friends")
        val list = device.find("rv_friends") as android.support.v7.widget.RecyclerView
        val layout = list.layoutManager as android.support.v7.widget.LinearLayoutManager
        assertTrue(device.waitUntil { device.swipe("rv_friends", "up"); layout.findLastVisibleItemPosition() == 11 })
    }

    @Test
    fun j25InviteSharesTheCachedCopywritingToWeChat() {
        device.launchPastGuide()
        device.tap("iv_home_refresh")
        device.waitFor(1500)
        (device.find("swipe_target") as android.support.v7.widget.RecyclerView).scrollToPosition(2)
        device.waitFor(300)
        device.tap("viv_home_banner")
        device.waitFor(500)
        assertEquals("InviteActivity", device.top.javaClass.simpleName)
        device.tap("btn_share_circles")
        device.waitFor(1500)
        assertTrue(stubs.device.ShadowWeChat.sent.last().contains("邀请你一起种健康树"))
    }

    @Test
    fun j32DebugAssistantOutsideRelease() {
        cn.com.taldavia.common.config.NetworkConfig.setStatus(cn.com.taldavia.common.config.NetworkConfig.StatusType.PREVIEW)
        device.launchPastGuide()
        device.tap("navigation_me")
        device.tap("tv_user_name")
        repeat(3) { device.tap("iv_logo") }
        assertEquals(listOf("已强制账号登录"), device.newToasts())
        assertEquals(1, device.app.getSharedPreferences("video_leopard_eggs", 0).getInt("debug_login_force_passport", 0))
        device.back()
        device.loggedInUser()
        device.waitFor(500)
        val main = device.top
        fun buoy() = org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowWindowManagerImpl>(main.windowManager)
                .views.filterIsInstance<cn.com.norvarex.video.huoxbao.common.debug.view.DebugFloatView>().singleOrNull()
        assertEquals("P", (buoy()!!.getChildAt(0) as android.widget.TextView).text)
        VideoActivityLifecycleCallback.onActivityStopped(main)   // the user leaves the app
        device.waitFor(400)
        assertEquals(null, buoy())
        VideoActivityLifecycleCallback.onActivityStarted(main)
        device.waitFor(400)
        val label = buoy()!!.getChildAt(0) as android.widget.TextView
        label.performClick()
        device.settle()
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView.performItemClick(null, 0, 0)
        device.waitFor(300)
        assertEquals("R", label.text)
        assertTrue(cn.com.taldavia.common.config.NetworkConfig.isRelease())
        assertEquals("点击登录", device.text("tv_user_name"))
    }

    @Test
    fun checkInRewardIsOncePerDay() {
        val token = device.loggedInUser()
        device.launchPastGuide()
        device.tap("navigation_tree")
        device.waitFor(1500)
        call("/common/reward/2001", token)   // checked in on another phone meanwhile
        device.newToasts()
        device.tap("tv_check_in")
        device.waitFor(1500)
        assertEquals(listOf("今天已经签到过了"), device.newToasts())
        assertEquals("1", device.text("tv_sign_in_days"))
    }

    @Test
    fun pagingByLastId() {
        val token = device.loggedInUser()
        for (i in 10..19) device.server.createAccount("138000000$i", "secret2", "13800000001")
        call("/common/reward/2001", token)
        val repo = cn.com.norvarex.video.huoxbao.tree.presenter.AssetsRepo()
        fun page(): Pair<String?, List<Int>?> {
            var got: cn.com.norvarex.video.huoxbao.provider.Resource<cn.com.norvarex.video.huoxbao.data.Income.Data>? = null
            repo.requestCoinList().observeForever { got = it }
            while (got == null) device.waitFor(20)
            return got!!.msg to got!!.data?.list?.map { it.total }
        }
        assertEquals("setNewData" to listOf(10) + List(9) { 300 }, page())
        assertEquals("addData" to listOf(300), page())
        val last = repo.mCoinLastId
        assertEquals("addData" to listOf<Int>(), page())
        assertEquals(last, repo.mCoinLastId)
    }

    @Test
    fun j27UpdateAlertDownloadsAndHandsTheApkToTheInstaller() {
        device.launchPastGuide()
        device.waitFor(500)
        assertEquals("发现新版本 V2.2.0", device.views().filterIsInstance<android.widget.TextView>().first().text.toString())
        device.tap("立即更新")
        device.waitFor(1500)
        assertEquals("UpdateInstallerActivity", device.top.javaClass.simpleName)
        val uri = device.top.intent.getParcelableExtra<android.net.Uri>("__data")
        assertTrue(uri.toString(), uri.toString().matches(Regex("content://cn.com.norvarex.video.huoxbao.fileprovider/.*/2.2.0-xiaohuobao.apk")))
        assertTrue(device.app.contentResolver.openInputStream(uri)!!.readBytes().size > 100)
    }

    @Test
    fun updateDecision() {
        fun decide(build: Int, url: String?): Boolean {
            cn.com.norvarex.video.huoxbao.app.cache.AppStat.updateInfo =
                    cn.com.norvarex.video.huoxbao.update.model.UpdateAvailableModel(build, "2.2.0", url, false, "")
            return cn.com.norvarex.video.huoxbao.update.hasUpdateAvailable()
        }
        assertEquals(listOf(true, false, false), listOf(decide(41, "http://x/a.apk"), decide(40, "http://x/a.apk"), decide(41, "")))
    }
}
