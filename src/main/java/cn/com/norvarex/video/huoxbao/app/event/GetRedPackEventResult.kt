/*
 * Event carrying a single Boolean result, fixed at construction.
 */
package cn.com.norvarex.video.huoxbao.app.event

class GetRedPackEventResult(val result: Boolean)
