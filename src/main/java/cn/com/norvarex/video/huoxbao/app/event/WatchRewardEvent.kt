/*
 * Event whose startReward is tri-state: true, false, or null by default.
 */
package cn.com.norvarex.video.huoxbao.app.event

class WatchRewardEvent(val startReward: Boolean? = null)
