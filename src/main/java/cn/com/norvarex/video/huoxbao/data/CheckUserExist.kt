/*
 * Response with a non-null status code, a Boolean data flag and a msg text.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class CheckUserExist(val status: Int, val data: Boolean, val msg: String)
