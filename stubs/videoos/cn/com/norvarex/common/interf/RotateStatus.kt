// Stand-in for the VideoOS interactive-video SDK (not available here): a plain version that lets the app's code run.
package cn.com.norvarex.common.interf

enum class RotateStatus {
    TO_VERTICAL, TO_LANDSCAPE
}
