/*
 * Holds an invite's optional title, image and desc texts.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class ShareInvite(
        val title: String?,
        val image: String?,
        val desc: String?
)
