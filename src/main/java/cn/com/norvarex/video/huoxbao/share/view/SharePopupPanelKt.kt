/*
 * Builds a share panel from a builder lambda, checks it has a parent and a target, and shows it on
 * the UI coroutine context.
 */
@file:JvmName("SharePopupPanelKt")

package cn.com.norvarex.video.huoxbao.share.view

import android.content.Context
import cn.com.norvarex.video.huoxbao.share.SHARE_TYPE_WEB
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

/**
 * Throws before anything is shown on a bad setup; the panel is returned while show is queued on
 * the UI dispatcher, so it may not be attached yet when the caller receives it.
 */
fun Context.showSharePopup(init: SharePanelBuilder.() -> Unit): SharePopupPanel {
    val builder = SharePanelBuilder(this).also(init)
    val panel = builder.build()
    val parent = builder.parent.let {
        if (it == null) throw IllegalStateException("No parent attach to specified!") else it
    }
    when(builder.type) {
        SHARE_TYPE_WEB -> builder.params.let { web ->
            if ((web == null || web.url.isNullOrEmpty()) && builder.shareUrl.isEmpty())
                    throw IllegalArgumentException("Share web page with empty target!")
        }
    }
    launch (UI) {
        panel.show(parent)
    }
    return panel
}
