/*
 * Confirm action for the watch dialog: posts WatchEvent(1) on the event bus, then dismisses the
 * dialog, then finishes the activity.
 */
package cn.com.norvarex.video.huoxbao.home

import cn.com.norvarex.video.huoxbao.app.event.WatchEvent
import cn.com.norvarex.video.huoxbao.app.event.sendWithEventBus
import cn.com.norvarex.video.huoxbao.home.widget.WatchSunDialog

class WatchSunConfirm(private val dialog: WatchSunDialog, private val activity: VideoPlayActivity) : () -> Unit {
    override fun invoke() {
        WatchEvent(1).sendWithEventBus()
        dialog.dismiss()
        activity.finish()
    }
}
