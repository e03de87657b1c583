/*
 * Wraps an optional list of ShareTask entries, which may be null.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class ShareText(
        val list: List<ShareTask>?
)
