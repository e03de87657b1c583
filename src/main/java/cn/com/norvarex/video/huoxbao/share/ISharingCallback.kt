/*
 * Listener for share progress, keyed by platform; every method has an empty default body, so
 * implementers override only the events they need.
 */
package cn.com.norvarex.video.huoxbao.share

interface ISharingCallback {
    /**
     * 分享中的回调
     */
    fun onSharing(@SharePlatforms platform: String) {}

    /**
     * 分享完成的回调
     */
    fun onShareCompleted(@SharePlatforms platform: String) {}

    /**
     * 分享失败的回调
     */
    fun onShareFailed(@SharePlatforms platform: String, error: ShareException) {}
}
