/*
 * Wires the player's back button: in landscape a click goes to mOrientationUtils to resolve
 * orientation, otherwise it finishes the activity; a null button gets no handler.
 */
package cn.com.norvarex.video.huoxbao.home

import android.content.res.Configuration.ORIENTATION_LANDSCAPE

import cn.com.norvarex.video.huoxbao.util.onClick

class BackButtonClick(private val activity: VideoPlayActivity) : Runnable {
    override fun run() {
        activity.mPlayerController.getBackButton()?.onClick {
            if (activity.resources?.configuration?.orientation == ORIENTATION_LANDSCAPE) {
                activity.mOrientationUtils?.resolveByClick()
            } else {
                activity.finish()
            }
        }
    }
}
