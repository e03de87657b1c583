/*
 * Shows the intro guide as a pager of three bundled asset images, with a page indicator and an
 * enter button. The button appears only on the last page and opens the main screen. init links the
 * pager to a GuidePageIndicator whose callback keeps the button and indicator in step, then loads
 * the images and builds the indicators. It also marks the guide as seen.
 */
package cn.com.norvarex.video.huoxbao.portal

import android.content.Intent
import android.os.Bundle
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.base.BaseActivity
import cn.com.norvarex.video.huoxbao.common.utils.Preference
import cn.com.norvarex.video.huoxbao.common.view.widget.ViewPagerIndicator
import cn.com.norvarex.video.huoxbao.home.MainActivity
import cn.com.norvarex.video.huoxbao.portal.adapter.GuideImageAdapter
import cn.com.norvarex.video.huoxbao.util.onClick
import cn.com.norvarex.video.huoxbao.util.visible
import cn.com.norvarex.video.huoxbao.util.common.fromDp
import kotlinx.android.synthetic.main.activity_guide_pages.*

class IntroGuideActivity : BaseActivity() {

    // Uses the same preference name, key and default as LaunchActivity's guideDisposed, so setting
    // it true here sends later launches straight to the main screen.
    private var curDisposed by Preference("video_leopard_guide", "648bdb1c9fd32b5c88a54e78ad627f95", false)

    private val adapter = GuideImageAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mImmersionBar.statusBarDarkFont(true, 0.2f).transparentBar().init()
    }

    override fun getLayoutId(): Int = R.layout.activity_guide_pages

    @Suppress("DeferredResultUnused")
    override fun init() {
        pager_guide.adapter = adapter

        pager_guide.apply {
            offscreenPageLimit = 2
            pageMargin = fromDp(50f)
        }

        GuidePageIndicator().run {
            pageSelectedCallback = lambda@{ index, isLast ->
                tv_enter.visible(isLast)

                vpi_indicator.setIndicatorChecked(index)
            }
            setViewPager(pager_guide)
        }

        prepareGuideImages()
        vpi_indicator.generateIndicators(adapter.count)
        vpi_indicator.setIndicatorChecked(0)
        // The callback runs only when a page becomes selected, so the starting state for page 0 is
        // set here by hand.
        tv_enter.visible(false)

        tv_enter.onClick {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

        if (!curDisposed) {
            curDisposed = true
        }
    }

    private fun prepareGuideImages() {
        val guideImages = arrayOf("first", "second", "third").map {"guide/guide_page_$it.png" }.map { "file:///android_asset/$it" }.toMutableList()

        adapter.prepare(guideImages)
        adapter.notifyDataSetChanged()
    }
}
