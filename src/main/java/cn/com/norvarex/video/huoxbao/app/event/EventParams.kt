/*
 * Holds a shared string key constant, so callers use one spelling.
 */
package cn.com.norvarex.video.huoxbao.app.event

object EventParams {

    const val K_VIDEO_STAT_PLAYING = "__video_stat_playing"
}
