// Stand-in for the VideoOS interactive-video SDK (not available here): a plain version that lets the app's code run.
package cn.com.norvarex.common.interf

/** Called when a widget asks the host to rotate the screen. */
interface IWidgetRotationListener {
    fun onRotate(status: RotateStatus)
}
