/*
 * Holds a user name, password and code, all nullable, for registration.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class RegisterInfo(
    val userName: String?,
    val password: String?,
    val code: String?
)
