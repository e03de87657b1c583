package cn.com.norvarex.video.huoxbao

import cn.com.norvarex.video.huoxbao.app.cache.AppStat
import cn.com.norvarex.video.huoxbao.database.NorvarexDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val device = freshDevice()

    @After
    fun tearDown() = device.stop()

    @Test
    fun firstStartFetchesCopywritingChecksUpdateAndShowsTheGuide() {
        device.launch()
        device.waitFor(1500)
        assertEquals("IntroGuideActivity", device.top.javaClass.simpleName)
        assertTrue(AppStat.updateAvailable)
        NorvarexDatabase.getInstance().openHelper.readableDatabase.query("SELECT COUNT(*) FROM copy_write_data").use {
            it.moveToFirst(); assertEquals(1, it.getInt(0))
        }
    }
}
