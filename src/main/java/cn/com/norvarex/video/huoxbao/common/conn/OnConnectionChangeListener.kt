/*
 * Connection-change callbacks; only the closed event has a default, empty body.
 */
package cn.com.norvarex.video.huoxbao.common.conn

interface OnConnectionChangeListener {

    fun onWifiConnected()

    fun onMobileConnected()

    fun onConnectionClosed() {}
}
