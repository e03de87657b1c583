/*
 * Title, description and image strings for sharing, with description given the Room column name
 * desc.
 */
package cn.com.norvarex.video.huoxbao.data

import android.arch.persistence.room.ColumnInfo
import android.support.annotation.Keep

@Keep
data class Share(
    val title: String?,
    @ColumnInfo(name = "desc") val description: String?,
    val img: String?
)
