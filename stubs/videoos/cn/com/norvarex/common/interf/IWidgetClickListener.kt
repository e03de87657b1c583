// Stand-in for the VideoOS interactive-video SDK (not available here): a plain version that lets the app's code run.
package cn.com.norvarex.common.interf

/** Called when a widget on the interactive layer is clicked. */
interface IWidgetClickListener<T> {
    fun onClick(info: T?)
}
