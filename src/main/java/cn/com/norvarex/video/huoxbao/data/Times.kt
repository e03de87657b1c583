/*
 * Holds a single optional text value named up.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class Times(
        val up: String?
)
