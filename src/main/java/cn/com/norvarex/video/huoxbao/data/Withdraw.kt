package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

/**
 * Describe: 提现页面说明
 */
@Keep
data class Withdraw(
        val descript: String?,
        val number: List<Int>?
)
