/*
 * Invite title and description with Room column names; the embedded luckymoney fields become
 * columns luck_money_up and luck_money_down.
 */
package cn.com.norvarex.video.huoxbao.data

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Embedded
import android.support.annotation.Keep

@Keep
data class Invite(
    @Embedded(prefix = "luck_money_") val luckymoney: Luckymoney?,
    @ColumnInfo(name = "invite_desc") val descript: String?,
    @ColumnInfo(name = "invite_title") val title: String?
)
