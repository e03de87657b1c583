// Stand-in for the VideoOS interactive-video SDK (not available here): a plain version that lets the app's code run.
package cn.com.norvarex.common.interf

/** Called for the back button of a mid-roll ("wedge") widget. */
abstract class WedgeListener {
    abstract fun goBack()
}
