package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class Shoutudetail(
        val url: String?
)
