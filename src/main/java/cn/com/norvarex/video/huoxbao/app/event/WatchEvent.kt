/*
 * Event carrying one navigation menu index, stored as given.
 */
package cn.com.norvarex.video.huoxbao.app.event

class WatchEvent(val navigationMenuIndex: Int)
