package cn.com.norvarex.video.huoxbao

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.device.Device
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class MineTest {
    private val device = Device()

    @After
    fun tearDown() = device.stop()

    /** What another client of the same account does at the server (a like, a check-in). */
    private fun call(path: String, token: String, method: String = "POST"): String {
        val c = URL(device.server.baseUrl + "/api/v2" + path).openConnection() as HttpURLConnection
        c.requestMethod = method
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
        assertEquals(listOf("Cache cleared"), device.newToasts())
        assertTrue(!cached.exists())
    }
}
