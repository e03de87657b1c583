/*
 * Holds a task's optional title, image and desc texts.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class ShareTask(
        val title: String?,
        val image: String?,
        val desc: String?
)
