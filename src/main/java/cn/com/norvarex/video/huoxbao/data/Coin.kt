package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

/**
 *  - 类描述：金币的实体类
 */
@Keep
data class Coin(val up: String?, val down: String?)
