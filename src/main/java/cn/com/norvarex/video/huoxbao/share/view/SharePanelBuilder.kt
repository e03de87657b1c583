/*
 * Collects share-panel settings and copies them into a fresh SharePopupPanel's options in build.
 * If no parent was set, build looks up the content view of the context, which must then be an
 * Activity. params are stored as value?.clone(), and build rewrites the url on that stored object
 * before handing it to the panel.
 */
package cn.com.norvarex.video.huoxbao.share.view

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import cn.com.norvarex.video.huoxbao.data.ShareData
import cn.com.norvarex.video.huoxbao.share.ISharingCallback
import cn.com.norvarex.video.huoxbao.share.SHARE_TYPE_WEB
import com.jalnedor.core.extension.kotlin.common.toNotNullString as nullToEmpty
import com.jalnedor.core.extension.kotlin.common.orDefaultIfBlank

/**
 * 分享浮层构造
 */
class SharePanelBuilder(val context: Context) {

    var parent: ViewGroup? = null
    var callback: ISharingCallback? = null
    var type: String = SHARE_TYPE_WEB
    var params: ShareData? = null
        set(value) {
            field = value?.clone()
        }
    var closeOnSharing: Boolean = true
    var denyCopyToMem: Boolean = false
    var shareUrl: String = ""
    var popupListener: SharePopupPanel.PopupListener? = null
    private val tips = mutableMapOf<String, String>()

    /**
     * Empty text is ignored, and a later call for the same platform replaces the earlier text.
     */
    fun setInvalidTips(platform: String, text: String){
        if(text.isNotEmpty())
            tips[platform] = text
    }

    internal fun build(): SharePopupPanel {
        if(parent == null){
            // A context that is not an Activity with no parent set makes build throw.
            val activity: Activity = context as? Activity ?: throw IllegalStateException("No parent attach to specified!")
            parent = activity.window?.decorView?.findViewById(android.R.id.content)
        }
        params?.run {
            // shareUrl goes through orDefaultIfBlank, with the existing url (null turned into an
            // empty string) as the fallback.
            url = shareUrl.orDefaultIfBlank(nullToEmpty(url))
        }

        return SharePopupPanel(context).apply {
            options.params.type = type
            options.params.data = params
            options.callback = callback
            options.closeOnSharing = closeOnSharing
            options.denyCopyToMem = denyCopyToMem

            options.popupListener = popupListener
            // The tips are merged into the panel's own map, so tips already in it stay unless a
            // platform key is overwritten.
            if(!tips.isEmpty()){
                options.tips.putAll(tips)
            }
        }
    }
}
