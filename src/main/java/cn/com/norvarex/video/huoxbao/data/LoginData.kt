/*
 * Gson maps access_token to token and access_token_expire_at to expireAt, both nullable strings.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LoginData(
    @SerializedName("access_token") val token: String?,
    @SerializedName("access_token_expire_at") val expireAt: String?
)
