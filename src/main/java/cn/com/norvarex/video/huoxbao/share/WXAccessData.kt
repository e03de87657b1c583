/*
 * Holds an access-token result: the token, its expiry, a refresh token, ids and scope, or an error
 * code and message. Every field is nullable.
 */
package cn.com.norvarex.video.huoxbao.share

import android.support.annotation.Keep

@Keep
data class WXAccessData (val access_token: String?, val expires_in: Int?, val refresh_token: String?
                         , val openid: String?, val scope: String?, val unionid: String?
                         , val errcode: Int?, val errmsg: String?)
