/*
 * Two nullable strings, up and down, embedded in Invite under a column prefix.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class Luckymoney(
    val up: String?,
    val down: String?
)
