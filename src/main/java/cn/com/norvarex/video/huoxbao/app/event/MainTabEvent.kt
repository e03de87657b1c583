/*
 * Event carrying one tab index, stored as given without range checks.
 */
package cn.com.norvarex.video.huoxbao.app.event

class MainTabEvent(val tabIndex: Int)
