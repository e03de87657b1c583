package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

/**
 * Every field is nullable because Gson leaves any missing key as null.
 */
@Keep
data class Invite(
    val luckymoney: Luckymoney?,
    val descript: String?,
    val title: String?
)
