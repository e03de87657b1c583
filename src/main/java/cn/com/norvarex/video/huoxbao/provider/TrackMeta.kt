/*
 * Holds a video id, which stays empty until it is assigned.
 */
package cn.com.norvarex.video.huoxbao.provider

class TrackMeta {
    var videoId: String = ""
}
