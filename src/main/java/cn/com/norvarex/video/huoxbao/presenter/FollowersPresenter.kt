/*
 * Connects an IFollowersView to a FollowersModel view model and to a CopywritingRepo through
 * LiveData, with the view as lifecycle owner. requestFollowerList sends model messages to
 * setNewData or addData. inviteWeChatFriends reads share text locally, may fetch it from the
 * network, and passes it to setShareData.
 */
package cn.com.norvarex.video.huoxbao.presenter

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import cn.com.norvarex.video.huoxbao.common.base.BasePresenter
import cn.com.norvarex.video.huoxbao.model.CopywritingRepo
import cn.com.norvarex.video.huoxbao.model.FollowersModel
import cn.com.norvarex.video.huoxbao.model.MSG_ADD_DATA
import cn.com.norvarex.video.huoxbao.model.MSG_NEW_DATA
import cn.com.norvarex.video.huoxbao.presenter.view.IFollowersView

class FollowersPresenter(view: IFollowersView) : BasePresenter<IFollowersView>(view) {

    fun requestFollowerList() {

        // mView must be a FragmentActivity or Fragment, because the null branch fails the non-null
        // cast.
        val model = when (mView) {
            is FragmentActivity -> ViewModelProviders.of(mView)[FollowersModel::class.java]
            is Fragment -> ViewModelProviders.of(mView)[FollowersModel::class.java]
            else -> null
        } as FollowersModel
        model.apply {
            loadData().observe(mView, Observer {
                // A null value or any other message is ignored. MSG_ADD_DATA passes only the
                // followers list for appending.
                when (it?.msg) {
                    MSG_NEW_DATA -> mView.setNewData(it.data)
                    MSG_ADD_DATA -> mView.addData(it.data?.followers)
                }
            })
        }
    }

    fun inviteWeChatFriends() {
        val repo = CopywritingRepo()
        repo.fetchCopywritingFromLocal().observe(mView, Observer {
            // A null local result starts a network fetch unless repo.mIsRetry is set. Non-null
            // data goes to the view.
            if (it == null && !repo.mIsRetry) repo.fetchCopywritingFromNet()
            it?.apply {
                mView.setShareData(it.shareTask, it.shareInvite)
            }
        })
    }
}
