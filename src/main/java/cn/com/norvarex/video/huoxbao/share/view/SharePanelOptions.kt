/*
 * Holds the settings SharePopupPanel reads, filled by SharePanelBuilder.build; closeOnSharing
 * defaults to false here but true in the builder.
 */
package cn.com.norvarex.video.huoxbao.share.view

import cn.com.norvarex.video.huoxbao.share.ISharingCallback

class SharePanelOptions {
    val params = ShareParams()
    var closeOnSharing: Boolean = false
    var denyCopyToMem: Boolean = false
    var callback: ISharingCallback? = null
    var popupListener: SharePopupPanel.PopupListener? = null
    val tips = mutableMapOf<String, String>()
}
