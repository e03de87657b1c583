/*
 * Backs the tree tab view by subscribing it, as the lifecycle owner, to LiveData from the
 * repositories. While a resource is LOADING the view shows a spinner; any other status hides it
 * and forwards whatever data is present. Finishing the sign-in reward request always re-runs the
 * tab query, so the tab refreshes after both success and failure.
 */
package cn.com.norvarex.video.huoxbao.tree.presenter

import android.arch.lifecycle.Observer
import cn.com.norvarex.video.huoxbao.common.base.BasePresenter
import cn.com.norvarex.video.huoxbao.model.CopywritingRepo
import cn.com.norvarex.video.huoxbao.provider.Status
import cn.com.norvarex.video.huoxbao.tree.IHealthyTreeView

class HealthyTreePresenter(mView: IHealthyTreeView) : BasePresenter<IHealthyTreeView>(mView) {

    /**
     * Created on first use and shared by both queries.
     */
    private val mTreeRepo by lazy { TreeRepo() }

    fun queryTreeTabDetail() {
        mTreeRepo.queryTreeTabDetail().observe(mView, Observer {
            // A null emission is ignored, so loading stays unchanged.
            it ?: return@Observer
            when (it.status) {
                Status.LOADING -> mView.showLoading()
                else -> {
                    mView.hideLoading()
                    // An error resource carries no data, so only the spinner is hidden.
                    it.data?.let { mView.onLoadedData(it) }
                }
            }
        })
    }

    fun getSignInRewards() {
        mTreeRepo.getSignInRewards().observe(mView, Observer {
            it ?: return@Observer
            when(it.status) {
                Status.LOADING -> mView.showLoading()
                else -> {
                    mView.hideLoading()
                    // The reward popup appears only when a coin value exists.
                    it.data?.coin?.let { result -> mView.onObtainedSignInReward(result) }
                    // Refresh the tree tab once the reward request has finished
                    queryTreeTabDetail()
                }
            }
        })
    }

    fun inviteWeChatFriends() {
        val copywritingRepo = CopywritingRepo()
        // A null local copy triggers one network fetch, and only while mIsRetry is false.
        copywritingRepo.fetchCopywritingFromLocal().observe(mView, Observer {
            if(it == null) {
                if(!copywritingRepo.mIsRetry) {
                    copywritingRepo.fetchCopywritingFromNet()
                }
            }
            it?.let {
                mView.setShareData(it.shareTask, it.shareInvite, it.shoutudetail?.url)
            }
        })
    }
}
