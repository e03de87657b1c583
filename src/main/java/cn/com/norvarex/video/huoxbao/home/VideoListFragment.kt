/*
 * Shows a scrolling list of videos for one channel, or only the user's collected videos, and sends
 * list events and exposure data to tracking. The presenter loads pages and calls back into
 * setNewData, addData, updatePraiseStat and showShareSuccess, while the fragment's list clicks
 * start the player, login or share flows. The first load waits until the view exists and the
 * fragment is visible, except in collected mode, which reloads whenever the fragment is shown
 * again. Exposure tracking uses two positions: the farthest item seen and the first item not yet
 * reported. countExposureVideoIds reports the items between them and then moves the second
 * position forward.
 */
package cn.com.norvarex.video.huoxbao.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import cn.com.taldavia.common.util.SpUtils
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.common.base.BaseLifecycleFragment
import cn.com.norvarex.video.huoxbao.data.VideoDataListItem
import cn.com.norvarex.video.huoxbao.data.ShareData
import cn.com.norvarex.video.huoxbao.home.adapter.HomeAdapter
import cn.com.norvarex.video.huoxbao.home.presenter.VideoListPresenter
import cn.com.norvarex.video.huoxbao.portal.InviteActivity
import cn.com.norvarex.video.huoxbao.provider.TrackProvider
import cn.com.norvarex.video.huoxbao.share.checkPlatformValid
import cn.com.norvarex.video.huoxbao.share.view.ShareDialog
import cn.com.norvarex.video.huoxbao.user.PersonalActivity
import cn.com.norvarex.video.huoxbao.util.LoginUtil
import cn.com.norvarex.video.huoxbao.util.toast
import cn.com.norvarex.video.huoxbao.util.shareToast
import cn.com.norvarex.video.huoxbao.util.onClick
import cn.com.norvarex.video.huoxbao.util.delegate.extraDelegate

import com.chad.library.adapter.base.BaseQuickAdapter

import kotlinx.android.synthetic.main.fragment_video_list.*

