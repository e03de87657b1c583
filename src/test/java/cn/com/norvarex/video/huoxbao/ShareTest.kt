/*
 * Checks WeChat sharing as ShadowWeChat records it. From the Me tab's invite button, the share
 * sheet sends a mini-program card to a friend and then a web page to Moments. A second test checks
 * that convertImage2Byte keeps even a hard-to-compress image within 32 KiB.
 */
package cn.com.norvarex.video.huoxbao

import android.graphics.Bitmap
import cn.com.norvarex.video.huoxbao.share.convertImage2Byte
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.device.ShadowWeChat
import java.util.Random

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareTest {
    private val device = freshDevice()

    @After
    fun tearDown() = device.end()

    @Test
    fun sheetSendsMiniProgramCardWithInviteCodeAndWebPageToMoments() {
        device.loggedInUser()
        device.launchPastGuide()
        device.tap("navigation_me")
        device.until("the invite button") { device.find("iv_invite_friend").isShown }
        device.tap("iv_invite_friend")
        device.until("the share sheet") { device.find("wechatBtn").isShown }
        device.tap("wechatBtn")
        device.until("the card sent") { ShadowWeChat.sent.size == 1 }
        val card = ShadowWeChat.sent.last()
        // The card's invite id must be filled in, not rendered from a null code.
        assertTrue(card, card.contains("share to friend: mini-program page=pages/home?inviteId=") && !card.contains("inviteId=null"))
        // The byte count is read back from the recorded card and must lie in 1 to 32768 (32 *
        // 1024).
        assertTrue(card, Regex("thumbnail=(\\d+) bytes").find(card)!!.groupValues[1].toInt() in 1..32 * 1024)
        // The invite button ignores a second tap that comes too soon, so the test waits before
        // opening the sheet again.
        device.waitFor(700) // past the button's click guard
        device.tap("iv_invite_friend")
        device.until("the share sheet") { device.find("friendsBtn").isShown }
        device.tap("friendsBtn")
        device.until("the web page sent") { ShadowWeChat.sent.size == 2 }
        assertTrue(ShadowWeChat.sent.last(), ShadowWeChat.sent.last().startsWith("share to Moments: web page url=http"))
    }

    @Test
    fun thumbnailFitsWeChatLimitEvenWhenQualityRunsOut() {
        val random = Random(1)
        // Random opaque pixels (alpha forced to 0xFF) from a fixed seed of 1 make a repeatable
        // 1600 by 1280 image that compresses poorly. Lowering quality alone may then not reach the
        // limit.
        val noise = Bitmap.createBitmap(IntArray(1600 * 1280) { random.nextInt() or (0xFF shl 24) }, 1600, 1280, Bitmap.Config.ARGB_8888)
        assertTrue(convertImage2Byte(noise).size <= 32 * 1024)
    }
}
