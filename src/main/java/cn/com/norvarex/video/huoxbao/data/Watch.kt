package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

/**
 * Describe: 观看视频赚钱说明
 */
@Keep
data class Watch(
        val coin: Coin?,
        val times: Times?,
        val descript: String?,
        val title: String?
)
