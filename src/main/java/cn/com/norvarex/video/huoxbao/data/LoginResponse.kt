/*
 * Login reply with a status, optional LoginData, and mutable message and error strings.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class LoginResponse(
    val status: Int,
    val data: LoginData?,
    var message: String?,
    var error: String?
)
