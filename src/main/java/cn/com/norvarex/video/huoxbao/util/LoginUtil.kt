/*
 * Keeps the signed-in account in the app database. Reads run synchronously on the caller's thread,
 * while login and logout write on a CommonPool coroutine and return before the write finishes. So
 * isLogin or getUserToken called right after login may still see no account.
 */
package cn.com.norvarex.video.huoxbao.util

import cn.com.norvarex.video.huoxbao.data.Account
import cn.com.norvarex.video.huoxbao.database.NorvarexDatabase
import cn.com.norvarex.video.huoxbao.provider.TrackProvider

import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.CommonPool

object LoginUtil {

    private val mAccountDao by lazy {
        NorvarexDatabase.getInstance().accountDao()
    }


    fun isLogin(): Boolean {
        return mAccountDao.query() != null
    }


    fun login(userName: String, token: String) {
        launch(CommonPool) {
            val account = Account(0, token, userName)
            mAccountDao.insert(account)
        }
    }


    fun getUserToken(): String {
        val account = mAccountDao.query()
        return account?.token ?: ""
    }

    fun getUserPhone(): String {
        val account = mAccountDao.query()
        return account?.username ?: ""
    }

    fun logout() {
        launch(CommonPool) {
            val personalInfoDao = NorvarexDatabase.getInstance().personalInfoDao()
            personalInfoDao.delete()
            personalInfoDao.deleteAllPayments()
            personalInfoDao.deleteThirdAccount()
            mAccountDao.delete()
        }

        // Runs at once, without waiting for the queued deletes above.
        TrackProvider.unMountUser()
    }
}
