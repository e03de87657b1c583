// Stand-in for the VideoOS interactive-video SDK (not available here): a plain version that lets the app's code run.
package cn.com.norvarex.common.bean

/** What a widget on the interactive layer asks the host app to do. */
class WidgetInfo @JvmOverloads constructor(val widgetActionType: WidgetActionType,
                                           val url: String = "",
                                           val linkUrl: String = "",
                                           val deepLink: String = "",
                                           val selfLink: String = "") {

    enum class WidgetActionType {
        ACTION_OPEN_URL, ACTION_PLAY_VIDEO, ACTION_PAUSE_VIDEO
    }

    override fun toString(): String =
            "WidgetInfo($widgetActionType, url=$url, linkUrl=$linkUrl, deepLink=$deepLink, selfLink=$selfLink)"
}
