/*
 * Shows the user's friend list with a friend count and an accumulated total, and lets the user
 * invite WeChat friends. FollowersPresenter is built with this activity as its view. The presenter
 * pushes results back through setNewData, addData and setShareData. init requests the first list.
 * A scroll listener then asks for more whenever the list nears its end. The flag mIsLoadMore,
 * shared by the listener and addData, stops a second request from being sent while one is still
 * pending.
 */
package cn.com.norvarex.video.huoxbao.user

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.TextView

import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.base.BaseLifecycleActivity
import cn.com.norvarex.video.huoxbao.common.utils.color
import cn.com.norvarex.video.huoxbao.data.MyPupilData
import cn.com.norvarex.video.huoxbao.data.ShareData
import cn.com.norvarex.video.huoxbao.data.ShareInvite
import cn.com.norvarex.video.huoxbao.data.ShareTask
import cn.com.norvarex.video.huoxbao.presenter.FollowersPresenter
import cn.com.norvarex.video.huoxbao.presenter.view.IFollowersView
import cn.com.norvarex.video.huoxbao.share.view.ShareDialog
import cn.com.norvarex.video.huoxbao.user.adapter.MyFriendsAdapter
import cn.com.norvarex.video.huoxbao.util.onClick
import cn.com.norvarex.video.huoxbao.util.widget.initDefault
import cn.com.norvarex.video.huoxbao.util.widget.mountTitleText

/**
 *@title 好友列表activity
 */
class MyFriendsActivity : BaseLifecycleActivity<FollowersPresenter>(), IFollowersView {
    /**
     * Built lazily, the first time init gives it to the RecyclerView.
     */
    private val mAdapter by lazy { MyFriendsAdapter() }
    /**
     * Created once by setShareData; later calls reuse it and show it again.
     */
    private var mShareDialog:ShareDialog? = null

    /**
     * Set to true when the scroll listener asks for more, and cleared only when addData gets a
     * non-null list. A null list leaves it true, and no further page requests are sent.
     */
    private var mIsLoadMore = false

    override fun getLayoutId(): Int = R.layout.activity_my_friends

    override fun createPresenter(): FollowersPresenter = FollowersPresenter(this)

    override fun init() {
        findViewById<Toolbar>(R.id.my_friends_toolbar).initDefault(true).run {
            //设置背景色和标题
            setBackgroundColor(context.color(android.R.color.white))
            mountTitleText(this,this.context?.getString(R.string.mine_my_friends) ?: "", this.context.color(R.color.color_323232))
        }
        findViewById<RecyclerView>(R.id.rv_friends).run {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = mAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val layoutManager = recyclerView?.layoutManager as LinearLayoutManager?
                    val totalItemCount = layoutManager?.itemCount ?: 0
                    val firstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
                    val visibleItemCount = recyclerView?.childCount ?: 0
                    // Example: 20 items, 8 children on screen and first visible position 12 give
                    // 20 - 8 = 12 <= 12, so a request goes out. The check runs on every scroll
                    // state change, and the `and` evaluates both sides.
                    if (!mIsLoadMore and (totalItemCount - visibleItemCount <= firstVisibleItemPosition)) {
                       mPresenter.requestFollowerList()
                        mIsLoadMore = true
                    }
                }
            })
        }

        //邀请微信好友
        findViewById<TextView>(R.id.tv_invite_friends).onClick {
            mPresenter.inviteWeChatFriends()
        }
        mPresenter.requestFollowerList()

    }

    override fun setNewData(data: MyPupilData.Data?) {
        data?.apply {
            // If info is null, Kotlin's toString on null puts the text "null" in the view, not an
            // empty string.
            findViewById<TextView>(R.id.tv_friend_quantity).text = info?.count.toString()
            findViewById<TextView>(R.id.tv_accumulate_sunlight).text = info?.total_coin.toString()
            // Replaces the adapter contents; a null followers list goes straight to the adapter.
            mAdapter.setNewData(this.followers)
        }
    }

    override fun addData(list: List<MyPupilData.Data.Followers>?) {
        list?.apply {
            // Appends the page and notifies the adapter; only here is the load-more flag cleared.
            mAdapter.addDataAndNotify(this)
            mIsLoadMore = false
        }
    }

    override fun setShareData(data: ShareTask?, dataToMoment: ShareInvite?) {
        // Only the first call builds the dialog; share data from later calls is ignored and the
        // existing dialog is shown again.
        if(mShareDialog == null){
            // The first ShareData is built from the ShareTask and the second from the ShareInvite
            // passed as dataToMoment; null inputs give null fields.
            mShareDialog = ShareDialog.instance( ShareData(0, data?.title, data?.desc, data?.image, null, null),
                ShareData(0, dataToMoment?.title, dataToMoment?.desc, dataToMoment?.image, null, null))
        }
        startShare()
    }

    /**
     * 微信好友分享
     */
    private fun startShare(){
        if(mShareDialog == null) mPresenter.inviteWeChatFriends()
        else mShareDialog?.show(supportFragmentManager,"share_wx")
    }

    companion object {
        /**
         * Builds a plain intent with no extras; the caller starts it.
         */
        fun newInstance(context: Context): Intent = Intent(context, MyFriendsActivity::class.java)
    }
}
