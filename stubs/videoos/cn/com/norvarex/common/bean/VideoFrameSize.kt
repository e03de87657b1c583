// Stand-in for the VideoOS interactive-video SDK (not available here): a plain version that lets the app's code run.
package cn.com.norvarex.common.bean

/** Size and offset of the video picture inside the player. */
class VideoFrameSize(val width: Int, val height: Int, val offsetX: Int, val offsetY: Int)
