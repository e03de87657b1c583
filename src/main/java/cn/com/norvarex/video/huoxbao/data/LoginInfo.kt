/*
 * Holds a user name and a password, either of which may be null.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class LoginInfo(
    val userName: String?,
    val password: String?
)
