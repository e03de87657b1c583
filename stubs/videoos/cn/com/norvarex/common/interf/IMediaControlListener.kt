// Stand-in for the VideoOS interactive-video SDK (not available here): a plain version that lets the app's code run.
package cn.com.norvarex.common.interf

import cn.com.norvarex.common.bean.VideoFrameSize
import cn.com.norvarex.common.bean.VideoPlayerSize

/** How the SDK controls and reads the host's player. */
interface IMediaControlListener {
    fun start()
    fun pause()
    fun getCurrentMediaStatus(): MediaStatus
    fun getCurrentPosition(): Long
    fun getVideoSize(): VideoPlayerSize
    fun getVideoFrameSize(): VideoFrameSize
    fun getVideoEpisode(): String
    fun getVideoTitle(): String
}
