package cn.com.norvarex.video.huoxbao.home.presenter

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.Observer
import cn.com.taldavia.common.util.SpUtils
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.common.base.BasePresenter
import cn.com.norvarex.video.huoxbao.data.HOME_LIST_ITEM_TYPE_BANNER
import cn.com.norvarex.video.huoxbao.data.VideoDataListItem
import cn.com.norvarex.video.huoxbao.home.IVideoView
import cn.com.norvarex.video.huoxbao.provider.Status
import com.jalnedor.core.extension.kotlin.common.toNotNullString as nullToEmpty
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

/**
 * Channels, the video feed with its banner rows, likes, share rewards and the new-user red pack
 * for HomeFragment and VideoListFragment.
 */
class VideoListPresenter(mView: IVideoView) : BasePresenter<IVideoView>(mView) {

    private val mVideoRepo: VideoRepo by lazy { VideoRepo() }
    private val mBannerModel: BannerModel by lazy {
        BannerModel().apply {
            mLiveData.observe(mView, Observer { url -> if (url != null) mBannerUrl = url })
        }
    }
    private var mVideoIsLoading = false
    private var mLastVideoId = ""

    /**
     * The banner shown as a feed row on the recommend page and handed on to the player; empty
     * when the server has none.
     */
    var mBannerUrl: String? = null

    fun getChannels() {
        mVideoRepo.loadChannelList().observe(mView, Observer {
            // Channels that came while the page was covered (by the login page, say) arrive as it starts
            // again, inside the activity's fragment transaction, where the pager can't add its pages: they
            // are set just after it.
            if (it?.status == Status.SUCCESS) it.data?.let { list ->
                launch(UI) { if (mView.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) mView.setChannelData(list) }
            }
        })
    }

    fun loadList(channelId: String, isRecommend: Boolean, isRefresh: Boolean, onlyCollected: Boolean = false) {
        if (mVideoIsLoading) return
        mVideoIsLoading = true
        if (isRefresh) mLastVideoId = ""
        mVideoRepo.mOnlyCollect = onlyCollected
        if (!isRefresh || !isRecommend || onlyCollected) return fetchList(channelId, isRecommend, isRefresh)
        // A refreshed recommend page waits for the banner answer (empty when there is none), so
        // its row can go into the first page.
        mBannerModel.getBanner()
        mBannerModel.mLiveData.observe(mView, object : Observer<String> {
            override fun onChanged(url: String?) {
                if (url == null) return
                mBannerModel.mLiveData.removeObserver(this)
                fetchList(channelId, isRecommend, isRefresh)
            }
        })
    }

    private fun fetchList(channelId: String, isRecommend: Boolean, isRefresh: Boolean) {
        mVideoRepo.loadVideoList(mLastVideoId, channelId).observe(mView, Observer {
            if (it?.status == Status.LOADING) return@Observer
            mVideoIsLoading = false
            // The response msg holds the id of the last row: the cursor of the next page. An empty
            // page keeps the cursor.
            if (it?.status == Status.SUCCESS && !it.msg.isNullOrEmpty()) mLastVideoId = it.msg.nullToEmpty()
            val list = it?.data?.toMutableList()
            val banner = mBannerUrl
            if (isRefresh && isRecommend && list != null && list.isNotEmpty() && !banner.isNullOrEmpty()) {
                list.add(minOf(2, list.size), VideoDataListItem(HOME_LIST_ITEM_TYPE_BANNER, banner))
            }
            if (isRefresh) mView.setNewData(list ?: mutableListOf()) else mView.addData(list)
        })
    }

    fun videoPraise(id: String, position: Int) {
        if (id.isEmpty()) return
        mVideoRepo.videoPraise(id).observe(mView, Observer {
            it?.data?.let { praised -> mView.updatePraiseStat(id, praised, position) }
        })
    }

    fun shareVideo(videoId: Int) {
        mVideoRepo.videoShare(videoId.toString()).observe(mView, Observer {
            it?.data?.let { coin -> mView.showShareSuccess(coin) }
        })
    }

    fun checkRedPackStatus() {
        mVideoRepo.queryRedPackForGreenHand().observe(mView, Observer { resource ->
            if (resource == null || resource.status == Status.LOADING) return@Observer
            when (resource.data) {
                true -> mView.showRedPack()
                // The server says the red pack is no longer offered: stop asking for it.
                false -> markRedPackReceived()
            }
        })
    }

    fun getRedPack() {
        mVideoRepo.getRedPackForGreenHand().observe(mView, Observer {
            if (it == null || it.status == Status.LOADING) return@Observer
            it.data?.let { rewardDetail ->
                markRedPackReceived()
                mView.showRedPackResult(rewardDetail.coin)
            }
        })
    }

    private fun markRedPackReceived() {
        SpUtils.putBoolean(NorvarexApp.mApplication, "xhb_sp_file", "has_receive_red_pack", true)
    }
}
