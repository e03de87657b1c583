package cn.com.norvarex.video.huoxbao.data

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Embedded
import android.support.annotation.Keep

/**
 * Describe: 观看视频赚钱说明
 */
@Keep
data class Watch(
        @Embedded(prefix = "coin_") val coin: Coin?,
        @Embedded(prefix = "times_") val times: Times?,
        @ColumnInfo(name = "watch_desc") val descript: String?,
        @ColumnInfo(name = "watch_title") val title: String?
)
