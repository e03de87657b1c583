/*
 * Groups key, token, directory, region and bucket strings, all nullable, so each must be checked
 * before use.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class OSSCredits (val accessKeyId: String?,
                       val accessKeySecret: String?,
                       val stsToken: String?,
                       val dir: String?,
                       val region: String?,
                       val bucket: String?)
