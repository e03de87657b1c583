/*
 * Renders a health-tree screen whose content depends on whether the user is logged in. On view
 * creation and each time the fragment is shown again, updateViewByLoginStatus either asks the
 * presenter for tree details, which come back through onLoadedData, or resets the widgets to a
 * fixed logged-out preset. Task buttons check login first. When logged out they open
 * PersonalActivity with a request code, and onActivityResult replays the same button click on
 * RESULT_OK. EventBus login, logout and red-pack result events re-render the screen or the
 * red-pack row. mShareDialog is built from presenter data and is used by both invite buttons.
 */
package cn.com.norvarex.video.huoxbao.tree

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.com.norvarex.svga.library.SVGAParser
import cn.com.norvarex.svga.library.SVGAVideoEntity
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.app.event.GetRedPackEvent
import cn.com.norvarex.video.huoxbao.app.event.GetRedPackEventResult
import cn.com.norvarex.video.huoxbao.app.event.LoginEvent
import cn.com.norvarex.video.huoxbao.app.event.LogoutEvent
import cn.com.norvarex.video.huoxbao.app.event.MainTabEvent
import cn.com.norvarex.video.huoxbao.app.event.sendWithEventBus
import cn.com.norvarex.video.huoxbao.common.base.BaseLifecycleFragment
import cn.com.norvarex.video.huoxbao.common.utils.color
import cn.com.norvarex.video.huoxbao.data.HealthyTreeData
import cn.com.norvarex.video.huoxbao.data.ShareData
import cn.com.norvarex.video.huoxbao.data.ShareInvite
import cn.com.norvarex.video.huoxbao.data.ShareTask
import cn.com.norvarex.video.huoxbao.share.view.ShareDialog
import cn.com.norvarex.video.huoxbao.tree.adapter.SignInAdapter
import cn.com.norvarex.video.huoxbao.tree.presenter.HealthyTreePresenter
import cn.com.norvarex.video.huoxbao.user.MyFriendsActivity
import cn.com.norvarex.video.huoxbao.user.PersonalActivity
import cn.com.norvarex.video.huoxbao.util.LoginUtil
import cn.com.norvarex.video.huoxbao.util.formatMeter
import cn.com.norvarex.video.huoxbao.util.onClick
import cn.com.norvarex.video.huoxbao.util.widget.initDefault
import cn.com.norvarex.video.huoxbao.util.widget.mountTitleText

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget

import kotlinx.android.synthetic.main.fragment_health_tree.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the IHealthyTreeView callbacks setShareData, onLoadedData and onObtainedSignInReward,
 * which the presenter created in createPresenter calls back into.
 */
class HealthTreeFragment : BaseLifecycleFragment<HealthyTreePresenter>(), IHealthyTreeView {

    companion object {

        /**
         * Attaches an empty Bundle so that arguments is non-null from the start.
         */
        fun newInstance(): HealthTreeFragment {
            return HealthTreeFragment().apply {
                arguments = Bundle()
            }
        }


        /**
         * Request codes passed to doLogin. Each is positive, so doLogin uses
         * startActivityForResult, and onActivityResult maps each code back to the button that
         * needed login.
         */
        val REQUEST_CHECK_IN = 400
        val REQUEST_INVITE_FRIEND = 410
        val REQUEST_GET_REWARD = 405
        val REQUEST_MAIN_TAB = 415

        /**
         * Values accepted by controlRedPackDisplay. Any other value changes nothing there.
         */
        val RED_PACK_NORMAL_STATUS = 100
        val RED_PACK_RECEIVED_STATUS = 101
        val RED_PACK_HIDE_STATUS = 102
    }

    /**
     * Stays null until setShareData runs and is reset to null on logout, so the next
     * showShareDialog asks the presenter for fresh data.
     */
    private var mShareDialog: ShareDialog? = null
    private val mAdapter: SignInAdapter by lazy { SignInAdapter() }


