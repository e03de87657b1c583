package cn.com.norvarex.video.huoxbao.share.view

import cn.com.norvarex.video.huoxbao.data.ShareData

/**
 * What a SharePopupPanel shares: the share type and its data.
 */
class ShareParams {
    var type: String = ""
    var data: ShareData? = null
}
