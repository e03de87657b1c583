package cn.com.norvarex.video.huoxbao.home.presenter

import android.arch.lifecycle.Observer
import cn.com.norvarex.video.huoxbao.common.base.BasePresenter
import cn.com.norvarex.video.huoxbao.data.VideoDataListItem
import cn.com.norvarex.video.huoxbao.home.IVideoView
import cn.com.norvarex.video.huoxbao.provider.Resource
import cn.com.norvarex.video.huoxbao.provider.Status
import com.jalnedor.core.extension.kotlin.common.toNotNullString as nullToEmpty

class VideoPlayerPresenter(mView: IVideoView) : BasePresenter<IVideoView>(mView) {

    private val mVideoRepo: VideoRepo by lazy { VideoRepo() }
    private var mVideoIsLoading = false
    private var mLastVideoId = ""

    fun shareVideo(videoId: String) {
        if (videoId.isEmpty()) return
        mVideoRepo.videoShare(videoId).observe(mView, Observer {
            it?.data?.let { coin -> mView.showShareSuccess(coin) }
        })
    }

    fun videoPraise(id: String, praise: Boolean) {
        if (id.isEmpty()) return
        mVideoRepo.videoPraise(id).observe(mView, Observer {
            // Revert the shown praise state when the result differs from the requested one
            if (it?.data != praise) {
                mView.updatePraiseStat(id, !praise)
            }
        })
    }

    fun relatedVideoList(videoId: String, isRefresh: Boolean = false) {
        // Drops calls while a load is running; the flag is cleared only when a non-LOADING result
        // arrives.
        if (mVideoIsLoading) return
        mVideoIsLoading = true
        // Refresh restarts paging from an empty cursor; otherwise the cursor from the previous
        // page is sent.
        mLastVideoId = if (isRefresh) "" else mLastVideoId
        mVideoRepo.loadVideoList(mLastVideoId, videoId = videoId).observe(mView,
            Observer<Resource<List<VideoDataListItem>>> {
                if (it?.status == Status.LOADING) mView.showLoading()
                else {
                    mView.hideLoading()
                    // The response msg holds the cursor for the next page. An empty page or a
                    // failure keeps the cursor, so the next load asks for the same page again.
                    mLastVideoId = it?.msg?.takeIf { it.isNotEmpty() } ?: mLastVideoId
                    // Refresh replaces the list, paging appends to it.
                    if (isRefresh) mView.setNewData(it?.data) else mView.addData(it?.data)
                    mVideoIsLoading = false
                }
            })
    }
}
