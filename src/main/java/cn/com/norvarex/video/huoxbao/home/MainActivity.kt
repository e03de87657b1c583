/*
 * Hosts three tab fragments (home, health tree, mine) under a bottom navigation bar and switches
 * between them by showing one and hiding the other rather than replacing them. Tab changes from
 * EventBus events only set the bar's selected item, and the bar's listener then updates the icons,
 * the current and previous indices and the visible fragment. The first time the home screen opens,
 * it offers any known app update, or listens on a local broadcast until the update service reports
 * one. init registers the bus and builds the views; recycleActivity removes the listener,
 * fragments, bus subscription and receiver.
 */
package cn.com.norvarex.video.huoxbao.home

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import cn.com.taldavia.common.config.NetworkConfig
import cn.com.taldavia.common.util.SpUtils
import cn.com.taldavia.common.util.DisplayUtils
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.app.cache.AppStat
import cn.com.norvarex.video.huoxbao.app.cache.appHomeOpened
import cn.com.norvarex.video.huoxbao.app.event.LoginEvent
import cn.com.norvarex.video.huoxbao.app.event.LogoutEvent
import cn.com.norvarex.video.huoxbao.app.event.MainTabEvent
import cn.com.norvarex.video.huoxbao.app.event.WatchEvent
import cn.com.norvarex.video.huoxbao.app.event.registerEventBus
import cn.com.norvarex.video.huoxbao.app.event.registerLocalBroadcast
import cn.com.norvarex.video.huoxbao.app.event.unregisterEventBus
import cn.com.norvarex.video.huoxbao.app.event.unregisterLocalBroadcast
import cn.com.norvarex.video.huoxbao.app.service.UpdateAppService
import cn.com.norvarex.video.huoxbao.common.base.BaseActivity
import cn.com.norvarex.video.huoxbao.common.base.BaseFragment
import cn.com.norvarex.video.huoxbao.common.debug.debugHelperInitialized
import cn.com.norvarex.video.huoxbao.common.debug.initDebugHelperAssistant
import cn.com.norvarex.video.huoxbao.common.utils.Preference
import cn.com.norvarex.video.huoxbao.common.view.widget.helper.DialogPoster
import cn.com.norvarex.video.huoxbao.tree.HealthTreeFragment
import cn.com.norvarex.video.huoxbao.update.hasUpdateAvailable
import cn.com.norvarex.video.huoxbao.update.updateStatReceiver
import cn.com.norvarex.video.huoxbao.update.widget.alertUpdateAvailable
import cn.com.norvarex.video.huoxbao.user.fragment.MineFragment
import com.jalnedor.core.extension.kotlin.android.postAction
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity(), IMainView {

    /**
     * Indicates whether [MainActivity] is running
     */
    private var mActivityIsRunning = false

    /**
     * Current fragment index.
     */
    private var mCurFragmentIndex = 0
    /**
     * Index of the fragment shown before the latest selection. Both indices start at 0, matching
     * the fragment that loadMultipleRootFragment shows first, and comparing them skips the
     * show/hide when the same tab is reselected.
     */
    private var mPreFragmentIndex = 0

    /**
     * Global sun progress
     */
    private var mSunProgress by Preference("video_leopard_common", "global_sun_progress", 0)

    /**
     * cache of fragments in [MainActivity]
     */
    private val mFragments: ArrayList<BaseFragment> by lazy {
        // List positions are the tab indices: 0 home, 1 tree, 2 mine. The navigation listener,
        // setItemIcon's menu positions and the companion tags all rely on this order.
        arrayListOf(HomeFragment.newInstance() as BaseFragment,
                HealthTreeFragment.newInstance(),
                MineFragment.newInstance())
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onLoggedIn(event: LoginEvent) {
        // After login, the two reward flags are removed from the shared preferences file and the
        // home channel list is reloaded.
        SpUtils.removeKeys(this, "xhb_sp_file", *arrayOf("reward_has_end", "share_reward_has_end"))
        refreshChannelList()
    }

    @Subscribe
    fun onLogout(event: LogoutEvent) {
        // With no thread mode given, EventBus runs this on the posting thread, unlike the other
        // handlers here.
        refreshChannelList()
        /*退出后，向日葵重置为0*/
        mSunProgress = 0
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeTab(event: MainTabEvent) {
        // Setting selectedItemId fires the navigation listener, which does the actual fragment
        // switch; an index other than 0, 1 or 2 changes nothing.
        when (event.tabIndex) {
            sHomeTag -> findViewById<BottomNavigationView>(R.id.bnv_home_bar).selectedItemId = R.id.navigation_home
            sTreeTag -> findViewById<BottomNavigationView>(R.id.bnv_home_bar).selectedItemId = R.id.navigation_tree
            sMineTag -> findViewById<BottomNavigationView>(R.id.bnv_home_bar).selectedItemId = R.id.navigation_me
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWatchReturn(event: WatchEvent) {
        val index = event.navigationMenuIndex
        // Indices missing from sNavigatorMap are ignored, leaving the current tab in place.
        sNavigatorMap[index]?.let { selectedId ->
            findViewById<BottomNavigationView>(R.id.bnv_home_bar).selectedItemId = selectedId
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mImmersionBar.fitsSystemWindows(true).init()

        // appHomeOpened is a shared flag, so the update check runs only on the first open. The
        // receiver is registered only when no update is known yet.
        if(!appHomeOpened){
            if (!checkUpdate()) {
                registerLocalBroadcast(updateBroadcastReceiver, IntentFilter(UpdateAppService.ACTION_UPDATE_AVAILABLE_CHANGED))
            }
            appHomeOpened = true
        }

        mSunProgress = 0

    }

    override fun recycleActivity() {
        super.recycleActivity()
        findViewById<BottomNavigationView>(R.id.bnv_home_bar).setOnNavigationItemSelectedListener(null)
        mFragments.clear()
        unregisterEventBus(this)
        unregisterLocalBroadcast(updateBroadcastReceiver)
    }

    override fun onPause() {
        super.onPause()
        mActivityIsRunning = false
    }

    override fun onResume() {
        super.onResume()
        mActivityIsRunning = true
        // Runs 300 ms after resume and only in non-release builds; isFinishing is checked again
        // because the activity may finish during the delay.
        DisplayUtils.postDelayed(Runnable {
            if (!NetworkConfig.isRelease() && !isFinishing && !debugHelperInitialized) {
                initDebugHelperAssistant(this@MainActivity)
            }
        }, 300L)
    }

    override fun init() {
        registerEventBus(this)
        initView()
        // Clears these four flags each time the activity initialises.
        SpUtils.removeKeys(this, "xhb_sp_file", *arrayOf("reward_has_end", "auto_play", "has_receive_red_pack", "share_reward_has_end"))
    }

    private fun initView() {
        //去除底部导航高亮，防止图片着色
        findViewById<BottomNavigationView>(R.id.bnv_home_bar).itemIconTintList = null

        // Calling setItemIcon() with no argument resets all three icons to normal before the
        // chosen one gets its selected icon. Example: on home (cur 0, pre 0), tapping me sets cur
        // to 2, shows fragment 2, hides fragment 0, then sets pre to 2.
        findViewById<BottomNavigationView>(R.id.bnv_home_bar).setOnNavigationItemSelectedListener { item ->
            setItemIcon()
            when (item.itemId) {
                R.id.navigation_home -> mCurFragmentIndex = 0
                R.id.navigation_me -> mCurFragmentIndex = 2
                R.id.navigation_tree -> mCurFragmentIndex = 1
            }
            setItemIcon(item.itemId)
            if(mPreFragmentIndex != mCurFragmentIndex){
                showHideFragment(mFragments[mCurFragmentIndex], mFragments[mPreFragmentIndex])
            }
            mPreFragmentIndex = mCurFragmentIndex
            true
        }

        // If the fragment manager already holds a HomeFragment, the activity is being recreated,
        // so the existing fragments are put back into the list instead of loading new ones a
        // second time.
        val fragment = findFragment(HomeFragment::class.java)
        if (fragment == null) {
            loadMultipleRootFragment(R.id.fl_tab_container, 0, mFragments[0], mFragments[1], mFragments[2])
        } else {
            // 页面被回收后重建时，复用已存在的Fragment
            mFragments[0] = fragment
            mFragments[1] = findFragment(HealthTreeFragment::class.java)
            mFragments[2] = findFragment(MineFragment::class.java)
        }
    }

    private fun refreshChannelList() {
        // The type check guards the cast, since slot 0 can be replaced by a restored fragment.
        if (mFragments[0] is HomeFragment) {
            (mFragments[0] as HomeFragment).refreshChannelList()
        }

    }

    /**
     * The default -1 means reset every item to its normal icon; any other id sets only that item's
     * selected icon.
     */
    private fun setItemIcon(id: Int = -1) {
        if (id != -1) {
            when (id) {
                R.id.navigation_home -> findViewById<BottomNavigationView>(R.id.bnv_home_bar).menu.getItem(0).setIcon(R.mipmap.ic_navigation_bar_home_selected)
                R.id.navigation_tree -> findViewById<BottomNavigationView>(R.id.bnv_home_bar).menu.getItem(1).setIcon(R.mipmap.ic_navigation_bar_tree_selected)
                R.id.navigation_me -> findViewById<BottomNavigationView>(R.id.bnv_home_bar).menu.getItem(2).setIcon(R.mipmap.ic_navigation_bar_me_selected)
            }
        } else {
            val treeItem = findViewById<BottomNavigationView>(R.id.bnv_home_bar).menu.getItem(1)
            val meItem = findViewById<BottomNavigationView>(R.id.bnv_home_bar).menu.getItem(2)
            val homeItem = findViewById<BottomNavigationView>(R.id.bnv_home_bar).menu.getItem(0)
            treeItem.setIcon(R.mipmap.ic_navigation_bar_tree_normal)
            meItem.setIcon(R.mipmap.ic_navigation_bar_me_normal)
            homeItem.setIcon(R.mipmap.ic_navigation_bar_home_normal)
        }

    }

    //检查服务器是否有版本升级
    private val updateBroadcastReceiver: BroadcastReceiver by lazy {
        // Reacts only when the extra is true: it shows the update prompt and then unregisters
        // itself, so it fires at most once; false broadcasts keep it registered.
        updateStatReceiver { _, intent ->
            if (intent?.getBooleanExtra(UpdateAppService.EXTRA_UPDATE_AVAILABLE, false) == true) {
                checkUpdate()
                unregisterLocalBroadcast(updateBroadcastReceiver)
            }
        }
    }

    private val mDialogPoster: DialogPoster by lazy { DialogPoster() }
    /**
     * Returns true when an update is already known and the prompt is scheduled. The prompt is
     * posted after 300 ms, and availability and isFinishing are checked again then, because either
     * may change during the delay.
     */
    internal fun checkUpdate(): Boolean {
        if (!isFinishing && hasUpdateAvailable()) {
            postAction({
                if (!isFinishing && hasUpdateAvailable()) {
                    mDialogPoster.post(ALERT_ACTION_UPDATE, 1) {
                        alertUpdateAvailable(this) {
                            setUpdateInfo(AppStat.updateInfo)
                        }
                    }
                }
            }, 300L)
            return true
        }
        return false
    }

    companion object {

        /**
         * Key under which mDialogPoster queues the update alert.
         */
        private val ALERT_ACTION_UPDATE = "_alert_action_update"

        /**
         * Tag values equal the fragment list indices and map to menu items through sNavigatorMap.
         */
        private val sHomeTag = 0
        private val sTreeTag = 1
        private val sMineTag = 2

        /**
         * MainActivity的导航：标签索引与底部导航菜单项的对应关系
         */
        private val sNavigatorMap = mutableMapOf(sHomeTag to R.id.navigation_home, sTreeTag to R.id.navigation_tree, sMineTag to R.id.navigation_me)
    }
}
