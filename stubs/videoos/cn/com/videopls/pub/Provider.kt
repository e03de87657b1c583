// Stand-in for the VideoOS interactive-video SDK (not available here): a plain version that lets the app's code run.
package cn.com.videopls.pub

import cn.com.norvarex.common.interf.VideoType

/** What the interactive layer shows: app credentials and the current video. */
class Provider private constructor(val appKey: String?,
                                   val appSecret: String?,
                                   val videoId: String?,
                                   val videoType: VideoType?) {

    override fun toString(): String = "Provider(videoId=$videoId, videoType=$videoType, appKey=$appKey)"

    class Builder {
        private var appKey: String? = null
        private var appSecret: String? = null
        private var videoId: String? = null
        private var videoType: VideoType? = null

        fun setAppKey(appKey: String?): Builder = apply { this.appKey = appKey }

        fun setAppSecret(appSecret: String?): Builder = apply { this.appSecret = appSecret }

        fun setVideoID(videoId: String?): Builder = apply { this.videoId = videoId }

        fun setVideoType(videoType: VideoType?): Builder = apply { this.videoType = videoType }

        fun build(): Provider = Provider(appKey, appSecret, videoId, videoType)
    }
}
