/*
 * Keeps at most one proxy video player current and forwards playback calls to it. Registering a
 * different player releases the previous one through performRelease. release() and releasePlayer()
 * clear the slot. Every forwarding call does nothing while no player is registered, and isPlaying
 * then reports false.
 */
package cn.com.norvarex.video.huoxbao.home.widget

import cn.com.taldavia.common.log.Logger
import cn.com.norvarex.video.huoxbao.common.media.IProxyVideoPlayer

/**
 * 视频播放管理
 */
object VideoPlayerManager {

    private const val TAG = "VideoPlayerManager"

    /**
     * Null before any registration and after release(). Only one player is held, process-wide,
     * because this is an object.
     */
    private var singlePlayer: IProxyVideoPlayer? = null

    fun registerCurrentPlayer(player: IProxyVideoPlayer) {
        Logger.log(TAG, "Register proxy player @@$player")
        // Registering the current player again returns early, so a player in use is not released.
        if (singlePlayer == player) {
            return
        }

        singlePlayer?.apply {
            Logger.log(TAG, "Register proxy player >>> release previous @@$this")
            performRelease()
        }
        singlePlayer = player
    }

    fun setVideoPath(url: String) {
        singlePlayer?.apply {
            Logger.log(TAG, "Set proxy player source[ $url ] @@$this")
            pause()
            setVideoPath(url)
        }
    }

    fun start() {
        singlePlayer?.apply {
            Logger.log(TAG, "Start proxy player @@$this")
            start()
        }
    }

    fun isPlaying(): Boolean {
        return singlePlayer?.isPlaying ?: false
    }

    fun refresh() {
        singlePlayer?.refresh()
    }

    fun pause() {
        singlePlayer?.apply {
            Logger.log(TAG, "Pause proxy player @@$this")
            pause()
        }
    }

    fun release() {
        singlePlayer?.apply {
            Logger.log(TAG, "Release proxy player @@$this")
            performRelease()
        }
        singlePlayer = null
    }

    fun releasePlayer(player: IProxyVideoPlayer) {
        // A player that is not current is released alone; the current one is released and
        // cleared.
        if (singlePlayer != player) {
            player.performRelease()
            return
        }
        release()
    }

    fun seekTo(msec: Int) {
        singlePlayer?.seekTo(msec)
    }

    fun notifyError() {
        singlePlayer?.notifyError()
    }
}

/**
 * Shared release sequence, used both when a player is replaced and when it is released directly:
 * the player is paused before it is released.
 */
fun IProxyVideoPlayer.performRelease() {
    pause()
    release()
}
