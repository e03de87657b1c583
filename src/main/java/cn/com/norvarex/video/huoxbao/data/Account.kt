package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class Account (var accountId: Int, var token: String, var username: String?)
