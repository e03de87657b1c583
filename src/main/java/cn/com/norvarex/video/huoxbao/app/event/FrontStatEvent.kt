/*
 * Event with one inFront flag, which is true unless given otherwise.
 */
package cn.com.norvarex.video.huoxbao.app.event

class FrontStatEvent(val inFront: Boolean = true)
