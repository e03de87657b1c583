/*
 * Drives the main view's red pack flow: both methods observe a LiveData from VideoRepo with the
 * view as lifecycle owner, show loading while the status is LOADING, and hide it on any other
 * status before using the data.
 */
package cn.com.norvarex.video.huoxbao.home.presenter

import android.arch.lifecycle.Observer
import cn.com.norvarex.video.huoxbao.common.base.BasePresenter
import cn.com.norvarex.video.huoxbao.home.IMainView
import cn.com.norvarex.video.huoxbao.provider.Status

class MainPresenter(mView: IMainView) : BasePresenter<IMainView>(mView) {

    private val mVideoRepo: VideoRepo by lazy { VideoRepo() }

    fun checkRedPackStatus() {
        mVideoRepo.queryRedPackForGreenHand().observe(mView, Observer { resource ->
            if (resource == null) return@Observer
            when (resource.status) {
                Status.LOADING -> mView.showLoading()
                else -> {
                    mView.hideLoading()
                    resource.data?.let {
                        // Only true data shows the red pack; false or null leaves the view
                        // unchanged apart from hiding loading.
                        if (it) mView.showRedPack()
                    }
                }
            }
        })
    }

    fun getRedPack() {
        mVideoRepo.getRedPackForGreenHand().observe(mView, Observer {
            if (it == null) return@Observer
            when (it.status) {
                Status.LOADING -> mView.showLoading()
                else -> {
                    mView.hideLoading()
                    // When data is null, only the loading indicator is hidden.
                    it.data?.let { rewardDetail ->
                        mView.showRedPackResult(rewardDetail.`continue`, rewardDetail.coin)
                    }
                }
            }
        })
    }

}
