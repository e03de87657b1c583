package cn.com.norvarex.video.huoxbao.util

import android.support.annotation.DrawableRes

class ToastWrapper {



    var duration: Int = 0

    var text: String? = null

    @DrawableRes
    var res: Int = -1

}
