/*
 * Attaches a handler to the player's fullscreen button that delegates to mOrientationUtils; a null
 * button or null utils does nothing.
 */
package cn.com.norvarex.video.huoxbao.home

import cn.com.norvarex.video.huoxbao.util.onClick

class FullscreenButtonClick(private val activity: VideoPlayActivity) : Runnable {
    override fun run() {
        activity.mPlayerController.getFullscreenButton()?.onClick {
            activity.mOrientationUtils?.resolveByClick()
        }
    }
}
