package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

/**
 * type must be non-null, while account may be null.
 */
@Keep
data class ThirdAccount(
        var type: String,
        var account: String?
)
