package cn.com.norvarex.video.huoxbao.user.presenter

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import cn.com.norvarex.video.huoxbao.common.base.BasePresenter
import cn.com.norvarex.video.huoxbao.data.ResetPasswordData
import cn.com.norvarex.video.huoxbao.model.GetCodeModel
import cn.com.norvarex.video.huoxbao.model.UpdatePasswordModel
import cn.com.norvarex.video.huoxbao.provider.Resource
import cn.com.norvarex.video.huoxbao.provider.Status
import cn.com.norvarex.video.huoxbao.user.IFindPasswordView

/**
 * Forgotten and reset password: the SMS code with action reset_password, then the new password.
 */
class FindPasswordPresenter(view: IFindPasswordView) : BasePresenter<IFindPasswordView>(view) {

    fun sendCode(phone: String, needRetry: Boolean = false) {
        model(GetCodeModel::class.java).apply {
            mCodeType = "reset_password"
            mPhoneNum = phone
            if (needRetry) {
                isSending = false
            }
            loadData().observe(mView, Observer<Int> {
                it?.apply { mView.sendCodeResponse(this) }
            })
        }
    }

    fun resetPassword(info: ResetPasswordData) {
        model(UpdatePasswordModel::class.java).apply {
            mPasswordInfo = info
            loadData()
            mLiveData?.observe(mView, Observer<Resource<String>> {
                when (it?.status) {
                    Status.LOADING -> mView.showLoading()
                    Status.SUCCESS -> {
                        mView.hideLoading()
                        mView.resetPasswordSucceed(it.data)
                    }
                    else -> {
                        mView.hideLoading()
                        mView.resetPasswordFailed(it?.msg)
                    }
                }
            })
        }
    }

    private fun <T : ViewModel> model(clazz: Class<T>): T = when (mView) {
        is FragmentActivity -> ViewModelProviders.of(mView).get(clazz)
        else -> ViewModelProviders.of(mView as Fragment).get(clazz)
    }
}
