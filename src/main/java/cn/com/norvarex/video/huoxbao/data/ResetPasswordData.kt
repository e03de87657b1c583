/*
 * Phone, code and new password, all nullable, for a password reset.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class ResetPasswordData(
    val phone: String?,
    val code: String?,
    val password: String?
)
