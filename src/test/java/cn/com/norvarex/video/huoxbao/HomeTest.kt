package cn.com.norvarex.video.huoxbao

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.support.v4.app.FragmentPagerAdapter
import android.widget.TextView
import cn.com.norvarex.video.huoxbao.app.event.MainTabEvent
import cn.com.norvarex.video.huoxbao.app.event.sendWithEventBus
import cn.com.norvarex.video.huoxbao.data.VideoDataListItem
import cn.com.norvarex.video.huoxbao.home.adapter.HomeAdapter
import cn.com.taldavia.common.util.SpUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.device.Device
import stubs.device.ShadowWeChat

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val device = freshDevice()

    @After
    fun tearDown() = device.stop()

    /** The list of the page the home pager shows. */
    private fun list(): RecyclerView {
        val pager = device.find("vp_home") as ViewPager
        return (pager.adapter as FragmentPagerAdapter).getItem(pager.currentItem).view!!.findViewById(R.id.swipe_target)
    }
    private fun feed() = list().adapter as HomeAdapter
    private fun titles() = feed().data.filter { it.type == 0 }.map { it.title.toString() }
    private fun rowText(id: String) = device.views().filterIsInstance<TextView>().first { device.idName(it) == id }.text.toString()

    @Test
    fun guideEntersMainOnce() {
        device.launch()
        device.swipe("pager_guide", "left")
        device.swipe("pager_guide", "left")
        device.tap("tv_enter")
        assertEquals("MainActivity", device.top.javaClass.simpleName)
        device.launch()
        assertEquals("MainActivity", device.top.javaClass.simpleName)
    }

    @Test
    fun bottomTabsAndTabEventSwitchFragments() {
        device.launchPastGuide()
        device.tap("navigation_tree")
        assertTrue(device.views().none { device.idName(it) == "tl_home" })
        sendWithEventBus(MainTabEvent(0))
        device.waitFor(200)
        assertTrue(device.views().any { device.idName(it) == "tl_home" })
    }

    @Test
    fun channelsGiveOnePagePerChannelAndRefreshAfterLogin() {
        device.launchPastGuide().waitFor(1500)
        val tabs = device.find("tl_home") as TabLayout
        assertEquals(listOf("推荐", "搞笑", "美食", "萌宠", "旅行"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        device.loggedInUser()
        device.waitFor(1500)
        tabs.getTabAt(2)!!.select()
        device.waitFor(1500)
        // the food channel's page lists the food videos only
        assertEquals(setOf("外婆的红烧肉", "街边最好吃的煎饼果子", "十分钟做一碗番茄牛腩面"), titles().toSet())
    }

    @Test
    fun feedLoadsMoreByLastIdAndShowsBanner() {
        device.launchPastGuide().waitFor(1500)
        assertEquals(10, titles().size)
        assertTrue(feed().data.any { it.type == 1 && it.bannerUrl.toString().contains("/media/banner") })
        list().scrollToPosition(feed().itemCount - 1)
        device.waitFor(1500)
        assertEquals(12, titles().toSet().size)
    }

    @Test
    fun likeAsksLoginThenTogglesAtServer() {
        device.launchPastGuide().waitFor(1500)
        device.tap("view_home_item_favorite_cover")
        assertEquals("PersonalActivity", device.top.javaClass.simpleName)
        device.back()
        device.loggedInUser()
        device.waitFor(1500)
        val before = feed().data[0].isCollected
        device.tap("view_home_item_favorite_cover")
        device.waitFor(1000)
        assertEquals(!before, feed().data[0].isCollected)
        assertEquals(device.app.getString(if (before) R.string.home_list_item_favorite else R.string.home_list_item_cancel_favorite), rowText("tv_home_list_favorite"))
    }

    @Test
    fun shareFromRowRewardsCoinsUntilDailyLimit() {
        device.loggedInUser()
        device.launchPastGuide().waitFor(1500)
        val toasts = ArrayList<String>()
        repeat(6) {
            device.tap("tv_home_list_share")
            device.waitFor(1500)
            toasts += device.newToasts()
        }
        assertTrue(ShadowWeChat.sent.any { it.contains("pages/video") || it.contains("miniProgram") })
        assertTrue(toasts.toString(), toasts.any { it.contains("20") })
        assertTrue(SpUtils.getBoolean(device.app, "xhb_sp_file", "share_reward_has_end", false))
    }

    @Test
    fun redPackLoginFirstThenReceives() {
        device.launchPastGuide().waitFor(1500)
        device.tap("iv_red_pack_bg")
        device.tap("btn_login_wechat")
        device.waitFor(2000)
        device.tap("btn_cancel") // no phone bound now
        device.waitFor(2000)
        assertEquals("MainActivity", device.top.javaClass.simpleName)
        assertTrue(rowText("tv_sunlight_count").contains("188"))
    }

    @Test
    fun redPackLoggedOutAsksLoginAndLoggedInReceivesOnce() {
        device.launchPastGuide().waitFor(1500)
        device.tap("iv_red_pack_bg")
        assertEquals("PersonalActivity", device.top.javaClass.simpleName)
        device.back()
        device.loggedInUser()
        device.launch().waitFor(1500)
        device.tap("iv_red_pack_bg")
        device.waitFor(1500)
        assertTrue(rowText("tv_sunlight_count").contains("188"))
        assertTrue(SpUtils.getBoolean(device.app, "xhb_sp_file", "has_receive_red_pack", false))
        device.tap("iv_red_pack_bg")
        assertFalse(device.views().any { device.idName(it) == "tl_home" })
    }
}
