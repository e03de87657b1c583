/*
 * Drives phone-number binding for an IAccountBindingView. It checks whether a number is already
 * registered, requests a verification code through a GetCodeModel taken from the view's ViewModel
 * scope, then binds using the code and an MD5-encoded password. Each step observes LiveData with
 * the view as lifecycle owner.
 */
package cn.com.norvarex.video.huoxbao.user.presenter

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

import cn.com.norvarex.video.huoxbao.common.base.BasePresenter
import cn.com.norvarex.video.huoxbao.model.GetCodeModel
import cn.com.norvarex.video.huoxbao.provider.Status
import cn.com.norvarex.video.huoxbao.user.IAccountBindingView
import cn.com.norvarex.video.huoxbao.user.repo.AccountRepo
import cn.com.norvarex.video.huoxbao.util.encodePwdWithMD5

class AccountBindingPresenter(view: IAccountBindingView) : BasePresenter<IAccountBindingView>(view) {
    /**
     * Starts true. Updated on every code-model emission.
     */
    var verificationReset = true
    private val mAccountRepo: AccountRepo by lazy {
        AccountRepo()
    }
    /**
     * Number sent by bindPhoneNum. It is empty until assigned.
     */
    var mPhoneNum = ""

    fun checkPhoneNoExist(phoneNo: String) {
        // Loading shows the spinner. Every other state hides it and reports validity along with
        // the message.
        mAccountRepo.checkExist(phoneNo).observe(getMView(), Observer { res ->
            res?.apply {
                if (this.status == Status.LOADING)
                    getMView().showLoading()
                else getMView().hideLoading()
                // The number is usable only when the server reports it as not yet registered
                getMView().validated(res.status == Status.SUCCESS && res.data == false, res.msg)
            }
        })
    }

    /**
     * Precondition: the view must be a FragmentActivity or Fragment, otherwise the cast of null
     * throws.
     */
    fun obtainVerification(phoneNo: String) {
        (when (mView) {
            is FragmentActivity -> ViewModelProviders.of(mView).get(GetCodeModel::class.java)
            is Fragment -> ViewModelProviders.of(mView).get(GetCodeModel::class.java)
            else -> null
        } as GetCodeModel).run {
            mCodeType = "bind_phone"
            mPhoneNum = phoneNo
            this.loadData().observe(getMView(), Observer {
                // True only when the model emits -1. Null or any other value sets it false.
                verificationReset = it != null && it == -1
                it?.apply {
                    getMView().awaitVerification(this)
                }
            })
        }
    }

    fun bindPhoneNum(verification: String, password: String) {
        // The password is MD5-encoded before sending. Any non-loading state, including failure,
        // passes data and msg to the view.
        mAccountRepo.bindPhoneNo(mPhoneNum, verification,password.encodePwdWithMD5())
                .observe(getMView(), Observer {
                    it?.apply {
                        if (status == Status.LOADING) {
                            getMView().showLoading()
                        } else {
                            getMView().hideLoading()
                            getMView().bindPhoneNumResult(it.data, it.msg)
                        }
                    }
                })
    }
}
