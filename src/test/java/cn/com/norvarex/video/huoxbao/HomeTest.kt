/*
 * Exercises the home screen: the first-launch guide, bottom tabs, channel pages, feed paging with
 * its banner, likes, shares with their daily rewards, and the red pack. list() reaches into the
 * pager's current fragment for its RecyclerView, feed() gets that list's HomeAdapter, and titles()
 * keeps only the rows of type 0, since rows of type 1 carry a banner URL. Where content matters,
 * assertions read the adapter's data instead of the drawn rows.
 */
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
    fun tearDown() = device.end()

    /** The list of the page the home pager shows. */
    private fun list(): RecyclerView {
        val pager = device.find("vp_home") as ViewPager
        // The fragment's view is required to be non-null, so this is called only once the pager
        // shows a page.
        return (pager.adapter as FragmentPagerAdapter).getItem(pager.currentItem).view!!.findViewById(R.id.swipe_target)
    }
    private fun feed() = list().adapter as HomeAdapter
    private fun titles() = feed().data.filter { it.type == 0 }.map { it.title.toString() }
    /**
     * Takes the first TextView with the id anywhere in the tree, which for row ids is the first
     * row drawn.
     */
    private fun rowText(id: String) = device.views().filterIsInstance<TextView>().first { device.idName(it) == id }.text.toString()

    @Test
    fun guideEntersMainOnce() {
        device.launch()
        device.swipe("pager_guide", "left")
        device.swipe("pager_guide", "left")
        device.tap("tv_enter")
        assertEquals("MainActivity", device.top.javaClass.simpleName)
        // The second launch skips the guide and opens MainActivity directly, so the guide is shown
        // only once.
        device.launch()
        assertEquals("MainActivity", device.top.javaClass.simpleName)
    }

    @Test
    fun bottomTabsAndTabEventSwitchFragments() {
        device.launchPastGuide()
        device.tap("navigation_tree")
        // The tree tab shows no channel tabs; MainTabEvent(0) brings the home tab back.
        assertTrue(device.views().none { device.idName(it) == "tl_home" })
        sendWithEventBus(MainTabEvent(0))
        device.until("the home tab") { device.views().any { device.idName(it) == "tl_home" } }
    }

    @Test
    fun channelsGiveOnePagePerChannelAndRefreshAfterLogin() {
        device.launchPastGuide()
        fun tabs() = device.find("tl_home") as TabLayout
        device.until("the channel tabs") { tabs().tabCount > 0 }
        assertEquals(listOf("推荐", "搞笑", "美食", "萌宠", "旅行"), (0 until tabs().tabCount).map { tabs().getTabAt(it)!!.text.toString() })
        // Logging in while home is showing makes the channel tabs rebuild, which is why the select
        // below is repeated inside the wait.
        device.loggedInUser()
        // the food channel's page lists the food videos only (chosen again while the login's refresh rebuilds the tabs)
        device.until("the food videos") { tabs().getTabAt(2)!!.select(); titles().toSet() == setOf("外婆的红烧肉", "街边最好吃的煎饼果子", "十分钟做一碗番茄牛腩面") }
    }

    @Test
    fun feedLoadsMoreByLastIdAndShowsBanner() {
        device.launchPastGuide()
        device.until("the first page") { titles().isNotEmpty() }
        // The first page holds 10 video rows, plus a banner row served from the media path.
        assertEquals(10, titles().size)
        assertTrue(feed().data.any { it.type == 1 && it.bannerUrl.toString().contains("/media/banner") })
        // Scrolling to the last item asks for the next page. Twelve distinct titles mean it added
        // two new videos and repeated none.
        list().scrollToPosition(feed().itemCount - 1)
        device.until("the next page") { titles().size > 10 }
        assertEquals(12, titles().toSet().size)
    }

    @Test
    fun likeAsksLoginThenTogglesAtServer() {
        device.launchPastGuide()
        device.until("a row") { device.find("view_home_item_favorite_cover").isShown }
        device.tap("view_home_item_favorite_cover")
        // Without a session, a like opens the login screen and nothing is sent.
        assertEquals("PersonalActivity", device.top.javaClass.simpleName)
        device.back()
        device.loggedInUser()
        device.waitFor(700) // past the row's click guard
        // The state is read before the tap, so the test holds whichever way the server toggles it.
        val before = feed().data[0].isCollected
        device.tap("view_home_item_favorite_cover")
        device.until("the like at the server") { feed().data[0].isCollected != before }
        // If the row was liked before, the label now offers the like again; otherwise it offers
        // cancelling.
        assertEquals(device.app.getString(if (before) R.string.home_list_item_favorite else R.string.home_list_item_cancel_favorite), rowText("tv_home_list_favorite"))
    }

    @Test
    fun shareFromRowRewardsCoinsUntilDailyLimit() {
        device.loggedInUser()
        device.launchPastGuide()
        device.until("a row") { device.find("tv_home_list_share").isShown }
        val toasts = ArrayList<String>()
        // Six shares are made but only five can be rewarded in a day, so the sixth shows no reward
        // toast.
        repeat(6) {
            device.waitFor(700) // past the row's click guard
            device.tap("tv_home_list_share")
            device.until("share ${it + 1} sent") { ShadowWeChat.sent.size == it + 1 }
            // newToasts returns only toasts not yet seen, so they are gathered until the count is
            // min(n, 5), for example 5 after both the fifth and the sixth share.
            device.until("the rewards shown") { toasts += device.newToasts(); toasts.size == minOf(it + 1, 5) }
        }
        // each share a mini-program card of the row's video; the day's five rewarded shares show 20 sunlight each
        ShadowWeChat.sent.forEach { assertTrue(it, it.matches(Regex("share to friend: mini-program page=pages/video\\?id=\\d+&inviteId=\\w+ .* -> ERR_OK"))) }
        val reward = device.app.getString(R.string.share_success_price, "20")
        assertEquals(toasts.toString(), List(5) { true }, (toasts + device.newToasts()).map { it.endsWith(reward) })
        // Reaching the daily limit sets this preference flag.
        assertTrue(SpUtils.getBoolean(device.app, "xhb_sp_file", "share_reward_has_end", false))
    }

    @Test
    fun redPackLoginFirstThenReceives() {
        device.launchPastGuide(keepDialogs = true)
        // Both dialogs show together at the first start, so two back presses are needed.
        device.until("the red pack and the update alert") { device.find("iv_red_pack_bg").isShown && device.find("立即更新").isShown }
        repeat(2) { device.back() } // the update alert closes; the red pack stays
        device.tap("iv_red_pack_bg")
        device.tap("btn_login_wechat")
        device.untilTop("AccountBindActivity")
        device.tap("btn_cancel") // no phone bound now
        device.untilTop("MainActivity")
        // Receiving the red pack after login adds 188 sunlight and sets the received flag.
        device.until("188 sunlight received") { rowText("tv_sunlight_count").contains("188") }
        assertTrue(SpUtils.getBoolean(device.app, "xhb_sp_file", "has_receive_red_pack", false))
    }
}
