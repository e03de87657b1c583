package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

/**
 *  - 类描述：banner栏目的实体类
 */
@Keep
data class BannerData(val url: String?)
