// Stand-in for the VideoOS interactive-video SDK (not available here): a plain version that lets the app's code run.
package cn.com.norvarex.common.bean

/** Player size in full screen and in the portrait small screen. */
class VideoPlayerSize(val fullScreenWidth: Int, val fullScreenHeight: Int,
                      val smallScreenWidth: Int, val smallScreenHeight: Int)