    /**
     * initViews must run first, because updateViewByLoginStatus writes into the adapter and the
     * views that initViews sets up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        updateViewByLoginStatus()
    }

    /**
     * Each time the fragment reappears it reloads the data, and the header SVGA animation is
     * paused while the fragment is hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            iv_head_bg.startAnimation()
            updateViewByLoginStatus()
        } else {
            iv_head_bg.stopAnimation()
        }
    }

    /**
     * Both share payloads carry the same invite URL. A null task or invite leaves that payload's
     * title, description and image null. The dialog is shown right away, so a single tap on an
     * invite button is enough: showShareDialog fetches, and this callback then displays.
     */
    override fun setShareData(dataToFriend: ShareTask?, dataToMoment: ShareInvite?, inviteUrl: String?) {
        val friendData = ShareData(
            0,
            dataToFriend?.title,
            dataToFriend?.desc,
            dataToFriend?.image,
            inviteUrl,
            null
        )
        val momentData = ShareData(
            0,
            dataToMoment?.title,
            dataToMoment?.desc,
            dataToMoment?.image,
            inviteUrl,
            null
        )
        mShareDialog = ShareDialog
            .instance(friendData, momentData)
        showShareDialog()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        iv_head_bg.stopAnimation()
        iv_head_bg.clearAnimation()
    }

    override fun bindEventOn(): Boolean = true

    override fun getLayoutId(): Int = R.layout.fragment_health_tree

    override fun createPresenter(): HealthyTreePresenter = HealthyTreePresenter(this)

