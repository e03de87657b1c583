/*
 * Presenter for the login and registration screen. register runs a RegisterModel, and on a
 * non-empty token it waits for a non-null Account from the local database before calling
 * checkUserInfo. checkUserInfo forces a network profile fetch, saves the user id to shared
 * preferences, mounts it for tracking, then reports success to the view and posts a LoginEvent.
 * sendRegisterCode sets up a GetCodeModel with type "register" and forwards each non-null Int
 * result to the view. Both model lookups require mView to be a FragmentActivity or a Fragment. For
 * any other type the null is cast to the model type and throws.
 */
package cn.com.norvarex.video.huoxbao.user.presenter

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import cn.com.taldavia.common.log.Logger
import cn.com.taldavia.common.util.SpUtils
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.app.event.LoginEvent
import cn.com.norvarex.video.huoxbao.app.event.sendWithEventBus
import cn.com.norvarex.video.huoxbao.common.base.BasePresenter
import cn.com.norvarex.video.huoxbao.data.Account
import cn.com.norvarex.video.huoxbao.data.PersonalInfo
import cn.com.norvarex.video.huoxbao.data.RegisterInfo
import cn.com.norvarex.video.huoxbao.database.NorvarexDatabase
import cn.com.norvarex.video.huoxbao.model.GetCodeModel
import cn.com.norvarex.video.huoxbao.model.RegisterModel
import cn.com.norvarex.video.huoxbao.provider.Resource
import cn.com.norvarex.video.huoxbao.provider.Status
import cn.com.norvarex.video.huoxbao.provider.TrackProvider
import cn.com.norvarex.video.huoxbao.user.IRegisterView
import cn.com.norvarex.video.huoxbao.user.repo.AccountRepo
import cn.com.norvarex.video.huoxbao.util.LoginUtil
import com.jalnedor.core.extension.kotlin.common.toNotNullString as nullToEmpty

/**
 *登录注册页面presenter
 */
class RegisterPresenter(view: IRegisterView) : BasePresenter<IRegisterView>(view) {

    /**
     *注册
     */
    fun register(info: RegisterInfo) {
        (when (mView) {
            is android.support.v4.app.FragmentActivity -> ViewModelProviders.of(mView).get(RegisterModel::class.java)
            is android.support.v4.app.Fragment -> ViewModelProviders.of(mView).get(RegisterModel::class.java)
            else -> null
        } as RegisterModel).let {
            it.mRegisterInfo = info
            it.loadData().observe(mView, Observer<Resource<String>> {
                it?.run {
                    when (status) {
                        Status.LOADING -> mView.showLoading()

                        else -> {
                            // Null data and an empty string both count as no token. For example,
                            // "" becomes null, and the only effect is that loading is hidden.
                            val token = data?.let { if (it.isNotEmpty()) it else null }
                            if (token != null) {
                                // checkUserInfo runs only once this query emits a non-null
                                // Account. The observers are removed on that first emission, so
                                // later account changes do not repeat the check.
                                val accountLiveData = NorvarexDatabase.getInstance().accountDao().query4LiveData()
                                accountLiveData.observe(mView, Observer<Account?> {
                                    it?.apply {
                                        accountLiveData.removeObservers(mView)
                                        checkUserInfo(token)
                                    }
                                })
                                // Called after the account observer is attached. The profile check
                                // waits for that observer, not for this call.
                                LoginUtil.login(nullToEmpty(info.userName), token)
                            } else{
                                mView.hideLoading()
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     *发送验证码
     */
    fun sendRegisterCode(phone: String, needRetry: Boolean = false) {

        (when (mView) {
            is android.support.v4.app.FragmentActivity -> ViewModelProviders.of(mView).get(GetCodeModel::class.java)
            is android.support.v4.app.Fragment -> ViewModelProviders.of(mView).get(GetCodeModel::class.java)
            else -> null
        } as GetCodeModel).apply {
            mCodeType = "register"
            mPhoneNum = phone
            // isSending is cleared only when needRetry is true. Otherwise the model keeps whatever
            // isSending value it already had.
            if (needRetry) {
                isSending = false
            }
            // Null results are dropped, so only non-null codes reach sendCodeResponse.
            loadData().observe(mView, Observer<Int> {
                it?.apply {
                    mView.sendCodeResponse(this)
                }
            })
        }
    }

    /**
     * Uses a fresh AccountRepo with mNeedFromNet set to true, so the profile is always requested
     * from the network here.
     */
    fun checkUserInfo(token: String) {
        AccountRepo().apply {
            mNeedFromNet = true
            personalLiveData.observe(mView, Observer<Resource<PersonalInfo>> {
                Logger.log("checkUserInfo : status:" + it?.status)
                // A null resource falls into the else branch: loading is hidden and
                // registerSucceed is still called.
                when (it?.status) {
                    Status.LOADING -> {
                        mView.showLoading()
                    }
                    else -> {
                        mView.hideLoading()
                        // When data is missing, the id is not saved and tracking is skipped, but
                        // registerSucceed and the LoginEvent still follow.
                        it?.data?.let {
                            val userId = it.id
                            // The id is stored under key "user_id" in the preference file
                            // "xhb_sp_file".
                            SpUtils.putInt(NorvarexApp.mApplication, "xhb_sp_file", "user_id", userId)
                            TrackProvider.mountUser(userId.toString())
                        }
                        mView.registerSucceed(token)
                        sendWithEventBus(LoginEvent())
                    }
                }
            })
        }
    }
}
