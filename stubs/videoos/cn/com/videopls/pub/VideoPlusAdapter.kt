// Stand-in for the VideoOS interactive-video SDK (not available here): a plain version that lets the app's code run.
package cn.com.videopls.pub

import android.util.Log
import cn.com.norvarex.common.http.base.IRequestConnect
import cn.com.norvarex.common.image.IImageLoader
import cn.com.norvarex.common.interf.IMediaControlListener
import cn.com.norvarex.common.interf.ISocketConnect
import cn.com.norvarex.common.interf.IWidgetClickListener
import cn.com.norvarex.common.interf.IWidgetCloseListener
import cn.com.norvarex.common.interf.IWidgetRotationListener
import cn.com.norvarex.common.interf.IWidgetShowListener
import cn.com.norvarex.common.interf.MediaStatus
import cn.com.norvarex.common.interf.ScreenStatus
import cn.com.norvarex.common.interf.WedgeListener

/**
 * What the host gives the interactive layer (VideoOsView): its provider, media controller and
 * listeners. The view asks for them when it starts.
 */
abstract class VideoPlusAdapter {

    private var currentProvider: Provider? = null

    /** The provider from updateProvider, else the one createProvider builds (asked once). */
    val provider: Provider
        get() = currentProvider ?: createProvider().also { currentProvider = it }

    abstract fun createProvider(): Provider

    abstract fun buildMediaController(): IMediaControlListener

    open fun buildWidgetShowListener(): IWidgetShowListener<*>? = null

    open fun buildWidgetClickListener(): IWidgetClickListener<*>? = null

    open fun buildWidgetCloseListener(): IWidgetCloseListener<*>? = null

    open fun buildWidgetRotationListener(): IWidgetRotationListener? = null

    open fun buildWedgeListener(): WedgeListener? = null

    open fun buildImageLoader(): Class<out IImageLoader>? = null

    open fun buildConnectProvider(): Class<out IRequestConnect>? = null

    open fun buildSocketConnect(): Class<out ISocketConnect>? = null

    fun updateProvider(provider: Provider) {
        currentProvider = provider
        Log.i(TAG, "updateProvider $provider")
    }

    fun notifyMediaStatusChanged(status: MediaStatus) {
        Log.i(TAG, "notifyMediaStatusChanged $status")
    }

    fun notifyVideoScreenChanged(status: ScreenStatus) {
        Log.i(TAG, "notifyVideoScreenChanged $status")
    }

    private companion object {
        const val TAG = "VideoOS"
    }
}
