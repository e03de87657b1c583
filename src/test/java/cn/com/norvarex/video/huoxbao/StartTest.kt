/*
 * Checks the two start paths. A first start must reach the intro guide, record an available update
 * and store one copywriting row. A later start, with the guide marked seen and storage permission
 * already granted, must hand over to MainActivity with a fade-in.
 */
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
            // Exactly one stored row counts. The cursor is closed by use after each poll.
            NorvarexDatabase.getInstance().openHelper.readableDatabase.query("SELECT COUNT(*) FROM copy_write_data").use { it.moveToFirst() && it.getInt(0) == 1 }
        }
    }

    @Test
    fun laterStartFadesIntoTheMainPage() {
        org.robolectric.Shadows.shadowOf(device.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) // allowed at the first start
        // The same guide preference key that launchPastGuide sets, marking the guide as seen.
        device.app.getSharedPreferences("video_leopard_guide", 0).edit().putBoolean("648bdb1c9fd32b5c88a54e78ad627f95", true).commit()
        device.launch()
        // Kept before MainActivity takes the top, so the launch activity's pending transition can
        // be read afterwards.
        val launch = device.top
        device.untilTop("MainActivity")
        assertEquals(R.anim.fade_in, org.robolectric.Shadows.shadowOf(launch).pendingTransitionEnterAnimationResourceId)
    }
}
