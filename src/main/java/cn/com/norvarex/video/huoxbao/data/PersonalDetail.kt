/*
 * Pairs a status and mutable message with optional PersonalInfo data.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class PersonalDetail(val data: PersonalInfo?, val status: Int, var message: String?)
