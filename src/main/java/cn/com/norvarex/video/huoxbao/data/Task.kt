/*
 * Holds optional coin, title and descript texts, with descript mapped to column desc.
 */
package cn.com.norvarex.video.huoxbao.data

import android.arch.persistence.room.ColumnInfo
import android.support.annotation.Keep

@Keep
data class Task(
        val coin: String?,
        @ColumnInfo(name = "desc") val descript: String?,
        val title: String?
)
