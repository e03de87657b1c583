/*
 * Event with a mutable fromUser flag that defaults to false.
 */
package cn.com.norvarex.video.huoxbao.app.event

class LogoutEvent(var fromUser: Boolean = false)
