/*
 * Shows the "mine" tab: a profile header, friend and tree-height counters, and an embedded list of
 * collected videos, all driven by whether the user is logged in. Every entry point funnels into
 * loadUiByLoginStatus: view creation, becoming visible, and the login and logout bus events. That
 * method either resets the views to logged-out defaults or asks MinePresenter for the profile,
 * which comes back through setPersonalInfo. Actions that need an account launch PersonalActivity
 * with a request code, and onActivityResult resumes the matching action after a successful login.
 * Sharing is lazy: the first invite asks the presenter for content, which arrives in setShareData
 * and is cached as a dialog.
 */
package cn.com.norvarex.video.huoxbao.user.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.com.taldavia.common.log.Logger
import cn.com.taldavia.common.image.ImageLoaderHolder
import cn.com.taldavia.common.image.ImageRequest
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.app.event.LoginEvent
import cn.com.norvarex.video.huoxbao.app.event.LogoutEvent
import cn.com.norvarex.video.huoxbao.app.event.MainTabEvent
import cn.com.norvarex.video.huoxbao.app.event.sendWithEventBus
import cn.com.norvarex.video.huoxbao.common.base.BaseFragment
import cn.com.norvarex.video.huoxbao.common.base.BaseLifecycleFragment
import cn.com.norvarex.video.huoxbao.common.utils.color
import cn.com.norvarex.video.huoxbao.common.view.widget.RaddisImageView
import cn.com.norvarex.video.huoxbao.data.PersonalInfo
import cn.com.norvarex.video.huoxbao.data.ShareData
import cn.com.norvarex.video.huoxbao.data.ShareInvite
import cn.com.norvarex.video.huoxbao.data.ShareTask
import cn.com.norvarex.video.huoxbao.home.IMineView
import cn.com.norvarex.video.huoxbao.home.VideoListFragment
import cn.com.norvarex.video.huoxbao.home.presenter.MinePresenter
import cn.com.norvarex.video.huoxbao.portal.SettingActivity
import cn.com.norvarex.video.huoxbao.share.view.ShareDialog
import cn.com.norvarex.video.huoxbao.tree.MyGrowthRecordActivity
import cn.com.norvarex.video.huoxbao.user.MyFriendsActivity
import cn.com.norvarex.video.huoxbao.user.PersonalActivity
import cn.com.norvarex.video.huoxbao.util.LoginUtil
import cn.com.norvarex.video.huoxbao.util.formatMeter
import cn.com.norvarex.video.huoxbao.util.onClick
import cn.com.norvarex.video.huoxbao.util.widget.inflateMenuActions
import cn.com.norvarex.video.huoxbao.util.widget.initDefault
import cn.com.norvarex.video.huoxbao.util.widget.mountTitleText
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFragment : BaseLifecycleFragment<MinePresenter>(), IMineView {

    /**
     * Created once, on first use in initView, where it is mounted into the container. Later it is
     * nudged with onHiddenChanged(false) whenever this tab is shown while logged in, or when a
     * login arrives while the tab is visible.
     */
    private val videoFragment: BaseFragment by lazy { VideoListFragment.newInstance(onlyCollect = true) }

    override fun createPresenter(): MinePresenter {
        return MinePresenter(this)
    }

    companion object {
        /**
         * These codes are positive, so doLogin starts PersonalActivity for a result, and
         * onActivityResult maps each code back to the action the user first tapped.
         */
        val REQUEST_INVITE_FRIEND = 500
        val REQUEST_TREE_RECORD = 505
        val REQUEST_MY_FRIEND = 510

        fun newInstance(): MineFragment {
            val fragment = MineFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun bindEventOn(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(event: LogoutEvent) {
        // Resets every field to the logged-out defaults before dropping the presenter's observers.
        // The share dialog (with its invite link) and the phone belong to the account that left.
        mShareDialog = null
        mPhone = ""
        // The default argument is false, so this takes the reset branch rather than requesting a
        // profile.
        loadUiByLoginStatus()
        mPresenter?.removeObserve()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginIn(event: LoginEvent) {
        // The view updates happen later, in setPersonalInfo. The child list is poked only when
        // this tab is on screen.
        loadUiByLoginStatus(isLoginIn = true)
        if (!isHidden) {
            videoFragment.onHiddenChanged(false)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Picks the starting state once the view exists, since both branches need view!! to be
        // non-null.
        loadUiByLoginStatus(isLoginIn = LoginUtil.isLogin())
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding the tab, or being logged out, leaves the current views untouched.
        if (!hidden && LoginUtil.isLogin()) {
            videoFragment.onHiddenChanged(false)
            loadUiByLoginStatus(true)
        }
    }

    /**
     * Set only when the login was started from the toolbar menu. It makes the next setPersonalInfo
     * open settings once the fresh profile, with its phone, has arrived.
     */
    private var mGo2Setting = false
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every branch below starts an activity or shows a dialog, so results that arrive after
        // the host is gone or finishing are dropped.
        if (activity == null || activity!!.isFinishing) {
            return
        }
        // Only RESULT_OK is handled, so a cancelled login discards the pending action.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PersonalActivity.REQUEST_CODE_LOGIN) {
                mGo2Setting = true
                mPresenter?.requestPersonalInfo(false)
            } else if (requestCode == REQUEST_INVITE_FRIEND) {
                if (context != null) {
                    startShare()
                }
            } else if (requestCode == REQUEST_MY_FRIEND) {
                context?.let {
                    startActivity(MyFriendsActivity.newInstance(it))
                }
            } else if (requestCode == REQUEST_TREE_RECORD) {
                startActivity(Intent(context, MyGrowthRecordActivity::class.java))
            }
        }
    }

    private var mShareDialog: ShareDialog? = null
    /**
     * This is called after inviteWeChatFriends. The dialog is built only once, and later calls
     * reuse it even if the content differs. Both entries carry the same inviteUrl. Null task or
     * moment data simply gives null title, description and image.
     */
    override fun setShareData(data: ShareTask?, dataToMoment: ShareInvite?, inviteUrl: String?) {
        if (mShareDialog == null) {
            val task = ShareData(0, data?.title, data?.desc, data?.image, inviteUrl, null)

            val dailyShare = ShareData(0, dataToMoment?.title, dataToMoment?.desc, dataToMoment?.image, inviteUrl, null)
            mShareDialog = ShareDialog.instance(task, dailyShare)
        }
        // The dialog is non-null at this point, so startShare shows it instead of requesting the
        // content again.
        startShare()
    }


    private fun initView() {
        // The circle radius is half the head size dimension. The application context supplies
        // resources when the fragment has no context.
        if (view!!.findViewById<View>(R.id.iv_avatar) is RaddisImageView) {
            ((context ?: NorvarexApp.mApplication).run {
                view!!.findViewById<RaddisImageView>(R.id.iv_avatar).setCircle(
                        resources.getDimensionPixelSize(R.dimen.size_head) / 2
                )
            })
        }

        // The count starts at 0 until a profile with a collected count replaces it.
        view!!.findViewById<TextView>(R.id.tv_video_quantity).text =
                String.format(getString(R.string.parenthesis_number), 0)
        (view!!.findViewById<View>(R.id.mine_toolbar) as Toolbar).initDefault(false).apply {
            setBackgroundColor(context.color(R.color.color_64BB7C))
            mountTitleText(context?.getString(R.string.home_me) ?: "", context.color(R.color.divide_gray_color))
            // When logged out, the login carries REQUEST_CODE_LOGIN, so onActivityResult sets
            // mGo2Setting and settings open after the profile loads. When logged in, settings open
            // at once. Returning true marks the click as handled.
            inflateMenuActions(R.menu.fragment_personal_dashboard) {
                if (!LoginUtil.isLogin()) {
                    doLogin(PersonalActivity.REQUEST_CODE_LOGIN)
                } else {
                    goSetting()
                }
                true
            }
        }
        // The avatar and name react only while logged out. doLogin() with the default -1 starts
        // login without a result, so nothing resumes afterwards.
        view!!.findViewById<ImageView>(R.id.iv_avatar_branch).onClick {
            if (!LoginUtil.isLogin()) {
                doLogin()
            }
        }
        view!!.findViewById<TextView>(R.id.tv_user_name).onClick {
            if (!LoginUtil.isLogin()) {
                doLogin()
            }
        }
        view!!.findViewById<LinearLayout>(R.id.ll_my_friends).onClick {
            if (LoginUtil.isLogin()) {
                context?.let {
                    startActivity(MyFriendsActivity.newInstance(it))
                }
            } else {
                doLogin(REQUEST_MY_FRIEND)
            }
        }
        view!!.findViewById<LinearLayout>(R.id.ll_tree_height).onClick {
            if (!LoginUtil.isLogin()) {
                doLogin(REQUEST_TREE_RECORD)
            } else {
                startActivity(Intent(context, MyGrowthRecordActivity::class.java))
            }
        }
        view!!.findViewById<TextView>(R.id.tv_login_first).onClick {
            doLogin()
        }
        // The event is posted on the bus; this fragment does nothing else here.
        view!!.findViewById<TextView>(R.id.tv_collect_video).onClick {
            sendWithEventBus(MainTabEvent(0))
        }

        view!!.findViewById<ImageView>(R.id.iv_invite_friend).onClick {
            if (LoginUtil.isLogin()) {
                if (context != null) {
                    startShare()
                }
            } else {
                doLogin(REQUEST_INVITE_FRIEND)
            }
        }

        // Visibility of this container is switched later, by the login state and the collected
        // count.
        loadRootFragment(R.id.container, videoFragment)
    }

    /**
     * Without a cached dialog this only requests content. The dialog then appears through
     * setShareData, so a tap shows nothing until the presenter answers.
     */
    private fun startShare() {
        if (mShareDialog == null) {
            mPresenter?.inviteWeChatFriends()

        } else {
            mShareDialog?.show(fragmentManager, "share_wx")
        }
    }

    /**
     * load ui by login status
     */
    private fun loadUiByLoginStatus(isLoginIn: Boolean = false) {
        // The logged-in path leaves all view changes to setPersonalInfo, so the views keep their
        // old values until the profile arrives.
        if (isLoginIn) {
            mPresenter?.requestPersonalInfo()
        } else {
            // The logged-out defaults hide the video list and the empty-collect prompt, show the
            // login prompt, zero the counters and restore the placeholder avatar.
            view!!.findViewById<FrameLayout>(R.id.container).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_go_collect).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tv_login_first).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_video_quantity).text = String.format(getString(R.string.parenthesis_number), 0)
            view!!.findViewById<TextView>(R.id.tv_friend_count).text = "0"
            view!!.findViewById<TextView>(R.id.tv_Meter).text = "0"
            view!!.findViewById<TextView>(R.id.tv_user_name).text = getString(R.string.click_to_login)

            // No URL is set, so only the default head placeholder is shown.
            val imageRequest = ImageRequest.Builder()
                    .setPlaceholderRes(R.mipmap.default_head)
                    .build()
            ImageLoaderHolder.getImageLoader().loadImage(
                    WeakReference(view!!.findViewById<RaddisImageView>(R.id.iv_avatar)),
                    imageRequest,
                    null
            )
        }
    }

    /**
     * Stays empty until a profile with a phone arrives (and again after a logout), and is passed
     * to settings as-is.
     */
    private var mPhone = ""

    private fun goSetting() {
        Intent(activity, SettingActivity::class.java).apply {
            // This can be an empty string if no profile with a phone has arrived.
            putExtra("phone", mPhone)
            startActivity(this)
        }
    }

    override fun setPersonalInfo(info: PersonalInfo?) {
        // A null profile is logged and otherwise ignored. The views and a pending mGo2Setting stay
        // as they were.
        Logger.log(info.toString())
        if (info != null) {

            val imageRequest = ImageRequest.Builder()
                    .setUrl(info.headImgUrl)
                    .setErrorRes(R.mipmap.default_head)
                    .setPlaceholderRes(R.mipmap.default_head)
                    .build()
            ImageLoaderHolder.getImageLoader().loadImage(
                    WeakReference(view!!.findViewById<RaddisImageView>(R.id.iv_avatar)),
                    imageRequest,
                    null
            )
            // The nickname wins. Otherwise the phone has characters at indices 3 to 6 masked, so
            // "12345678901" becomes "123****8901". Otherwise the name is empty.
            view!!.findViewById<TextView>(R.id.tv_user_name).text =
                    info.nickname ?: info.phone?.replaceRange(3, 7, "****") ?: ""
            view!!.findViewById<TextView>(R.id.tv_friend_count).text = info.friendCount
            // A null tree height leaves the text null, so the TextView shows nothing.
            view!!.findViewById<TextView>(R.id.tv_Meter).text = info.treeHeight?.run {
                this.formatMeter()
            }
            // Only a present phone overwrites mPhone, so a profile without one keeps the previous
            // value.
            info.phone?.apply {
                mPhone = this
            }
            // A null count leaves the collect views untouched. Any count hides the login prompt. A
            // value above 0 shows the list with that number, and 0 or below shows the go-collect
            // prompt with the count set to 0.
            info.collectedCount?.let {
                view!!.findViewById<TextView>(R.id.tv_login_first).visibility = View.GONE
                if (it.toInt() > 0) {
                    view!!.findViewById<FrameLayout>(R.id.container).visibility = View.VISIBLE
                    view!!.findViewById<LinearLayout>(R.id.ll_go_collect).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.tv_video_quantity).text =
                            String.format(getString(R.string.parenthesis_number), it.toInt())
                } else {
                    view!!.findViewById<TextView>(R.id.tv_video_quantity).text =
                            String.format(getString(R.string.parenthesis_number), 0)
                    view!!.findViewById<FrameLayout>(R.id.container).visibility = View.GONE
                    view!!.findViewById<LinearLayout>(R.id.ll_go_collect).visibility = View.VISIBLE
                }
            }

            // The flag is cleared after use, so later profile refreshes do not reopen settings.
            if (mGo2Setting) {
                goSetting()
                mGo2Setting = false
            }
        }

    }

    /**
     * A positive code uses the fragment's startActivityForResult, so the result returns to this
     * onActivityResult. Any other code starts plainly. Inside apply the receiver is the Context,
     * so the explicit this@MineFragment selects the fragment's startActivity. Nothing happens when
     * the fragment is detached.
     */
    private fun doLogin(requestCode: Int = -1) {
        context?.apply {
            if (requestCode > 0) {
                startActivityForResult(Intent(this, PersonalActivity::class.java), requestCode)
            } else {
                this@MineFragment.startActivity(Intent(this, PersonalActivity::class.java))
            }
        }
    }
}
