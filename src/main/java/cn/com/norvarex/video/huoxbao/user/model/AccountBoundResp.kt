/*
 * Holds a server reply to an account-binding call: integer status, optional message, and optional
 * nickname.
 */
package cn.com.norvarex.video.huoxbao.user.model

import android.support.annotation.Keep

@Keep
data class AccountBoundResp(val status: Int,
                            val message: String?,
                            val data: AccountData?) {
    @Keep
    data class AccountData(val nickname: String?)
}
