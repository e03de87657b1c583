package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

/**
 * type is non-null but account may be null. Both are var, so either can change after construction.
 */
@Keep
data class Payments(var type: String, var account: String?)
