package cn.com.norvarex.video.huoxbao

import android.graphics.Bitmap
import cn.com.norvarex.video.huoxbao.share.convertImage2Byte
import cn.com.norvarex.video.huoxbao.share.getMinType
import cn.com.taldavia.common.config.NetworkConfig
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.device.ShadowWeChat
import java.util.Random

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareTest {
    private val device = freshDevice()

    @After
    fun tearDown() = device.stop()

    @Test
    fun sheetSendsMiniProgramCardWithInviteCodeAndWebPageToMoments() {
        device.loggedInUser()
        device.launchPastGuide().waitFor(1500)
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        device.tap("navigation_me")
        device.waitFor(1000)
        device.tap("iv_invite_friend")
        device.waitFor(1500)
        device.tap("wechatBtn")
        device.waitFor(1500)
        val card = ShadowWeChat.sent.last()
        assertTrue(card, card.contains("share to friend: mini-program page=pages/home?inviteId=") && !card.contains("inviteId=null"))
        assertTrue(card, Regex("thumbnail=(\\d+) bytes").find(card)!!.groupValues[1].toInt() in 1..32 * 1024)
        device.tap("iv_invite_friend")
        device.waitFor(500)
        device.tap("friendsBtn")
        device.waitFor(1500)
        assertTrue(ShadowWeChat.sent.last(), ShadowWeChat.sent.last().startsWith("share to Moments: web page url=http"))
    }

    @Test
    fun miniProgramTypeFollowsTheEnvironment() {
        NetworkConfig.setStatus(NetworkConfig.StatusType.PREVIEW)
        assertEquals(2, getMinType())
        NetworkConfig.setStatus(NetworkConfig.StatusType.RELEASE)
        assertEquals(0, getMinType())
    }

    @Test
    fun thumbnailFitsWeChatLimitEvenWhenQualityRunsOut() {
        val random = Random(1)
        val noise = Bitmap.createBitmap(IntArray(1600 * 1280) { random.nextInt() or (0xFF shl 24) }, 1600, 1280, Bitmap.Config.ARGB_8888)
        assertTrue(convertImage2Byte(noise).size <= 32 * 1024)
    }
}
