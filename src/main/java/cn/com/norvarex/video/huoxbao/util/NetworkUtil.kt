package cn.com.norvarex.video.huoxbao.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import cn.com.norvarex.video.huoxbao.common.conn.OnConnectionChangeListener

object NetworkUtil {

    private val mReceivers = mutableMapOf<OnConnectionChangeListener, BroadcastReceiver>()

    private fun activeNetwork(context: Context): NetworkInfo? =
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo

    fun isNetWorkAvailable(context: Context): Boolean = activeNetwork(context)?.isConnected == true

    fun isWifi(context: Context): Boolean = activeNetwork(context)?.let {
        it.isConnected && it.type == ConnectivityManager.TYPE_WIFI
    } ?: false

    /**
     * Tells the listener of every later change: Wi-Fi, mobile data or no connection.
     */
    fun registerConnectionChangeListener(context: Context, listener: OnConnectionChangeListener) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                when {
                    !isNetWorkAvailable(context) -> listener.onConnectionClosed()
                    isWifi(context) -> listener.onWifiConnected()
                    else -> listener.onMobileConnected()
                }
            }
        }
        unregisterConnectionChangeListener(context, listener)
        mReceivers[listener] = receiver
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    fun unregisterConnectionChangeListener(context: Context, listener: OnConnectionChangeListener) {
        mReceivers.remove(listener)?.let { context.unregisterReceiver(it) }
    }
}
