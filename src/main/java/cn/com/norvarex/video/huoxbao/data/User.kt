/*
 * Holds a single optional url text, kept by @Keep.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class User(
        val url: String?
)
