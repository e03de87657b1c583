package cn.com.norvarex.video.huoxbao.home.presenter

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import cn.com.norvarex.video.huoxbao.common.base.BasePresenter
import cn.com.norvarex.video.huoxbao.data.PersonalInfo
import cn.com.norvarex.video.huoxbao.home.IMineView
import cn.com.norvarex.video.huoxbao.model.CopywritingRepo
import cn.com.norvarex.video.huoxbao.provider.Resource
import cn.com.norvarex.video.huoxbao.provider.Status
import cn.com.norvarex.video.huoxbao.user.repo.AccountRepo
import com.jalnedor.core.extension.kotlin.common.toNotNullString as nullToEmpty

/**
 * The Mine tab: the profile from Room or the server, and the copywriting for inviting friends.
 */
class MinePresenter(mView: IMineView) : BasePresenter<IMineView>(mView) {

    private val mAccountRepo by lazy { AccountRepo() }
    private var mPersonalLiveData: LiveData<Resource<PersonalInfo>>? = null

    fun requestPersonalInfo(needFromNet: Boolean = true) {
        mAccountRepo.mNeedFromNet = needFromNet
        mPersonalLiveData = mAccountRepo.personalLiveData.apply {
            observe(mView, Observer<Resource<PersonalInfo>> {
                it ?: return@Observer
                when (it.status) {
                    Status.LOADING -> mView.showLoading()
                    else -> {
                        mView.hideLoading()
                        mView.setPersonalInfo(it.data)
                    }
                }
            })
        }
    }

    fun inviteWeChatFriends() {
        val repo = CopywritingRepo()
        repo.fetchCopywrtingFromLocal().observe(mView, Observer {
            // A missing local copy triggers a network fetch only while repo.mIsRetry is false.
            if (it == null && !repo.mIsRetry) repo.fetchCopywritingFromNet()
            val shareTask = it?.shareTask
            val shareInvite = it?.shareInvite
            if (shareTask != null && shareInvite != null) {
                mView.setShareData(shareTask, shareInvite, it.shoutudetail?.url.nullToEmpty())
            }
        })
    }

    /**
     * After logout the profile of the last user must not reach the view any more.
     */
    fun removeObserve() {
        mPersonalLiveData?.removeObservers(mView)
        mPersonalLiveData = null
    }
}
