/*
 * Wraps the account endpoints and a local DAO cache, giving callers results as LiveData of
 * Resource states. The personal-info stream is a mediator over the DAO's row query. When the row
 * is missing, or a refresh was requested, it fetches account info over the network and writes it
 * to the DAO rather than posting it. Success therefore reaches observers only through that query
 * source. Every other method makes a fresh LiveData per call, starts a request through the http
 * builder, and posts loading, success or error from its callbacks.
 */
package cn.com.norvarex.video.huoxbao.user.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import cn.com.taldavia.common.log.Logger
import cn.com.taldavia.common.request.HttpRequests
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.data.CheckUserExist
import cn.com.norvarex.video.huoxbao.data.LoginInfo
import cn.com.norvarex.video.huoxbao.data.LoginResponse
import cn.com.norvarex.video.huoxbao.data.PersonalDetail
import cn.com.norvarex.video.huoxbao.data.PersonalInfo
import cn.com.norvarex.video.huoxbao.data.ThirdAccount
import cn.com.norvarex.video.huoxbao.database.NorvarexDatabase
import cn.com.norvarex.video.huoxbao.database.dao.PersonalInfoDao
import cn.com.norvarex.video.huoxbao.provider.Resource
import cn.com.norvarex.video.huoxbao.provider.http
import cn.com.norvarex.video.huoxbao.user.model.AccountBoundResp
import cn.com.norvarex.video.huoxbao.util.LoginUtil
import cn.com.norvarex.video.huoxbao.util.conn.SimpleRespModel
import com.jalnedor.core.extension.kotlin.common.toNotNullString as nullToEmpty
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import java.util.concurrent.CopyOnWriteArrayList

class AccountRepo {

    /**
     * When true, a missing cached row is reported as an error instead of starting another fetch.
     */
    @Volatile
    private var mIsRetry = false
    /**
     * Set by callers to force one network refresh on the next emission of the cached row. The
     * observer clears it after starting the request, so later emissions use the cache again.
     */
    @Volatile
    var mNeedFromNet = false
    /**
     * Resolved on first use, which is the mPersonalResult initializer just below, so the database
     * instance is obtained while the repo is being constructed.
     */
    private val mPersonalDao: PersonalInfoDao by lazy {
        NorvarexDatabase.getInstance().personalInfoDao()
    }
    /**
     * One query source kept for the repo's lifetime; the getter re-registers this same object with
     * the mediator on every read.
     */
    private val mPersonalResult = mPersonalDao.query()
    private val mPersonalLiveData = MediatorLiveData<Resource<PersonalInfo>>()
    val personalLiveData: LiveData<Resource<PersonalInfo>>
        get() {
            // MediatorLiveData refuses to add the same source twice with a different observer.
            // Removing it first lets this getter be read any number of times, with each read
            // replacing the previous observer.
            mPersonalLiveData.removeSource(mPersonalResult)
            mPersonalLiveData.addSource(mPersonalResult) {
                // A forced refresh ignores the emitted row entirely and posts nothing itself; the
                // fetch posts loading, and the stored result comes back through the query.
                if (mNeedFromNet) {
                    userInfo()
                    mNeedFromNet = false
                } else {
                    if (it == null) {
                        if (mIsRetry) {
                            mPersonalLiveData.postValue(Resource.error())
                        } else {
                            userInfo()
                        }
                    } else {
                        // The payment and third-account lists are queried off the observer's
                        // thread. They are attached to the emitted row object before it is posted,
                        // so observers receive the row with both lists filled.
                        launch(CommonPool) {
                            it.payments = mPersonalDao.queryPayments()
                            it.thirdAccounts = mPersonalDao.queryThirdAccount()
                            mPersonalLiveData.postValue(Resource.success(it))
                        }
                    }
                }
            }
            return mPersonalLiveData
        }

