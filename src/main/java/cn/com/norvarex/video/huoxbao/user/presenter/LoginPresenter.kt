/*
 * Drives the login screen by observing LiveData from AccountRepo, tied to the view's lifecycle,
 * and mapping LOADING, SUCCESS and ERROR onto showLoading, hideLoading and view callbacks. Both
 * login paths hand a token to LoginUtil, then watch the local account table and call checkUserInfo
 * only once it emits a non-null account. checkUserInfo fetches personal data and, on success,
 * reports loginSucceed and posts a LoginEvent.
 */
package cn.com.norvarex.video.huoxbao.user.presenter

import android.arch.lifecycle.Observer
import cn.com.taldavia.common.log.Logger
import cn.com.norvarex.video.huoxbao.app.event.LoginEvent
import cn.com.norvarex.video.huoxbao.app.event.sendWithEventBus
import cn.com.norvarex.video.huoxbao.common.base.BasePresenter
import cn.com.norvarex.video.huoxbao.data.LoginInfo
import cn.com.norvarex.video.huoxbao.database.NorvarexDatabase
import cn.com.norvarex.video.huoxbao.database.dao.AccountDao
import cn.com.norvarex.video.huoxbao.provider.Status
import cn.com.norvarex.video.huoxbao.user.ILoginView
import cn.com.norvarex.video.huoxbao.user.repo.AccountRepo
import cn.com.norvarex.video.huoxbao.util.LoginUtil
import com.jalnedor.core.extension.kotlin.common.toNotNullString as nullToEmpty

class LoginPresenter(view: ILoginView) : BasePresenter<ILoginView>(view) {

    private val mAccountRepo: AccountRepo by lazy {
        AccountRepo()
    }

    private val mAccountDao: AccountDao by lazy {
        // Taken from the database singleton; the account table it queries gates the user-info
        // request.
        NorvarexDatabase.getInstance().accountDao()
    }

    fun checkUserExist(phone: String) {
        // A null resource or an unlisted status does nothing; ERROR only hides loading and shows
        // no message.
        mAccountRepo.checkExist(phone).observe(mView, Observer {
            when (it?.status) {
                Status.LOADING -> mView.showLoading()
                Status.SUCCESS -> {
                    mView.hideLoading()
                    mView.userIsExist(it.data)
                }
                Status.ERROR -> mView.hideLoading()
                else -> Unit
            }
        })
    }

    fun login(info: LoginInfo) {
        mAccountRepo.loginWithAccount(info).observe(mView, Observer {
            when (it?.status) {
                Status.LOADING -> mView.showLoading()
                Status.SUCCESS -> {
                    // Without a token, nothing is recorded and the account lookup is skipped;
                    // loading ends.
                    val token = it.data ?: return@Observer mView.hideLoading()
                    // A null user name goes through nullToEmpty before being recorded with the
                    // token.
                    LoginUtil.login(info.userName.nullToEmpty(), token)

                    //查询数据库，看是否有当前token对应的用户，如果没有，那么等待本地的完成之后再请求用户信息
                    val accountLiveData = mAccountDao.query4LiveData()
                    accountLiveData.observe(mView, Observer {
                        // A null emission means no local account row exists yet, so keep waiting
                        // for the next one.
                        it ?: return@Observer
                        // Detach before continuing so later table changes cannot call
                        // checkUserInfo again; this removes every observer mView holds on this
                        // LiveData.
                        accountLiveData.removeObservers(mView)
                        checkUserInfo(token)

                    })
                }
                Status.ERROR -> mView.hideLoading()
                else -> Unit
            }
        })
    }

    fun loginWithWechat(accessToken: String, openId: String) {
        mAccountRepo.loginAuthorize(accessToken, openId).observe(mView, Observer {
            when (it?.status) {
                Status.LOADING -> mView.showLoading()
                Status.SUCCESS -> {
                    // The login payload is nested one level deeper here; if it is missing, loading
                    // ends.
                    val loginData = it.data?.data ?: return@Observer mView.hideLoading()
                    // Unlike login, a null token does not stop the flow; nullToEmpty converts it
                    // and the flow goes on.
                    val token = loginData.token.nullToEmpty()

                    //查询数据库，看是否有当前token对应的用户，如果没有，那么等待本地的完成之后再请求用户信息
                    val accountLiveData = mAccountDao.query4LiveData()
                    accountLiveData.observe(mView, Observer {
                        it ?: return@Observer
                        accountLiveData.removeObservers(mView)
                        checkUserInfo(token)

                    })

                    // Runs after the account observer is registered; the account key is the openId
                    // with "wx" in front, so openId "abc" is recorded as "wxabc".
                    LoginUtil.login("wx" + openId, token)
                }

                Status.ERROR -> mView.hideLoading()
            }
        })
    }

    /**
     * 从网络获取用户信息并完成登录
     */
    private fun checkUserInfo(token: String) {
        // Set before personalLiveData is read, so anything that reads the flag through that getter
        // sees true.
        mAccountRepo.mNeedFromNet = true
        val liveData = mAccountRepo.personalLiveData
        liveData.observe(mView, Observer {
            Logger.log("checkUserInfo : status:${it?.status}")
            val status = it?.status ?: return@Observer
            when (status) {
                Status.SUCCESS -> {
                    mView.hideLoading()
                    // Loading ends first; the fetched data passed with the token may be null.
                    mView.loginSucceed(token, it.data)
                    LoginEvent().sendWithEventBus()
                }
                Status.LOADING -> mView.showLoading()
                Status.ERROR -> mView.hideLoading()
            }
        })
    }
}
