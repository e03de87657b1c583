package cn.com.norvarex.video.huoxbao.home.presenter

import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import android.arch.lifecycle.Observer
import cn.com.norvarex.video.huoxbao.common.base.BasePresenter
import cn.com.norvarex.video.huoxbao.data.PersonalInfo
import cn.com.norvarex.video.huoxbao.home.IMineView
import cn.com.norvarex.video.huoxbao.model.CopywritingRepo
import cn.com.norvarex.video.huoxbao.user.IPersonalInfoView
import cn.com.norvarex.video.huoxbao.user.presenter.PersonalInfoPresenter
import com.jalnedor.core.extension.kotlin.common.toNotNullString as nullToEmpty

/**
 * The Mine tab: the profile from Room or the server, and the copywriting for inviting friends.
 */
class MinePresenter(mView: IMineView) : BasePresenter<IMineView>(mView) {

    private var mProfileView: ProfileView? = null

    /**
     * PersonalInfoPresenter loads the profile; its view passes the calls on to the Mine view.
     */
    fun requestPersonalInfo(needFromNet: Boolean = true) {
        val profileView = mProfileView ?: ProfileView().also { mProfileView = it }
        profileView.presenter.requestPersonalInfo(needFromNet)
    }

    fun inviteWeChatFriends() {
        val repo = CopywritingRepo()
        repo.fetchCopywritingFromLocal().observe(mView, Observer {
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
     * After logout the profile of the last user must not reach the view any more, and no profile
     * is asked for without a session: the observation ends.
     */
    fun removeObserve() {
        mProfileView?.end()
        mProfileView = null
    }

    /**
     * Observes while the Mine view is started, until [removeObserve] ends it.
     */
    private inner class ProfileView : IPersonalInfoView, LifecycleOwner, GenericLifecycleObserver {
        private val registry = LifecycleRegistry(this)
        val presenter = PersonalInfoPresenter(this)

        init {
            mView.lifecycle.addObserver(this)
        }

        override fun getLifecycle(): Lifecycle = registry

        override fun onStateChanged(source: LifecycleOwner?, event: Lifecycle.Event) = registry.handleLifecycleEvent(event)

        fun end() {
            mView.lifecycle.removeObserver(this)
            registry.markState(Lifecycle.State.DESTROYED)
        }

        override fun showLoading() = mView.showLoading()

        override fun hideLoading() = mView.hideLoading()

        override fun setPersonalInfo(info: PersonalInfo?) = mView.setPersonalInfo(info)
    }
}