    /**
     * Sends the bearer token from NorvarexApp and posts loading at start. A body whose data is
     * null, or a request error, posts error. Otherwise the lists and the row are stored, and no
     * success is posted here.
     */
    private fun userInfo() {
        http<PersonalDetail> {
            clazz = PersonalDetail::class.java
            request = HttpRequests.create("https://api.service.example/api/v2/account/info", mutableMapOf(
                    ("Authorization" to String.format("Bearer %s", NorvarexApp.getUserToken()))), mutableMapOf()).apply {
                setAuthorized(true)
            }
            startRequest = {
                mPersonalLiveData.postValue(Resource.loading())
            }
            finish = {
                Logger.log("getUserInfo finish ==== $it")
                it?.let { personalDetail ->
                    if (personalDetail.data == null) {
                        mPersonalLiveData.postValue(Resource.error())
                    } else {
                        mPersonalDao.run {
                            // entries without an account are dropped before storing
                            personalDetail.data.payments?.run {
                                // The copy's iterator walks a snapshot, so removing during forEach
                                // does not throw. For example, [a(account=x), b(account=null)]
                                // iterates both, removes b, and leaves size 1, so only [a] is
                                // inserted.
                                CopyOnWriteArrayList(this).run {
                                    forEach {
                                        if (null == it.account) {
                                            remove(it)
                                        }
                                    }
                                    // If every entry lacked an account, the list is empty and no
                                    // insert is made.
                                    if (size > 0) {
                                        insertPayments(this)
                                    }
                                }
                            }
                            personalDetail.data.thirdAccounts?.run {
                                CopyOnWriteArrayList(this).run {
                                    forEach {
                                        if (null == it.account) {
                                            remove(it)
                                        }
                                    }
                                    if (size > 0) {
                                        insertThirdAccount(this)
                                    }
                                }
                            }
                            // The row is written after its payment and third-account lists.
                            insertPersonalInfo(personalDetail.data)
                        }
                    }
                }
            }
            error = {
                mPersonalLiveData.postValue(Resource.error())
            }
        }
    }

    /**
     * Sends the token and openid as the third parameter of HttpRequests.create, with no auth
     * header. Any non-null body posts success with its message, whatever its status field holds;
     * only a null body or a request error posts error.
     */
    fun loginAuthorize(accessToken: String, openId: String): MutableLiveData<Resource<LoginResponse>> {
        val result = MutableLiveData<Resource<LoginResponse>>()
        http<LoginResponse> {
            clazz = LoginResponse::class.java
            request = HttpRequests.create("https://api.service.example/api/v2/auth/wechat/login", mutableMapOf(),
                    mutableMapOf(Pair("token", accessToken), Pair("openid", openId)))
            startRequest = {
                result.postValue(Resource.loading())
            }
            finish = {
                result.postValue(if (it != null) Resource.success(it, it.message) else Resource.error())
            }
            error = {
                result.postValue(Resource.error())
            }
        }
        return result
    }

    /**
     * The phone number is formatted into the request path. A null body or null data field yields
     * success(false), so error comes only from the error callback. No loading state is posted.
     */
    fun checkExist(phoneNo: String): MutableLiveData<Resource<Boolean>> {
        val res = MutableLiveData<Resource<Boolean>>()
        http<CheckUserExist> {
            request = HttpRequests.create(String.format("https://api.service.example/api/v2/account/phone/%s/exist", phoneNo))
            clazz = CheckUserExist::class.java
            finish = {
                res.postValue(Resource.success(it?.data ?: false))
            }
            error = {
                res.postValue(Resource.error())
            }
        }
        return res
    }

