/*
 * Defines the contract shared by a concrete video player and ProxyVideoPlayerProvider, which both
 * implements it and wraps another instance of it. Callers can drive playback, read position and
 * state, and attach ijkplayer listeners without knowing which of the two they hold.
 */
package cn.com.norvarex.video.huoxbao.common.media

import android.graphics.Bitmap

import tv.danmaku.ijk.media.player.IMediaPlayer

interface IProxyVideoPlayer {

    fun setVideoPath(path: String)

    fun start()

    fun pause()

    fun seekTo(msec: Int)

    fun release()

    fun setSeekWhenPrepared(msec: Int)

    val duration: Int

    val isPlaying: Boolean

    val currentPosition: Int

    val currentState: Int

    fun setOnInfoListener(listener: IMediaPlayer.OnInfoListener)

    fun setOnErrorListener(listener: IMediaPlayer.OnErrorListener)

    fun setOnPreparedListener(listener: IMediaPlayer.OnPreparedListener)

    fun setOnCompletionListener(listener: IMediaPlayer.OnCompletionListener)

    fun notifyError()

    fun isPauseByUser(pauseByUser: Boolean)

    fun refresh()

    val bitmap: Bitmap
}
