/*
 * Shows the home screen's channel tabs and runs the red-pack flow. After lazy init, the presenter
 * fetches channels and calls setChannelData, which sizes mFragments to one VideoListFragment per
 * channel and gives each fragment its channel id. It then either creates the pager adapter and
 * links the TabLayout, or refreshes the adapter it already has. The red pack is requested from
 * onLazyInitView or a GetRedPackEvent and reaches showRedPack or showRedPackResult, with a login
 * screen in between for signed-out users. onDestroyView clears listeners, fragments and the
 * adapter, so a new view starts empty.
 */
package cn.com.norvarex.video.huoxbao.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView

import cn.com.taldavia.common.util.SpUtils
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.app.event.GetRedPackEvent
import cn.com.norvarex.video.huoxbao.app.event.GetRedPackEventResult
import cn.com.norvarex.video.huoxbao.common.view.dialog.RedPackDialog
import cn.com.norvarex.video.huoxbao.app.event.MainTabEvent
import cn.com.norvarex.video.huoxbao.app.event.sendWithEventBus
import cn.com.norvarex.video.huoxbao.common.base.BaseFragment
import cn.com.norvarex.video.huoxbao.common.base.BaseLifecycleFragment
import cn.com.norvarex.video.huoxbao.data.ChannelData
import cn.com.norvarex.video.huoxbao.data.VideoDataListItem
import cn.com.norvarex.video.huoxbao.home.adapter.HomePagerFragmentAdapter
import cn.com.norvarex.video.huoxbao.home.presenter.VideoListPresenter
import cn.com.norvarex.video.huoxbao.util.DialogUtil
import cn.com.norvarex.video.huoxbao.util.LoginUtil

