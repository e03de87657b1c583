/*
 * Holds optional OSSCredits, reached from OSSConfig as data.credits.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class OSSData(val credits: OSSCredits?)
