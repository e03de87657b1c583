/*
 * Keeps app-wide launch flags and tracks the playing video and the last completed one, so callers
 * can tell whether a video is being replayed right after it finished.
 */
@file:JvmName("CommonsKt")

package cn.com.norvarex.video.huoxbao.app.cache

import cn.com.taldavia.common.log.Logger

var appLaunched = false

var appHomeOpened = false

const val TAG_VIDEO_PLAYBACK = "PLAYBACK_VIDEO"

private var curVideoPlayback: String? = null

private var playbackLastAndCompleted: String? = null

@Synchronized
fun updateVideoPlaying(id: String) {
    if (id.isEmpty()) return

    if (curVideoPlayback != id) {
        Logger.log(TAG_VIDEO_PLAYBACK, "\nCalled updateVideoPlaying:: [$id], current playing [ $curVideoPlayback => $id ]")

        curVideoPlayback = id

        // Moving to another id drops the completed marker: after complete "a" then play "b",
        // isPlaybackInReplay("a") is false, while replaying "a" straight away stays true.
        if (playbackLastAndCompleted != curVideoPlayback) {
            playbackLastAndCompleted = null
        }
    }
}

@Synchronized
fun completePlayVideo(id: String) {
    if (id.isEmpty()) return

    if (playbackLastAndCompleted != id) {
        playbackLastAndCompleted = id
    }
}

fun resetPlaybackHistory() {
    curVideoPlayback = null

    playbackLastAndCompleted = null
}

fun isPlaybackInReplay(id: String): Boolean = id == playbackLastAndCompleted