    private fun initViews() {
        val toolbarContext = healthy_tree_toolbar.context
        healthy_tree_toolbar.initDefault(false)
        healthy_tree_toolbar.setBackgroundColor(toolbarContext.color(R.color.color_73C6F9))
        healthy_tree_toolbar.mountTitleText(
            healthy_tree_toolbar.context?.getString(R.string.my_healthy_tree) ?: "",
            healthy_tree_toolbar.context.color(R.color.divide_gray_color)
        )

        // Horizontal strip of sign-in levels, filled by the adapter from a level list.
        rv_timeline.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rv_timeline.adapter = mAdapter

        // tv_watch_video and tv_share behave the same way: logged in, they post MainTabEvent(0);
        // logged out, they use REQUEST_MAIN_TAB.
        tv_watch_video.onClick {
            if (LoginUtil.isLogin()) {
                MainTabEvent(0).sendWithEventBus()
            } else {
                doLogin(REQUEST_MAIN_TAB)
            }
        }
        tv_share.onClick {
            if (LoginUtil.isLogin()) {
                MainTabEvent(0).sendWithEventBus()
            } else {
                doLogin(REQUEST_MAIN_TAB)
            }
        }
        // The outcome of the red-pack request is handled in onMainTabSwitch when a
        // GetRedPackEventResult arrives.
        tv_get_rewards.onClick {
            if (LoginUtil.isLogin()) {
                GetRedPackEvent().sendWithEventBus()
            } else {
                doLogin(REQUEST_GET_REWARD)
            }
        }
        // A successful reward is reported back through onObtainedSignInReward.
        tv_check_in.onClick {
            if (LoginUtil.isLogin()) {
                mPresenter?.getSignInRewards()
            } else {
                doLogin(REQUEST_CHECK_IN)
            }
        }
        tv_send_to_friends.onClick {
            if (LoginUtil.isLogin()) {
                showShareDialog()
            } else {
                doLogin(REQUEST_INVITE_FRIEND)
            }
        }
        // Opens without any login check.
        tv_growth_record.onClick {
            startActivity(Intent(context, MyGrowthRecordActivity::class.java))
        }
        // Opens the friends list only while tv_friends_amount is visible, which
        // loadFriendsUiByData sets only for a count above 0. Login here passes no request code, so
        // nothing is replayed afterwards.
        ll_my_friends_tree.onClick {
            if (LoginUtil.isLogin()) {
                if (tv_friends_amount.visibility == View.VISIBLE) {
                    context?.let { startActivity(MyFriendsActivity.newInstance(it)) }
                }
            } else {
                doLogin()
            }
        }
        // Default listener without bonus parameters. onLoadedData replaces it when the data
        // includes a bonusConfig.
        tv_plant_strategy.onClick {
            context?.let { startActivity(PlantStrategyActivity.newInstance(it)) }
        }
        tv_invite_friends.onClick {
            if (LoginUtil.isLogin()) {
                showShareDialog()
            } else {
                doLogin(REQUEST_INVITE_FRIEND)
            }
        }
        // Passes no request code, so the refresh after login depends on the LoginEvent handler.
        tv_login_to_receive.onClick {
            doLogin()
        }


        // If parsing fails, the header simply shows no animation.
        iv_head_bg.parse("anim_health_tree_head.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                iv_head_bg.setVideoItem(videoItem)
                iv_head_bg.startAnimation()
            }

            override fun onError() {
            }
        })
    }

    /**
     * MAIN_ORDERED queues the call on the main thread even when the event is posted from there, so
     * the refresh runs after the posting code returns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onLoggedIn(event: LoginEvent) {
        updateViewByLoginStatus()
    }

    /**
     * Passes false explicitly instead of letting the default parameter query LoginUtil.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(event: LogoutEvent) {
        // The share dialog holds the invite link of the account that left.
        mShareDialog = null
        updateViewByLoginStatus(false)
    }

    /**
     * Only a successful result changes the row. A failed result leaves the button enabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainTabSwitch(event: GetRedPackEventResult) {
        if (event.result) {
            controlRedPackDisplay(RED_PACK_RECEIVED_STATUS)
        }
    }

    /**
     * The default argument is evaluated at each call. The logged-in branch changes no visibility
     * here; onLoadedData does that once data arrives.
     */
    private fun updateViewByLoginStatus(isLoginIn: Boolean = LoginUtil.isLogin()) {
        if (isLoginIn) {
            // 已登录
            mPresenter?.queryTreeTabDetail()
        } else {
            // 未登录
            group_not_login.visibility = View.GONE
            tv_no_friend_planting.visibility = View.VISIBLE
            tv_send_to_friends.visibility = View.VISIBLE
            ll_friends_top_3.visibility = View.GONE
            iv_arrow_right.visibility = View.GONE
            tv_friends_amount.visibility = View.GONE

            tv_sign_in_status.text = getString(R.string.not_sign_in)
            tv_check_in.visibility = View.VISIBLE
            group_sign_in_days.visibility = View.GONE
            group_collected_sunlight.visibility = View.GONE
            // Logged-out preset: zero signed days and seven fixed level labels, so the strip is
            // never empty before login.
            mAdapter.setSignedDays(0)
            mAdapter.setNewData(mutableListOf("88", "188", "288", "388", "488", "588", "888"))

            controlRedPackDisplay(RED_PACK_NORMAL_STATUS)

            group_login_cover.visibility = View.VISIBLE
        }
    }

    /**
     * NORMAL enables the button with the green colour. RECEIVED disables it and greys it out. HIDE
     * removes the row and divider but leaves the button's enabled state and text as they were.
     */
    private fun controlRedPackDisplay(status: Int) {
        if (status == RED_PACK_NORMAL_STATUS) {
            ll_green_hand_rewards.visibility = View.VISIBLE
            view_green_hand_divider.visibility = View.VISIBLE
            tv_get_rewards.isEnabled = true
            tv_get_rewards.text = getString(R.string.get_rewards)
            context?.run {
                tv_get_rewards.setTextColor(ContextCompat.getColor(this, R.color.color_64BB7C))
            }
        } else if (status == RED_PACK_RECEIVED_STATUS) {
            ll_green_hand_rewards.visibility = View.VISIBLE
            view_green_hand_divider.visibility = View.VISIBLE
            tv_get_rewards.isEnabled = false
            tv_get_rewards.text = getString(R.string.received)
            context?.run {
                tv_get_rewards.setTextColor(ContextCompat.getColor(this, R.color.new_personal_gray))
            }
        } else if (status == RED_PACK_HIDE_STATUS) {
            // 新手红包任务不再连续，隐藏。
            ll_green_hand_rewards.visibility = View.GONE
            view_green_hand_divider.visibility = View.GONE
        }
    }

    /**
     * Null data is ignored, so the previous state stays, for example the login cover.
     */
    override fun onLoadedData(data: HealthyTreeData.HealthyTreeDetailData?) {
        if (data == null) {
            return
        }
        // Swaps the login cover for the logged-in content, the reverse of the logged-out branch of
        // updateViewByLoginStatus.
        group_not_login.visibility = View.VISIBLE
        group_login_cover.visibility = View.GONE

        // A null rewardPoints shows a plain "0" without formatMeter. Otherwise the number's string
        // is passed through formatMeter.
        tv_tree_height.text = data.rewardPoints?.let { it.toString().formatMeter() } ?: "0"

        // A null followerCount skips the friends section entirely, so it keeps whatever it showed
        // before.
        data.followerCount?.let {
            loadFriendsUiByData(it, data.followers)
        }
        data.signInfo?.let {
            loadSignUiByData(it)
        }

        // Tasks are matched by name, and unknown names are ignored.
        data.taskList?.forEach {
            when (it.name) {
                "invite" -> {
                    tv_invite_title.text = it.title
                    tv_invite_subtitle.text = it.subhead
                }
                "share" -> {
                    tv_share_title.text = it.title
                    tv_share_subtitle.text = it.subhead
                }
                "watch_video" -> {
                    tv_watch_video_title.text = it.title
                    tv_watch_video_subtitle.text = it.subhead
                }
                "new_commer" -> {
                    tv_green_hand_title.text = it.title
                    tv_green_hand_subtitle.text = it.subhead

                    // For the newcomer task, continue true resets the row to NORMAL, which
                    // re-enables the button even after an earlier RECEIVED. False hides the row,
                    // and null leaves it unchanged.
                    it.`continue`?.let { isContinue ->
                        if (isContinue) {
                            controlRedPackDisplay(RED_PACK_NORMAL_STATUS)
                        } else {
                            controlRedPackDisplay(RED_PACK_HIDE_STATUS)
                        }
                    }
                }
            }

        }

        // Replaces the default listener so the strategy screen gets the server's bonus values.
        data.bonusConfig?.let { bonusConfig ->
            tv_plant_strategy.onClick {
                context?.let {
                    startActivity(
                        PlantStrategyActivity.newInstance(
                            it,
                            bonusConfig.inviteReward,
                            bonusConfig.inviteDayLimit,
                            bonusConfig.videoGap,
                            bonusConfig.videoReward,
                            bonusConfig.videoDayLimit,
                            bonusConfig.shareReward
                        )
                    )
                }
            }
        }

    }

    /**
     * On the first call only the fetch happens. setShareData then calls back in with the dialog
     * set, and that second call shows it.
     */
    private fun showShareDialog() {
        if (mShareDialog == null) {
            mPresenter?.inviteWeChatFriends()
        } else {
            mShareDialog?.show(fragmentManager, "share_wx")
        }
    }


    /**
     * Fills at most three avatar slots.
     */
    private fun loadFriendsUiByData(
        count: Int = 0,
        follows: List<HealthyTreeData.HealthyTreeDetailData.FollowsData>?
    ) {
        if (count > 0) {
            tv_no_friend_planting.visibility = View.GONE
            tv_send_to_friends.visibility = View.GONE
            ll_friends_top_3.visibility = View.VISIBLE
            iv_arrow_right.visibility = View.VISIBLE
            tv_friends_amount.visibility = View.VISIBLE
            tv_friends_amount.text = String.format(getString(R.string.parenthesis_number), count)
            // All three slots are reset to GONE first, so each load starts again from slot 1. A
            // null follows list leaves the slots as they were.
            follows?.let {
                // init
                riv_friends_top_1.visibility = View.GONE
                riv_friends_top_2.visibility = View.GONE
                riv_friends_top_3.visibility = View.GONE
                // Each follower fills the first hidden slot with the matching index. With 2
                // followers, slots 1 and 2 get follows[0] and follows[1], and slot 3 stays hidden.
                // With 5 followers, the third pass fills slot 3 and returns, so followers beyond
                // the third are never reached.
                it.forEach {
                    when {
                        riv_friends_top_1.visibility == View.GONE -> {
                            riv_friends_top_1.visibility = View.VISIBLE
                            Glide.with(context)
                                .load(follows[0].avatar)
                                .asBitmap()
                                .placeholder(R.mipmap.default_head)
                                .centerCrop()
                                .into(object : BitmapImageViewTarget(riv_friends_top_1) {
                                    // Wraps the loaded bitmap in a circular drawable instead of
                                    // setting it directly.
                                    override fun setResource(resource: Bitmap) {
                                        val circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(resources, resource)
                                        circularBitmapDrawable.isCircular = true
                                        riv_friends_top_1.setImageDrawable(circularBitmapDrawable)
                                    }
                                })

                        }
                        riv_friends_top_2.visibility == View.GONE -> {
                            riv_friends_top_2.visibility = View.VISIBLE
                            Glide.with(context)
                                .load(follows[1].avatar)
                                .asBitmap()
                                .placeholder(R.mipmap.default_head)
                                .centerCrop()
                                .into(object : BitmapImageViewTarget(riv_friends_top_2) {
                                    override fun setResource(resource: Bitmap) {
                                        val circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(resources, resource)
                                        circularBitmapDrawable.isCircular = true
                                        riv_friends_top_2.setImageDrawable(circularBitmapDrawable)
                                    }
                                })

                        }
                        riv_friends_top_3.visibility == View.GONE -> {
                            riv_friends_top_3.visibility = View.VISIBLE
                            Glide.with(context)
                                .load(follows[2].avatar)
                                .asBitmap()
                                .placeholder(R.mipmap.default_head)
                                .centerCrop()
                                .into(object : BitmapImageViewTarget(riv_friends_top_3) {
                                    override fun setResource(resource: Bitmap) {
                                        val circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(resources, resource)
                                        circularBitmapDrawable.isCircular = true
                                        riv_friends_top_3.setImageDrawable(circularBitmapDrawable)
                                    }
                                })
                            // Leaves the whole method. Nothing else remains to do at this point.
                            return
                        }
                    }
                }
            }
        } else {
            // No friend's planting
            tv_no_friend_planting.visibility = View.VISIBLE
            tv_send_to_friends.visibility = View.VISIBLE
            ll_friends_top_3.visibility = View.GONE
            iv_arrow_right.visibility = View.GONE
            tv_friends_amount.visibility = View.GONE
        }
    }


    private fun loadSignUiByData(data: HealthyTreeData.HealthyTreeDetailData.SignInfoData) {
        // continue true means check-in is still available, so the button is shown. False shows the
        // collected-sunlight group instead. Null leaves both as they are.
        data.`continue`?.let {
            mAdapter.setCheckInEnable(it)
            if (it) {
                tv_check_in.visibility = View.VISIBLE
                group_collected_sunlight.visibility = View.GONE
            } else {
                tv_check_in.visibility = View.GONE
                group_collected_sunlight.visibility = View.VISIBLE
            }
        }

        // days drives both the adapter's signed count and the status text. If days is null, this
        // block is skipped, and so is the sunlight text update.
        data.info?.days?.run {
            mAdapter.setSignedDays(this)
            if (this > 0) {
                tv_sign_in_status.text = getString(R.string.has_been_sign_in)
                tv_sign_in_days.text = this.toString()
                group_sign_in_days.visibility = View.VISIBLE
            } else {
                tv_sign_in_status.text = getString(R.string.not_sign_in)
                group_sign_in_days.visibility = View.GONE
            }
            // Shows levels[days], or levels[0] once days reaches the list size. With 7 levels,
            // days 3 shows levels[3], while days 7 shows levels[0].
            data.levels?.let {
                tv_sunlight_amount.text = String.format(
                    getString(R.string.sunlight_amount),
                    if (this >= it.size) it[0] else it[this]
                )
            }
        }
        mAdapter.setNewData(data.levels)

    }

    /**
     * The reward text rises 160 px over 1600 ms. It fades in during the first 400 ms and fades out
     * from 1200 to 1600 ms, so the fade-out ends together with the rise.
     */
    override fun onObtainedSignInReward(sunlight: Int) {
        tv_reward_animate.text = "+$sunlight"
        tv_reward_animate.visibility = View.VISIBLE

        // The starting offset is saved so the end listener can restore it. Each new reward then
        // starts from the same position.
        var translationY = tv_reward_animate.translationY
        ObjectAnimator.ofFloat(tv_reward_animate, "translationY", translationY, -160F).apply {
            duration = 1600
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    tv_reward_animate.translationY = translationY
                    tv_reward_animate.visibility = View.GONE
                }
            })
            start()
        }
        ObjectAnimator.ofFloat(tv_reward_animate, "alpha", 0f, 1f).apply {
            duration = 400
            start()
        }
        ObjectAnimator.ofFloat(tv_reward_animate, "alpha", 1f, 0f).apply {
            duration = 400
            startDelay = 1200
            start()
        }
    }

    /**
     * Replays the click that needed login, now that the user is logged in. Other result codes or
     * request codes are ignored. REQUEST_MAIN_TAB replays tv_share, whose handler matches
     * tv_watch_video.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_INVITE_FRIEND) {
                tv_invite_friends.performClick()
            } else if (requestCode == REQUEST_CHECK_IN) {
                tv_check_in.performClick()
            } else if (requestCode == REQUEST_GET_REWARD) {
                tv_get_rewards.performClick()
            } else if (requestCode == REQUEST_MAIN_TAB) {
                tv_share.performClick()
            }
        }
    }

    /**
     * The default of -1 starts PersonalActivity without a result, so nothing is replayed. Without
     * a context, nothing happens at all.
     */
    private fun doLogin(requestCode: Int = -1) {
        context?.let {
            if (requestCode > 0) {
                startActivityForResult(Intent(it, PersonalActivity::class.java), requestCode)
            } else {
                startActivity(Intent(it, PersonalActivity::class.java))
            }
        }
    }


}
