package cn.com.norvarex.video.huoxbao.common.media.widget

private const val TAG = "ProxyVideoPlayerProvider"

// 进度计时消息间隔
const val DELAY_PROGRESS_TIMER = 1000L

// 延迟多久后开始播放产生播放效果
const val DELAY_PLAY_EFFECTIVE = 10

/**
 * Count-down message code. Keep it distinct from other message codes handled with it.
 */
const val MSG_PLAYER_COUNT_DOWN = 3