    /**
     * Success needs a non-null body with status 0, and only then is the stored phone updated,
     * before the result is posted. A non-zero status posts success(false) with the server message
     * rather than error.
     */
    fun bindPhoneNo(phoneNo: String, verification: String, password: String): MutableLiveData<Resource<Boolean>> {
        val res = MutableLiveData<Resource<Boolean>>()
        http<SimpleRespModel> {
            clazz = SimpleRespModel::class.java
            request = HttpRequests.post("https://api.service.example/api/v2/account/bind/phone", mutableMapOf(
                    ("Authorization" to String.format("Bearer %s", NorvarexApp.getUserToken())))
                    , mutableMapOf(Pair("phone", phoneNo), Pair("code", verification), Pair("password", password)))
            startRequest = {
                res.postValue(Resource.loading())
            }
            finish = {
                val isSuccess = it != null && it.status == 0
                if (isSuccess) {
                    mPersonalDao.updatePhone(phoneNo)
                }
                res.postValue(Resource.success(isSuccess, it?.message))
            }
            error = {
                res.postValue(Resource.error())
            }
        }
        return res
    }

    /**
     * When the response carries data with a nickname, the local nickname is updated and a wechat
     * third-account entry with that name is inserted. Success is then posted with the data, which
     * may be null, and the response message.
     */
    fun bindToWechat(accessToken: String, openId: String): MutableLiveData<Resource<AccountBoundResp.AccountData>> {
        val res = MutableLiveData<Resource<AccountBoundResp.AccountData>>()
        http<AccountBoundResp> {
            clazz = AccountBoundResp::class.java
            request = HttpRequests.post("https://api.service.example/api/v2/auth/bind/wechat", mutableMapOf(
                    ("Authorization" to String.format("Bearer %s", NorvarexApp.getUserToken())))
                    , mutableMapOf(Pair("token", accessToken), Pair("openid", openId)))
            finish = { resp ->
                resp?.run {
                    data?.run {
                        nickname?.let { name ->
                            mPersonalDao.run {
                                updateNickname(name)
                                insertThirdAccount(mutableListOf(ThirdAccount("wechat", name)))
                            }
                        }
                    }
                    res.postValue(Resource.success(data, resp.message))
                }
            }
            error = {
                res.postValue(Resource.error())
            }
        }
        return res
    }

    /**
     * Null username or password are sent as empty strings through nullToEmpty. Status 0 posts
     * success with the token, which is null if the data field is missing. Any other status posts
     * error carrying response.error, and a null body posts a plain error.
     */
    fun loginWithAccount(loginInfo: LoginInfo): MutableLiveData<Resource<String>> {
        val res = MutableLiveData<Resource<String>>()
        http<LoginResponse> {
            clazz = LoginResponse::class.java
            request = HttpRequests.post("https://api.service.example/api/v2/passport/token",
                    mapOf(Pair("username", nullToEmpty(loginInfo.userName)), Pair("password", nullToEmpty(loginInfo.password))))
            startRequest = {
                res.postValue(Resource.loading())
            }
            finish = {
                it?.let { response ->
                    res.postValue(
                            if (response.status != 0) {
                                Resource.error(response.error)
                            } else {
                                Resource.success(response.data?.token)
                            }
                    )
                } ?: res.postValue(Resource.error())
            }
            error = {
                res.postValue(Resource.error())
            }
        }
        return res
    }

    /**
     * Sends the caller's params with a token taken from LoginUtil. Status 0 posts an empty
     * success, and anything else posts error with the message, if any. The cached personal row is
     * not touched here, so personalLiveData keeps the old values until it fetches again.
     */
    fun updateUserInfo(params: Map<String, String>): MutableLiveData<Resource<Any>> {
        val res = MutableLiveData<Resource<Any>>()
        http<PersonalDetail> {
            clazz = PersonalDetail::class.java
            request = HttpRequests.put("https://api.service.example/api/v2/account/info", mutableMapOf(
                    ("Authorization" to String.format("Bearer %s", LoginUtil.getUserToken())))
                    , params)
            startRequest = {
                res.postValue(Resource.loading())
            }
            finish = {
                res.postValue(if (it != null && it.status == 0) Resource.success() else Resource.error(it?.message))
            }
            error = {
                res.postValue(Resource.error())
            }
        }
        return res
    }
}
