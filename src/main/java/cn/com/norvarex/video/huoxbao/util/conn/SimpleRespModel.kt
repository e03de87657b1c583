/*
 * Status code with optional message; @Keep stops shrinking from removing it.
 */
package cn.com.norvarex.video.huoxbao.util.conn

import android.support.annotation.Keep

@Keep
data class SimpleRespModel(val status: Int, val message: String?)
