/*
 * Lets an implementer override one flag; bindEventOn reports false by default.
 */
package cn.com.norvarex.video.huoxbao.common

interface EventMonitor {
    fun bindEventOn(): Boolean = false
}
