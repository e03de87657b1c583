/*
 * Holds one optional url, mapped to the Room column invite_url.
 */
package cn.com.norvarex.video.huoxbao.data

import android.arch.persistence.room.ColumnInfo
import android.support.annotation.Keep

@Keep
data class Shoutudetail(
        @ColumnInfo(name = "invite_url") val url: String?
)