/**
 * A simple [Fragment] subclass.
 * Use the [VideoListFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class VideoListFragment : BaseLifecycleFragment<VideoListPresenter>(), IVideoView {

    companion object {
        const val ARG_CHANNEL_ID = "channel_id"
        const val ARG_ONLY_COLLECTED = "only_collected"
        const val EXTRA_PLAYER_VIDEO_ID = "player_video_id"
        const val EXTRA_PLAYER_VIDEO_LIKE = "video_like"
        private const val REQUEST_CODE_PLAYER = 1003
        /**
         * Both arguments have defaults, so newInstance() gives channel "" with collected mode off.
         * The values are read back lazily through extraDelegate.
         */
        fun newInstance(channelId: String = "", onlyCollect: Boolean = false): VideoListFragment {
            val videoListFragment = VideoListFragment()
            val bundle = Bundle()
            bundle.putString(ARG_CHANNEL_ID, channelId)
            bundle.putBoolean(ARG_ONLY_COLLECTED, onlyCollect)
            videoListFragment.arguments = bundle
            return videoListFragment
        }
    }


    override fun getLayoutId() = R.layout.fragment_video_list
    override fun createPresenter(): VideoListPresenter = VideoListPresenter(this)
    private val mHomeAdapter by lazy { HomeAdapter() }
    private val mChannelId: String by extraDelegate(ARG_CHANNEL_ID, "")
    private val mOnlyCollected: Boolean by extraDelegate(ARG_ONLY_COLLECTED, false)
    // mIsPrepare is set once the view is built and mIsVisible follows the visibility hint;
    // lazyLoad needs both, plus mIsFirstLoad, before it loads.
    private var mIsPrepare = false
    private var mIsVisible = false
    internal var mIsFirstLoad = true
    private var mShareDialog: ShareDialog? = null
    // Holds one position-to-item entry for the video whose login or share flow is in progress, so
    // onActivityResult and onResume can act on it later.
    private var mCurVideoData: Map<Int, VideoDataListItem>? = null
    private var mIsShareVideo = false
    private val videoIds = ArrayList<String>()
    // The index just after the last reported item, or 0 before anything has been reported;
    // countExposureVideoIds sets it to currentMaxTrackPosition + 1.
    private var historyTrackPosition = 0
    private var currentMaxTrackPosition = 0
    // Set when load-more fires while the list is still settling, so exposure is reported only once
    // scrolling goes idle.
    private var mDelayTrackData = false
    private var mBannerUrl:String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        mIsPrepare = true
        // In collected mode the first load comes from onHiddenChanged instead.
        if(!mOnlyCollected) lazyLoad()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mShareDialog = null
        // The adapter is a fragment field and outlives this view, so listeners that reference the
        // old list are detached here.
        onClick(iv_home_refresh, null)
        swipe_target.clearOnScrollListeners()
        mHomeAdapter.onItemChildClickListener = null
        mHomeAdapter.setOnLoadMoreListener(null, null)
    }

    override fun onResume() {
        super.onResume()
        if (mIsShareVideo) {
            //分享视频后，上报后台
            mCurVideoData?.entries?.forEach { mPresenter?.shareVideo(it.value.id) }
            mIsShareVideo = false
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            mIsVisible = true
            lazyLoad()
        } else {
            mIsVisible = false
            // Leaving the screen flushes exposure for everything seen so far.
            countExposureVideoIds()
        }
    }

    override fun showShareSuccess(total: Int) {
        shareToast { setText(total.toString()) }
    }

    override fun updatePraiseStat(videoId: String, praised: Boolean, position: Int) {
        // Uses the position the presenter was given, so if the list was replaced in the meantime,
        // a different item may be updated.
        if (activity != null && activity!!.isFinishing) return
        val videoItem = mHomeAdapter.getItem(position)
        if (videoItem != null) {
            if (praised) {
                //点赞
                TrackProvider.cat22(videoItem.id, if (mOnlyCollected) "collect" else mChannelId)
            } else {
                //取消点赞
                TrackProvider.cat23(videoItem.id, if (mOnlyCollected) "collect" else mChannelId)
            }
            // Overwrites the optimistic toggle from handleFavoriteClick with the state reported
            // back.
            videoItem.isCollected = praised
            mHomeAdapter.notifyItemChanged(position)
        }
    }

    override fun setNewData(list: List<VideoDataListItem>?) {
        if (activity != null && activity!!.isFinishing) return
        mBannerUrl =  mPresenter?.mBannerUrl
        // A new list starts tracking over. The first items count as seen: size 1 gives 0, size 2
        // gives 1, 5 items give 2, and an empty list gives -1, so nothing is reported.
        currentMaxTrackPosition = 0
        historyTrackPosition = 0
        list?.let {
            mHomeAdapter.setNewData(it)
            // The empty view is built only once and reused for later refreshes.
            if (mHomeAdapter.emptyView == null) {
                mHomeAdapter.emptyView = createEmptyView()
            }
            currentMaxTrackPosition = if (list.size <= 2) list.size - 1 else 2
        }
        swipe_target.smoothScrollToPosition(0)
        if(mOnlyCollected){
            val idList = mutableListOf<String>()
            list?.forEach {
                idList.add(it.id.toString())
            }
            if(idList.isNotEmpty()) {
                // Ids are sent as one string: the list [12, 34] becomes "12, 34".
                TrackProvider.cat0("collect",idList.toString().replace("[", "").replace("]", ""))
            }
        }
    }

    override fun addData(list: List<VideoDataListItem>?) {
        if (activity != null && activity!!.isFinishing) return
        // A non-empty page is appended, an empty page ends load-more, and a null list marks the
        // request as failed.
        list?.run {
            if (size > 0) {
                mHomeAdapter.loadMoreComplete()
                mHomeAdapter.addData(this)
            } else {
                mHomeAdapter.loadMoreEnd()
            }
        }
        if (list == null) {
            mHomeAdapter.loadMoreFail()
        }
        // Collected mode reports only the ids in the newly loaded page.
        if(mOnlyCollected){
            val idList = mutableListOf<String>()
            list?.forEach {
                idList.add(it.id.toString())
            }
            if(idList.isNotEmpty()) {
                TrackProvider.cat0("collect",idList.toString().replace("[", "").replace("]", ""))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (activity != null && activity!!.isFinishing) return
            when (requestCode) {
                // 登录页返回，继续之前的点赞
                PersonalActivity.REQUEST_CODE_LOGIN -> {
                    // Returning from login carries on with the favorite tap that was stored before
                    // login began.
                    mCurVideoData?.entries?.forEach { handleFavoriteClick(it.value, it.key) }
                }
                REQUEST_CODE_PLAYER -> {
                    // The player returns the video id, with 0 if absent, and its final like state;
                    // the matching item is found by id and not by position, because the list may
                    // have changed.
                    val videoId = data?.getIntExtra(EXTRA_PLAYER_VIDEO_ID, 0)
                    var changedItem: VideoDataListItem? = null
                    for (it in mHomeAdapter.data) {
                        if (videoId != null && it.id == videoId) {
                            changedItem = it
                            break
                        }
                    }
                    changedItem?.also {
                        // Keeps the current state if the extra is missing.
                        it.isCollected = data?.getBooleanExtra(EXTRA_PLAYER_VIDEO_LIKE, it.isCollected) ?: it.isCollected
                        val position = mHomeAdapter.data.indexOf(it)
                        mHomeAdapter.notifyItemChanged(position)
                    }
                }
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (mOnlyCollected) {
                // Each time the collected list is shown again it reloads, so videos collected
                // elsewhere appear.
                mPresenter?.loadList(mChannelId, isRecommendPage(), true,true)
            }
        }
    }

    private fun lazyLoad() {
        if (mIsPrepare && mIsVisible && mIsFirstLoad) {
            // The third argument is true here and false in the load-more listener; the fourth
            // limits loading to collected videos.
            mPresenter?.loadList(mChannelId, isRecommendPage(), true, mOnlyCollected)
            mIsFirstLoad = false
        }
    }

    private fun initView() {

        swipe_target.apply {
            layoutManager = LinearLayoutManager(activity)
            mHomeAdapter.setCollect(mOnlyCollected)
            adapter = mHomeAdapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            addOnScrollListener(object :RecyclerView.OnScrollListener(){
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    recyclerView?.run {
                        val manager = layoutManager as LinearLayoutManager
                        when (newState) {
                            RecyclerView.SCROLL_STATE_IDLE -> {
                                val lastVisibleItemPosition = manager.findLastVisibleItemPosition()
                                // Before the first report, the farthest seen position can only
                                // grow. After a report it follows the last visible item, so
                                // scrolling back up can lower it below historyTrackPosition.
                                if (historyTrackPosition > 0) {
                                    currentMaxTrackPosition = lastVisibleItemPosition
                                }else{
                                    if (lastVisibleItemPosition > currentMaxTrackPosition) { // 设置最大查看 item
                                        currentMaxTrackPosition = lastVisibleItemPosition
                                    }
                                }
                                // Finishes the exposure report that was put off while load-more
                                // fired during a fling.
                                if(mDelayTrackData){
                                    countExposureVideoIds()
                                    mDelayTrackData = false
                                }
                            }
                        }
                    }
                }
            })
        }

        mHomeAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                mPresenter?.loadList(mChannelId, isRecommendPage(), false,mOnlyCollected)
                // While a fling is still settling, the final visible position is not known yet, so
                // the report waits for the idle callback.
                when(swipe_target.scrollState){
                    RecyclerView.SCROLL_STATE_SETTLING->{
                        mDelayTrackData = true
                    }
                    else ->{
                        mDelayTrackData = false
                        countExposureVideoIds()
                    }
                }
            }
        }, swipe_target)
        // Load-more starts when two items remain before the end of the list.
        mHomeAdapter.setPreLoadNumber(2)
        mHomeAdapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = adapter.getItem(position)
                when (view.id) {
                    R.id.rl_item_content -> {
                        if (item is VideoDataListItem) {
                            startActivityForResult(Intent(activity, VideoPlayActivity::class.java).apply {
                                putExtra("_video_item", item)
                                putExtra(VideoPlayActivity.PARAMS_SOURCE, if(mOnlyCollected) "collect" else mChannelId)
                                // The player gets the item, the source ("collect" or the channel
                                // id), whether this is the first row, and the banner URL. Its
                                // result comes back under REQUEST_CODE_PLAYER.
                                putExtra("_first_position", position == 0)
                                putExtra("_banner_url",mBannerUrl)
                            }, REQUEST_CODE_PLAYER)
                        }
                    }
                    R.id.view_home_item_favorite_cover -> {
                        if (item is VideoDataListItem) {
                            if (!LoginUtil.isLogin()) {
                                // Not logged in: the tapped item is stored and login starts;
                                // onActivityResult retries the toggle after RESULT_OK.
                                mCurVideoData = mutableMapOf(position to item)
                                startActivityForResult(Intent(activity, PersonalActivity::class.java), PersonalActivity.REQUEST_CODE_LOGIN)
                            } else {
                                handleFavoriteClick(item, position)
                            }
                        }

                    }
                    R.id.tv_home_list_share -> {
                        // Ignores taps while a share dialog is already showing.
                        if (mShareDialog != null && mShareDialog!!.isAdded) return
                        if (!checkPlatformValid()) {
                            toast { setRes(R.string.share_wx_not_unavailable) }
                            return
                        }
                        if (item is VideoDataListItem) {
                            mCurVideoData = mutableMapOf(position to item)
                            mShareDialog = ShareDialog.instance(ShareData(item.id, item.title, item.description, item.preview, null, null), null, false, item.url)
                            mShareDialog?.show(fragmentManager, "share_wx")
                            // The share is reported to the presenter on the next onResume only
                            // while the stored flag "share_reward_has_end" is false.
                            mIsShareVideo = !SpUtils.getBoolean(NorvarexApp.mApplication, "xhb_sp_file", "share_reward_has_end", false)
                            TrackProvider.cat8(item.id,if(mOnlyCollected)"collect" else mChannelId)
                        }
                    }
                    R.id.viv_home_banner -> {
                        startActivity(Intent(activity, InviteActivity::class.java))
                    }
                }
            }
        }
        if(mOnlyCollected){
            gp_home_video_list_refresh.visibility = View.GONE
        }else{
            gp_home_video_list_refresh.visibility = View.VISIBLE
            // Exposure on the old list is reported first, because the reload's setNewData resets
            // both tracking positions.
            onClick(iv_home_refresh, 1000L){
                countExposureVideoIds()
                mPresenter?.loadList(mChannelId, isRecommendPage(), true)
            }
        }
    }

    //点赞处理
    private fun handleFavoriteClick(videoItem: VideoDataListItem, position: Int) {
        // The request is sent and the item is flipped at once; updatePraiseStat later sets the
        // state the presenter reports back.
        mPresenter?.videoPraise(videoItem.id.toString(), position)
        videoItem.isCollected = !videoItem.isCollected
        mHomeAdapter.notifyItemChanged(position)
    }

    private fun createEmptyView(): View {
        val inflate = LayoutInflater.from(context).inflate(R.layout.layout_home_no_remommed, null, false)
        // The recommend channel gets its own empty-list text.
        inflate.findViewById<TextView>(R.id.tv_home_empty).text =
                if (isRecommendPage()) {
                    getString(R.string.home_list_recommend_empty)
                } else {
                    getString(R.string.home_list_empty)
                }
        return inflate
    }

    private fun isRecommendPage():Boolean{
        // Channel id "1" is treated as the recommend page for both loadList and the empty-list
        // text.
        return mChannelId == "1"
    }

    /**
     * 统计曝光的视频 id
     */
    private fun countExposureVideoIds() {
        // Collected mode never reports exposure here; setNewData and addData send its ids instead.
        if(mOnlyCollected) return
        // Nothing is reported while the farthest seen position is 0 or -1, and
        // historyTrackPosition stays as it is.
        if (currentMaxTrackPosition > 0) {
            if (historyTrackPosition > 0) { // 有历史加载数据
                val max = maxOf(currentMaxTrackPosition, historyTrackPosition)
                val min = minOf(currentMaxTrackPosition, historyTrackPosition)
                // Reports the span between the two positions in either order: history 5 and
                // current 9 give 5..9, and history 5 and current 3 give 3..5. When both are equal
                // and at least 2, such as 6, the range widens to 4..6.
                val range = if (min == max && min >= 2) IntRange(min - 2, max) else IntRange(min, max)
                range.forEach {
                    // Positions past the current data are skipped, and so are ids of 0 or less.
                    if (it < mHomeAdapter.data.size) {
                        val videoId = mHomeAdapter.data[it].id
                        if (videoId > 0) {
                            videoIds.add(videoId.toString())
                        }
                    }
                }
            }else{
                // With currentMaxTrackPosition above 0 this is simply 0..currentMaxTrackPosition,
                // for example 0..2 after the first page.
                IntRange(minOf(currentMaxTrackPosition,0), maxOf(currentMaxTrackPosition,0)).forEach {
                    if (it < mHomeAdapter.data.size) {
                        val videoId = mHomeAdapter.data[it].id
                        if (videoId > 0) {
                            videoIds.add(videoId.toString())
                        }
                    }
                }
            }
            val watchVideos = videoIds.toString().replace("[", "").replace("]", "")
            TrackProvider.cat0(mChannelId, watchVideos)
            videoIds.clear()
            // The next report starts just after the last reported item, for example 3 after
            // reporting 0..2.
            historyTrackPosition = currentMaxTrackPosition + 1
        }
    }

}
