/*
 * Drives the personal-info view by observing LiveData from repositories, scoped to the view's
 * lifecycle, and turning each resource status into loading indicators, toasts or view setters. One
 * lazily created AccountRepo is shared by the bind, fetch and update calls. A successful WeChat
 * bind triggers a fresh profile fetch. A finished update, whether it succeeded or failed, passes
 * null to setPersonalInfo.
 */
package cn.com.norvarex.video.huoxbao.user.presenter

import android.arch.lifecycle.Observer
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.base.BasePresenter
import cn.com.norvarex.video.huoxbao.data.CopyData
import cn.com.norvarex.video.huoxbao.data.PersonalInfo
import cn.com.norvarex.video.huoxbao.model.CopywritingRepo
import cn.com.norvarex.video.huoxbao.provider.Resource
import cn.com.norvarex.video.huoxbao.provider.Status
import cn.com.norvarex.video.huoxbao.user.IPersonalInfoView
import cn.com.norvarex.video.huoxbao.user.model.AccountBoundResp
import cn.com.norvarex.video.huoxbao.user.repo.AccountRepo
import cn.com.norvarex.video.huoxbao.util.toast
import com.jalnedor.core.extension.kotlin.common.toNotNullString as nullToEmpty

class PersonalInfoPresenter(mView: IPersonalInfoView) : BasePresenter<IPersonalInfoView>(mView) {

    /**
     * Created on first use and then reused, so the mNeedFromNet value written in
     * requestPersonalInfo stays on the same repo instance.
     */
    private val mAccountRepo by lazy {
        AccountRepo()
    }

    fun bindToWeChat(token: String, openId: String) {
        mAccountRepo.bindToWechat(token, openId).observe(mView, Observer<Resource<AccountBoundResp.AccountData>> { resource ->
            if (resource?.status == Status.SUCCESS) {
                toast { setRes(R.string.prompt_account_binding_succeed) }
                // The profile is fetched again after binding, from the network by default.
                requestPersonalInfo()
            } else {
                // Any status other than SUCCESS, including a null resource, ends here and shows
                // the resource's message as a toast.
                toast { setText(nullToEmpty(resource?.msg)) }
            }
        })
    }

    fun requestPersonalInfo(needFromNet: Boolean = true) {
        mAccountRepo.let {
            it.mNeedFromNet = needFromNet
            it.personalLiveData.observe(mView, Observer<Resource<PersonalInfo>> {
                it?.let {
                    when (it.status) {
                        Status.LOADING -> mView.showLoading()

                        else -> {
                            mView.hideLoading()
                            mView.setPersonalInfo(it.data)
                        }
                    }
                }
            })
        }
    }

    fun requestCopywriting(){
        CopywritingRepo().run {
            fetchCopywritingFromLocal().observe(mView, Observer<CopyData?>{
                // A null local copy starts a network fetch unless mIsRetry is already set. The
                // view still receives the null value first.
                if (it == null && !mIsRetry){
                    fetchCopywritingFromNet()
                }

                mView.setCopyWritingInfo(it)
            })
        }
    }

    fun updatePersonalInfo(params: Map<String, String>) {
        mAccountRepo.updateUserInfo(params).observe(mView, Observer<Resource<Any>> {
            it?.run {
                when (it.status) {
                    Status.LOADING -> mView.showLoading()
                    // ERROR and SUCCESS are handled the same way. Any other status is ignored.
                    Status.ERROR,
                    Status.SUCCESS -> {
                        mView.hideLoading()
                        mView.setPersonalInfo(null)
                    }
                    else -> {

                    }
                }
            }
        })
    }
}
