// Stand-in for the VideoOS interactive-video SDK (not available here): a plain version that lets the app's code run.
package cn.com.videopls.pub.os

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import cn.com.norvarex.common.bean.WidgetInfo
import cn.com.norvarex.common.interf.IWidgetClickListener
import cn.com.norvarex.common.interf.IWidgetRotationListener
import cn.com.norvarex.common.interf.RotateStatus
import cn.com.norvarex.common.interf.ServiceType
import cn.com.norvarex.common.interf.WedgeListener
import cn.com.videopls.pub.VideoPlusAdapter

/**
 * The interactive layer over the player. It draws no widgets: start() takes the adapter's
 * provider and listeners, and the perform* methods play the part of a widget being clicked,
 * asking for rotation or its wedge's back, by calling the host's listeners (the start's `widget`).
 * Each perform* returns false (and calls nothing) when the layer is not started or the host
 * gave no such listener.
 */
class VideoOsView @JvmOverloads constructor(context: Context,
                                            attrs: AttributeSet? = null,
                                            defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private var adapter: VideoPlusAdapter? = null
    private var clickListener: IWidgetClickListener<*>? = null
    private var rotationListener: IWidgetRotationListener? = null
    private var wedgeListener: WedgeListener? = null

    var isStarted = false
        private set

    fun setVideoOSAdapter(adapter: VideoPlusAdapter?) {
        this.adapter = adapter
        Log.i(TAG, "setVideoOSAdapter ${adapter?.javaClass?.name}")
    }

    fun start() {
        val a = adapter
        if (a == null) {
            Log.i(TAG, "start: no adapter, nothing to show")
            return
        }
        a.buildMediaController()
        clickListener = a.buildWidgetClickListener()
        rotationListener = a.buildWidgetRotationListener()
        wedgeListener = a.buildWedgeListener()
        isStarted = true
        Log.i(TAG, "start ${a.provider} imageLoader=${a.buildImageLoader()?.name} " +
                "connect=${a.buildConnectProvider()?.name} socket=${a.buildSocketConnect()?.name}")
    }

    fun startService(type: ServiceType, params: Map<String, String>?, callback: Any?) {
        Log.i(TAG, "startService $type $params")
    }

    fun stop() {
        if (isStarted) Log.i(TAG, "stop")
        isStarted = false
        clickListener = null
        rotationListener = null
        wedgeListener = null
    }

    @Suppress("UNCHECKED_CAST")
    fun performWidgetClick(info: WidgetInfo): Boolean {
        val l = clickListener as IWidgetClickListener<WidgetInfo>?
        if (!ready("click $info", l)) return false
        l!!.onClick(info)
        return true
    }

    fun performRotate(status: RotateStatus): Boolean {
        val l = rotationListener
        if (!ready("rotate $status", l)) return false
        l!!.onRotate(status)
        return true
    }

    fun performWedgeBack(): Boolean {
        val l = wedgeListener
        if (!ready("wedge goBack", l)) return false
        l!!.goBack()
        return true
    }

    private fun ready(what: String, listener: Any?): Boolean {
        val ok = isStarted && listener != null
        Log.i(TAG, if (ok) what else "$what ignored (started=$isStarted, listener=${listener != null})")
        return ok
    }

    private companion object {
        const val TAG = "VideoOS"
    }
}
