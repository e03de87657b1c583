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
    fun tearDown() = device.end()

    @Test
    fun firstStartFetchesCopywritingChecksUpdateAndShowsTheGuide() {
        device.launch()
        device.untilTop("IntroGuideActivity")
        device.until("the update check's answer") { AppStat.updateAvailable }
        device.until("the stored copywriting") {
            NorvarexDatabase.getInstance().openHelper.readableDatabase.query("SELECT COUNT(*) FROM copy_write_data").use { it.moveToFirst() && it.getInt(0) == 1 }
        }
    }
}