import com.jalnedor.core.extension.kotlin.common.toNotNullString as nullToEmpty

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseLifecycleFragment<VideoListPresenter>(), IVideoView {

    /**
     * Passed to the pager adapter; setChannelData keeps its size equal to the channel count.
     */
    private val mFragments: MutableList<BaseFragment> = mutableListOf()
    private var mHomePageAdapter: HomePagerFragmentAdapter? = null

    companion object {
        fun newInstance(): HomeFragment {
            val fragment = HomeFragment()
            fragment.arguments = Bundle()
            return fragment
        }

        /**
         * Request code that onActivityResult checks to tell when the login screen has returned.
         */
        const val REQUEST_LOGIN_IN_CODE = 500
    }

    override fun createPresenter(): VideoListPresenter? {
        return VideoListPresenter(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun bindEventOn() = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.initView()
    }

    /**
     * Signed-in users go to the presenter's status check only while the stored flag
     * "has_receive_red_pack" is false; signed-out users see the dialog at once.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        this.mPresenter?.getChannels()

        if (LoginUtil.isLogin()) {
            // 是否领取过红包
            val hasReceiveRedPack = SpUtils.getBoolean(NorvarexApp.mApplication, "xhb_sp_file", "has_receive_red_pack", false)
            if (!hasReceiveRedPack) {
                this.mPresenter?.checkRedPackStatus()
            }
        } else {
            this.showRedPack()
        }
    }

    /**
     * Runs on the main thread and asks the presenter for the red pack directly, without showing
     * the dialog first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetRedPackEvent(event: GetRedPackEvent) {
        this.mPresenter?.getRedPack()
    }

    /**
     * Setting mHomePageAdapter to null makes the next setChannelData take the branch that creates
     * a new adapter and links the tabs again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mFragments.clear()
        this.view!!.findViewById<TabLayout>(R.id.tl_home).clearOnTabSelectedListeners()
        this.view!!.findViewById<TabLayout>(R.id.tl_home).removeAllTabs()
        this.view!!.findViewById<ViewPager>(R.id.vp_home).clearOnPageChangeListeners()
        this.mHomePageAdapter?.clearFragment()
        this.mHomePageAdapter = null
    }

    /**
     * 显示领取红包
     */
    override fun showRedPack() {
        // Nothing is shown when the activity is finishing or the fragment has no fragmentManager.
        val act = this.activity
        if (act != null && act.isFinishing) return
        val fm = fragmentManager ?: return
        // The dialog callback claims the red pack when signed in; otherwise it opens login by an
        // implicit action, and the claim resumes in onActivityResult.
        DialogUtil.showRedPackDialog(fm) {
            if (LoginUtil.isLogin()) {
                this.mPresenter?.getRedPack()
            } else {
                // 登录
                startActivityForResult(Intent("com.videopls.video.leopard.action.USER_LOGIN"), REQUEST_LOGIN_IN_CODE)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled login, or any result other than RESULT_OK, ends here, so no claim is made.
        if (Activity.RESULT_OK != resultCode) {
            return
        }

        when (requestCode) {
            // 登录跳转
            REQUEST_LOGIN_IN_CODE -> {
                this.mPresenter?.getRedPack()
            }
        }
    }

    /**
     * A positive count sends a true result event and shows STATUS_SHOW_GIFT; for example 30 shows
     * "30" as a gift. Zero or less gives STATUS_ALREADY_RECEIVED. The event goes out before the
     * fragmentManager check, so it is sent even when no dialog appears. Tapping the dialog posts
     * MainTabEvent(1).
     */
    override fun showRedPackResult(sunlightQuantity: Int) {
        // 红包类型  领取但没有阳光[STATUS_ALREADY_RECEIVED]  领取成功并且有阳光[STATUS_SHOW_GIFT]
        sendWithEventBus(GetRedPackEventResult(sunlightQuantity > 0))

        val fm = fragmentManager ?: return
        DialogUtil.showRedPackDialog(fm,
                if (sunlightQuantity > 0) {
                    RedPackDialog.STATUS_SHOW_GIFT
                } else {
                    RedPackDialog.STATUS_ALREADY_RECEIVED
                }, "$sunlightQuantity") {
            sendWithEventBus(MainTabEvent(1))
        }
    }

    private fun initView() {
        // Tab callbacks do nothing when the fragment has no activity; otherwise they swap the
        // tab's title view through setTabTitleStyle.
        this.view!!.findViewById<TabLayout>(R.id.tl_home).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (activity == null) return
                tab?.let {
                    setTabTitleStyle(false, it)
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (activity == null) return
                tab?.let {
                    setTabTitleStyle(true, it)
                }
            }
        })
    }

    /**
     * 设置频道列表
     */
    override fun setChannelData(list: List<ChannelData>) {
        // Resizing works like this: 3 fragments and 5 channels adds 2 new fragments, while 5
        // fragments and 3 channels keeps the first 3 through slice 0..2. An empty list empties
        // mFragments, since IntRange(0, -1) is empty. Fragments that are kept get fresh arguments
        // and mIsFirstLoad set to true.
        if (activity == null || activity!!.isFinishing) return
        // 对标fragment的数量
        val target = this.mFragments.size
        // 目前channel的数量
        val current = list.size
        if (target < current) {
            Array(current - target) { it }.forEach {
                this.mFragments.add(VideoListFragment.newInstance())
            }
        } else if (target > current) {
            val tmp = this.mFragments.slice(IntRange(0, current - 1))
            this.mFragments.clear()
            this.mFragments.addAll(tmp)
        }
        list.forEachIndexed { index, channelData ->
            if (this.mFragments[index] is VideoListFragment) {
                val bundle = Bundle()
                bundle.putString(VideoListFragment.ARG_CHANNEL_ID, channelData?.id.toString().nullToEmpty())
                this.mFragments[index].arguments = bundle
                (this.mFragments[index] as VideoListFragment).mIsFirstLoad = true
            }
        }

        // The first call builds the adapter on the activity's supportFragmentManager and links the
        // tabs to the pager; later calls only replace the titles and notify the adapter.
        if (this.mHomePageAdapter == null) {
            this.activity?.supportFragmentManager?.let {
                val adapter = HomePagerFragmentAdapter(list, this.mFragments, it)
                this.view!!.findViewById<ViewPager>(R.id.vp_home).adapter = adapter
                this.mHomePageAdapter = adapter
                this.view!!.findViewById<TabLayout>(R.id.tl_home).setupWithViewPager(this.view!!.findViewById<ViewPager>(R.id.vp_home))
            }
        } else {
            this.mHomePageAdapter?.mTitles = list
            this.mHomePageAdapter?.notifyDataSetChanged()
            // After a refresh, calls setUserVisibleHint(true) on the first page so it is marked
            // visible without the user swiping to it.
            if (this.mFragments.size > 0 && this.mFragments[0] is VideoListFragment) {
                (this.mFragments[0] as VideoListFragment).setUserVisibleHint(true)
            }
        }
    }

    /**
     * Home shows only tabs, so these list and share callbacks stay empty here.
     */
    override fun setNewData(data: List<VideoDataListItem>?) {
    }

    override fun addData(data: List<VideoDataListItem>?) {
    }

    override fun showShareSuccess(total: Int) {
    }

    override fun updatePraiseStat(videoId: String, praised: Boolean, position: Int) {
    }

    /**
     * Asks for channels again; the result comes back through setChannelData and reuses the
     * existing adapter.
     */
    internal fun refreshChannelList() {
        this.mPresenter?.getChannels()
    }

    /**
     * A selected tab gets an inflated 20sp fake-bold title as its custom view; clearing the custom
     * view returns the tab to its default look.
     */
    private fun setTabTitleStyle(isSelected: Boolean, tab: TabLayout.Tab) {
        if (isSelected) {
            val tabTitle = layoutInflater.inflate(R.layout.layout_custom_tab_text, null) as TextView
            tabTitle.textSize = 20F
            tabTitle.text = tab.text
            tabTitle.paint.isFakeBoldText = true
            tab.customView = tabTitle
        } else {
            tab.customView = null
        }
    }
}
