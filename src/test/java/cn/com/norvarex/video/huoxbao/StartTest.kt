package cn.com.norvarex.video.huoxbao

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.RobolectricTestRunner
import stubs.device.Device

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val device = freshDevice()

    @After
    fun tearDown() = device.stop()

    @Test
    fun firstStartShowsTheGuide() {
        device.launch()
        device.waitFor(1500)
        println(device.screen())
        assertEquals("IntroGuideActivity", device.top.javaClass.simpleName)
    }
}
