/*
 * A rate and description pair, with descript stored in column exchange_desc.
 */
package cn.com.norvarex.video.huoxbao.data

import android.arch.persistence.room.ColumnInfo
import android.support.annotation.Keep

@Keep
data class Exchange(
    val rate: String?,
    @ColumnInfo(name = "exchange_desc") val descript: String?
)
