/*
 * Loads growth records for the view, sending a fresh first page to setCoinList and later pages to
 * addCoinList.
 */
package cn.com.norvarex.video.huoxbao.tree.presenter

import android.arch.lifecycle.Observer
import cn.com.norvarex.video.huoxbao.common.base.BasePresenter
import cn.com.norvarex.video.huoxbao.model.MSG_ADD_DATA
import cn.com.norvarex.video.huoxbao.model.MSG_NEW_DATA
import cn.com.norvarex.video.huoxbao.tree.IGrowthRecordView

class GrowthRecordPresenter(mView: IGrowthRecordView) : BasePresenter<IGrowthRecordView>(mView) {

    private val mAssetsRepo: AssetsRepo by lazy {
        AssetsRepo()
    }

    /**
     * needRetry 是否需要从头获取
     */
    fun requestGrowthRecord(needRetry: Boolean = false) {
        if (needRetry) {
            // Resetting the cursor makes the repository fetch from the top and tag the result
            // MSG_NEW_DATA.
            mAssetsRepo.mCoinLastId = -1
        }
        // Each call observes a new LiveData tied to the view's lifecycle, and any message other
        // than the two tags is ignored.
        mAssetsRepo.requestCoinList().observe(mView, Observer {
            when (it?.msg) {
                MSG_ADD_DATA -> mView.addCoinList(it.data?.list)
                MSG_NEW_DATA -> mView.setCoinList(it.data)
            }
        })
    }
}
