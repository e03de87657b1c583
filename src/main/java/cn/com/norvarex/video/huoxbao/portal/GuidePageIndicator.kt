/*
 * Listens to a ViewPager's page changes and reports each newly selected page to an optional
 * callback, along with whether it is the adapter's final page. setViewPager must be called first.
 * It registers the listener and keeps only a weak reference to the pager, and without that
 * reference the last-page flag is false.
 */
package cn.com.norvarex.video.huoxbao.portal

import android.support.v4.view.ViewPager
import android.util.Log
import java.lang.ref.WeakReference

class GuidePageIndicator : ViewPager.SimpleOnPageChangeListener() {

    companion object {
        private const val TAG = "GuidePageIndicator"
    }

    var pageSelectedCallback: ((position: Int, isLast: Boolean) -> Unit)? = null

    private var pageOffset: Int = 0
    private var state: Int = 0

    private var pager: WeakReference<ViewPager>? = null

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        Log.d(TAG, "pos: $position, offset: $positionOffset, offsetPixels: $positionOffsetPixels")
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        pageOffset = 0
        // With an adapter count of 3, position 2 gives isLast true and positions 0 and 1 give
        // false. A collected pager or a missing adapter also gives false.
        val isLast = pager?.get()?.adapter?.run { position == count - 1 } ?: false
        pageSelectedCallback?.invoke(position, isLast)
    }

    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        this.state = state
    }

    fun setViewPager(viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(this)
        pager = WeakReference(viewPager)
    }

}
