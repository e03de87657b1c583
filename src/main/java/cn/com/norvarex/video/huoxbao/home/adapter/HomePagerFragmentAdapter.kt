/*
 * Supplies one fragment per channel to a ViewPager. Titles come from the channel list, and pages
 * come from a parallel fragment list passed in by the caller.
 */
package cn.com.norvarex.video.huoxbao.home.adapter

import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import cn.com.norvarex.video.huoxbao.common.base.BaseFragment
import cn.com.norvarex.video.huoxbao.data.ChannelData

class HomePagerFragmentAdapter(var mTitles: List<ChannelData>,
                               private val mFragments: MutableList<BaseFragment>,
                               fm: FragmentManager) : FragmentPagerAdapter(fm) {

    fun clearFragment() {
        mFragments.clear()
    }

    /**
     * Positions are counted from mTitles but used to index mFragments, so the fragment list must
     * be at least as long as the title list.
     */
    override fun getItem(position: Int): BaseFragment = mFragments[position]

    override fun getCount(): Int = mTitles.size

    override fun getPageTitle(position: Int): String? {
        return mTitles[position]?.name
    }
}
